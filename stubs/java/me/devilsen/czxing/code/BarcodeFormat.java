// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
package me.devilsen.czxing.code;

public enum BarcodeFormat {
    QR_CODE, CODE_128, CODE_39, EAN_13, EAN_8, UPC_A, DATA_MATRIX, PDF_417
}
