// Stand-in for the CityPicker library (com.lljjcoder), written for this project.
// The project only creates one (never shows it), so only the constructor exists.
package com.lljjcoder.style.citypickerview;

public class CityPickerView {
    public CityPickerView() {
    }
}
