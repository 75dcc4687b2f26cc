// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
// The real reader decodes in native code; this one hands the picture to ZXing's Java decoder
// (com.google.zxing:core). A picture with no readable code gives a result with null text.
package me.devilsen.czxing.code;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeReader {
    private static final BarcodeReader INSTANCE = new BarcodeReader();

    private BarcodeReader() {
    }

    public static BarcodeReader getInstance() {
        return INSTANCE;
    }

    public CodeResult read(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return new CodeResult(result.getText());
        } catch (NotFoundException e) {
            return new CodeResult(null);
        }
    }
}
