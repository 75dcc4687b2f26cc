package com.cynonex.kmanager;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynonex.kmanager.base.EvTbsWebFragment;
import com.hjhrq1991.library.tbs.TbsBridgeWebView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Helpers for the tests of the web pages: a page's request is a message handed to the bridge's
 * nativeHandler, and what the app sends a page is a jsHandler call held by the bridge (under
 * Robolectric no page finishes loading, so the bridge keeps them queued).
 */
final class PageSupport {

    private PageSupport() {
    }

    /** Sends a page request to nativeHandler; returns the reply, waiting up to waitMs for it (null if none). */
    static String ask(EvTbsWebFragment page, String request, long waitMs) {
        AtomicReference<String> reply = new AtomicReference<>();
        page.getmWebView().dispatchPageMessage("nativeHandler", request, reply::set);
        try {
            TestSupport.pumpUntil(() -> reply.get() != null, waitMs);
        } catch (AssertionError noReply) {
            return null;
        }
        return reply.get();
    }

    static JSONObject askJson(EvTbsWebFragment page, String request) {
        try {
            return new JSONObject(ask(page, request, 10000));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The commands sent to the page so far, as "action=data". */
    @SuppressWarnings("unchecked")
    static List<String> sentToPage(EvTbsWebFragment page) {
        List<String> out = new ArrayList<>();
        try {
            List<String> queued = (List<String>) field(page.getmWebView(), TbsBridgeWebView.class, "startupMessages");
            for (String m : queued == null ? new ArrayList<String>() : queued) {
                JSONObject msg = new JSONObject(m);
                if ("jsHandler".equals(msg.getString("handlerName"))) {
                    JSONObject cmd = new JSONObject(msg.getString("data"));
                    out.add(cmd.getString("action") + "=" + cmd.opt("data"));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    static ShadowWebView web(EvTbsWebFragment page) {
        return shadowOf((android.webkit.WebView) page.getmWebView().getView());
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /** The shown view under root whose text is the given text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest parent that takes taps). */
    static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) {
        return field(owner, owner.getClass(), name);
    }

    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
