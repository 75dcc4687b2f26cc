// Stand-in for the CZXing scanner (me.devilsen.czxing), written for this project.
// A plain scanner view: there is no camera preview or decoder in this build. openCamera fails
// (onOpenCameraError) on a device without a camera; otherwise the view waits while scanning,
// and a decoded code is handed in through deliverScanResult.
package me.devilsen.czxing.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.devilsen.czxing.code.BarcodeFormat;

public class ScanView extends FrameLayout {
    private ScanListener scanListener;
    private boolean cameraOpened;
    private boolean scanning;

    public ScanView(Context context) {
        super(context);
    }

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanListener(ScanListener listener) {
        scanListener = listener;
    }

    public void openCamera() {
        if (cameraOpened) {
            return;
        }
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            if (scanListener != null) {
                scanListener.onOpenCameraError();
            }
            return;
        }
        cameraOpened = true;
    }

    public void closeCamera() {
        stopScan();
        cameraOpened = false;
    }

    public void startScan() {
        scanning = cameraOpened;
    }

    public void stopScan() {
        scanning = false;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** A code read by the camera: while scanning, scanning stops and the listener gets it. */
    public void deliverScanResult(String text, BarcodeFormat format) {
        if (!scanning) {
            return;
        }
        scanning = false;
        if (scanListener != null) {
            scanListener.onScanSuccess(text, format);
        }
    }

    public void onDestroy() {
        closeCamera();
        scanListener = null;
    }
}
