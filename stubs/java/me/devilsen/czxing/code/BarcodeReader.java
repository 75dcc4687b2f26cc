// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
// The real reader decodes in native code; this build has no decoder, so every image reads as
// "no code found" (a result with null text).
package me.devilsen.czxing.code;

import android.graphics.Bitmap;

public class BarcodeReader {
    private static final BarcodeReader INSTANCE = new BarcodeReader();

    private BarcodeReader() {
    }

    public static BarcodeReader getInstance() {
        return INSTANCE;
    }

    public CodeResult read(Bitmap bitmap) {
        return new CodeResult(null, null);
    }
}
