/*
 * Checks the scan bridge between a web page and the scanner page in both directions. A page
 * message with action scan_code makes the web page open ScanCodeActivity for a result with request
 * code 3333. The test builds that scanner from the captured intent, makes it cancel or read a
 * code, and feeds its result back to the page. It then looks for the onScanCodeCallBack text sent
 * to the page. A second test feeds picture files into the scanner's album result path and checks
 * the toast or the result it gives.
 */
package com.cynonex.kmanager;

import static com.cynonex.kmanager.PageSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.ScanCodeActivity;
import com.cynonex.kmanager.business.LoginBusiness;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.view.ScanView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A page asks for a scan; the text read (or the cancel) comes back to the page. */
public class ScanCodeTest extends AppTestBase {

    /**
     * Sends the scan request as the page would, runs the main looper so the bridge handles it, and
     * returns the start-for-result that this caused.
     */
    private static ShadowActivity.IntentForResult scan(EvTbsWebActivity page) {
        ask(page.getWebFragment(), "{\"action\":\"scan_code\"}", 0);
        shadowOf(Looper.getMainLooper()).idle();
        return WebBridgeTest.openedForResult(page);
    }

    @Test
    public void scannedTextAndCancelGoBackToThePage() {
        loginAs("13800000002");
        LoginBusiness.recoverLoginedUser();
        // Both the camera permission and the camera feature are set up front, so the scanner can
        // start its camera, which the isScanning check later relies on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        EvTbsWebActivity page = WebBridgeTest.openPage(server.url() + "/manager_static/tool.html#/checkin");

        ShadowActivity.IntentForResult request = scan(page);
        assertEquals(ScanCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(3333, request.requestCode);
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, request.intent).setup().get();
        scanner.findViewById(R.id.btn_scan_cancel).performClick();
        assertTrue(scanner.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so receiveResult
        // hands the scanner's result code and intent to the page under the original request.
        shadowOf(page).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertTrue(sentToPage(page.getWebFragment()).contains("onScanCodeCallBack={\"msg\":\"用户取消扫码\",\"code\":\"-1\"}"));

        request = scan(page);
        scanner = Robolectric.buildActivity(ScanCodeActivity.class, request.intent).setup().get();
        ScanView camera = scanner.findViewById(R.id.surface_view_scan);
        assertTrue(camera.isScanning());
        // An empty read is ignored and the scanner keeps running, so only the next, non-empty read
        // sets RESULT_OK and finishes it.
        camera.deliverScanResult("", BarcodeFormat.QR_CODE);
        assertFalse(scanner.isFinishing());
        camera.deliverScanResult("TICKET-0042", BarcodeFormat.QR_CODE);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertTrue(sentToPage(page.getWebFragment()).contains(
                "onScanCodeCallBack={\"msg\":\"扫描成功\",\"code\":\"0\",\"data\":\"TICKET-0042\"}"));
    }

    /** The album button: a picked picture's code is read (ZXing stands in for the native reader). */
    @Test
    public void pickedPictureIsReadOrRefused() throws Exception {
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // The picture goes in under request code 22483. A blank picture gives the cannot-recognise
        // toast and leaves the scanner open for another try.
        scanner.onActivityResult(22483, Activity.RESULT_OK, picked("plain"));
        assertEquals("无法识别该二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        // A readable picture finishes the scanner with a result extra holding JSON, with the text
        // under data.
        scanner.onActivityResult(22483, Activity.RESULT_OK, picked("TICKET-0042"));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(scanner).getResultIntent().getStringExtra("result").contains("\"data\":\"TICKET-0042\""));
    }

    /** A picture file as the picker hands it back: a QR code of the text, or a blank picture for "plain". */
    private static Intent picked(String text) throws Exception {
        // This is a 200x200 white canvas. For "plain" it stays blank, so there is no code to find
        // in it.
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (!text.equals("plain")) {
            // The code is encoded at exactly 200x200 to match the bitmap, so the loops copy every
            // module without scaling, with true bits as black pixels and false bits as white.
            BitMatrix code = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // The file is named after the text, so each text gets its own file in the cache directory,
        // and calling again with the same text overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), text + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is wrapped as a one-item selection list under
        // PictureConfig.EXTRA_RESULT_SELECTION, and the scanner reads the picked file's real path
        // from there.
        LocalMedia media = LocalMedia.create();
        media.setRealPath(file.getPath());
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(media);
        return new Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, list);
    }
}
