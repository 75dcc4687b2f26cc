/*
 * Shows the app's launcher screen without a device. main starts a StubServer on the port given as
 * the first argument, or port 0 when none is given, and puts its URL in the kmanager.server system
 * property. It then runs the nested Launch test through JUnitCore. Launch builds whatever activity
 * the package's launch intent names, prints the visible text of that screen and of any showing
 * dialog, and draws both into a PNG. main prints any failure traces, stops the server and exits
 * with 0 only when the run succeeded.
 */
package com.cynonex.kmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the program as its host does (README: the start command): the stand-in server, then, under
 * Robolectric, the Application and the launcher activity named in the manifest. Prints what the screen
 * shows and writes a screenshot to target/start-screen.png.
 */
public class StartScreen {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // The property is set before runClasses, so it is already in place for everything that
        // runs inside the Robolectric test.
        System.setProperty("kmanager.server", server.url());
        System.out.println("stand-in server: " + server.url());
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        // The non-zero exit code reports a failed launch to whatever shell started main.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, and the screenshot below depends on
     * that.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the manifest's launcher entry, so this follows whichever
            // activity is declared there; asSubclass throws if that class is not an Activity.
            Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
            // Idling the main looper runs work posted during setup, such as a dialog shown after
            // creation, before the screen is read.
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("screen: " + cls.getSimpleName());
            View root = activity.getWindow().getDecorView();
            print(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View top = root;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                top = dialog.getWindow().getDecorView();
                print(top);
            }
            // The bitmap takes the decor view's size. A dialog is drawn over a dark layer with
            // alpha 120 of 255 and centred by half the size difference: a 1080×1920 root with a
            // 900×600 dialog gives an offset of (90, 660).
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (top != root) {
                canvas.drawColor(Color.argb(120, 0, 0, 0));
                canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
            }
            // The target directory must already exist, because FileOutputStream does not create
            // missing directories.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/start-screen.png");
        }

        /**
         * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped
         * together with its whole subtree, and only TextViews with non-empty text are printed.
         */
        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  [" + ((TextView) view).getText() + "]");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
