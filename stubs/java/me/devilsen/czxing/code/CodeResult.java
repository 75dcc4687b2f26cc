// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
package me.devilsen.czxing.code;

/** One decode result; text is null when nothing was found. */
public class CodeResult {
    private final String text;
    private final BarcodeFormat format;

    public CodeResult(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getFormat() {
        return format;
    }
}
