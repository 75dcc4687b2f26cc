// Stand-in for the Android-skin-support library (skin.support), written for this project.
// Remembers the text colour resources of a TextView and re-applies them through SkinCompatResources.
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import skin.support.content.res.SkinCompatResources;

/**
 * This stub skins only the text and hint colours; the library's helper also re-applies the
 * compound drawables set on the TextView.
 */
public class SkinCompatTextHelper {
    private static final int[] TEXT_ATTRS = {android.R.attr.textColor, android.R.attr.textColorHint};

    private final TextView mView;
    private int mTextColorResId;
    private int mTextColorHintResId;

    protected SkinCompatTextHelper(TextView view) {
        mView = view;
    }

    public static SkinCompatTextHelper create(TextView textView) {
        return new SkinCompatTextHelper(textView);
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = mView.getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textAppearance}, defStyleAttr, 0);
        int appearance = ta.getResourceId(0, 0);
        ta.recycle();
        if (appearance != 0) {
            readColors(context.obtainStyledAttributes(appearance, TEXT_ATTRS));
        }
        readColors(context.obtainStyledAttributes(attrs, TEXT_ATTRS, defStyleAttr, 0));
        applySkin();
    }

    public void onSetTextAppearance(Context context, int resId) {
        readColors(context.obtainStyledAttributes(resId, TEXT_ATTRS));
        applySkin();
    }

    private void readColors(TypedArray ta) {
        int color = ta.getResourceId(0, 0);
        if (color != 0) {
            mTextColorResId = color;
        }
        int hint = ta.getResourceId(1, 0);
        if (hint != 0) {
            mTextColorHintResId = hint;
        }
        ta.recycle();
    }

    public void applySkin() {
        Context context = mView.getContext();
        if (mTextColorResId != 0 && isColor(context, mTextColorResId)) {
            mView.setTextColor(SkinCompatResources.getColorStateList(context, mTextColorResId));
        }
        if (mTextColorHintResId != 0 && isColor(context, mTextColorHintResId)) {
            mView.setHintTextColor(SkinCompatResources.getColorStateList(context, mTextColorHintResId));
        }
    }

    private static boolean isColor(Context context, int resId) {
        try {
            return "color".equals(context.getResources().getResourceTypeName(resId));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
