// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
package me.devilsen.czxing.view;

import me.devilsen.czxing.code.BarcodeFormat;

public interface ScanListener {
    void onScanSuccess(String result, BarcodeFormat format);

    void onOpenCameraError();

    /** Optional: a listener that also implements this is told whether the scene is dark. */
    interface AnalysisBrightnessListener {
        void onAnalysisBrightness(boolean isDarkEnv);
    }
}
