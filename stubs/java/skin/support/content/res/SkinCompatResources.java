// Stand-in for the Android-skin-support library (skin.support), written for this project.
// While a built-in skin is active, a resource R.x.NAME is replaced by R.x.NAME_<skin> when the
// app defines one; otherwise the original resource is returned.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import skin.support.SkinCompatManager;

public final class SkinCompatResources {
    private SkinCompatResources() {
    }

    /** Id of the skinned variant of resId, or resId itself when there is none. */
    public static int getTargetResId(Context context, int resId) {
        SkinCompatManager manager = SkinCompatManager.withoutActivity(context);
        String skin = manager.getCurSkinName();
        if (skin == null || skin.length() == 0 || resId == 0) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            String name = res.getResourceEntryName(resId) + "_" + skin;
            int target = res.getIdentifier(name, res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return target != 0 ? target : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getColor(Context context, int resId) {
        return context.getResources().getColor(getTargetResId(context, resId), context.getTheme());
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return context.getResources().getColorStateList(getTargetResId(context, resId), context.getTheme());
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(getTargetResId(context, resId), context.getTheme());
    }
}
