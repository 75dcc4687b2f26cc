/*
 * Builds a title bar entirely in code inside a FrameLayout. init stacks three children: a left
 * LinearLayout at the start, a vertical centre LinearLayout and a right LinearLayout at the end,
 * plus a 1 px divider at the bottom. Because the centre layout is placed by FrameLayout gravity
 * and not between the sides, the title stays centred whatever the side widths are. The custom left
 * and title views replace the defaults by toggling visibility in updateLeftVisibility and
 * updateTitleVisibility. Right actions are turned into views by createActionView and appended left
 * to right, and onMeasure fixes the bar height.
 */
package com.lanverix.commonlib.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanverix.commonlib.util.AndroidLifecycleUtils;
import com.lanverix.commonlib.util.ScreenInfoUtils;
import com.lanverix.commonlib.util.ScreenUtils;

import java.util.ArrayList;

/**
 * Title bar built in code: a left button (image and text) or a custom left view, a centred title
 * with an optional subtitle (or a custom title view), a row of right-hand actions and a bottom
 * divider. Its height is 48dp, plus the status bar height when immersive.
 */
public class EvNavgationBar extends FrameLayout {

    /**
     * Drawable argument of DrawableTextAction meaning "the image comes from the url".
     */
    public static final int IMAGE_FROM_URL = 8888;
    /**
     * Converted to px once in init and stored in mBarHeight.
     */
    private static final int BAR_HEIGHT_DP = 48;

    private LinearLayout mLeftLayout;
    private TextView mLeftText;
    private View mCustomLeftView;
    /**
     * What the caller asked for; the left text is shown only when this is true and no custom left
     * view is set.
     */
    private boolean mLeftVisible = true;

    private LinearLayout mCenterLayout;
    private TextView mTitleText;
    private TextView mSubTitleText;
    private View mCustomTitleView;

    private LinearLayout mRightLayout;
    private View mDivider;

    /**
     * Content height in px, without the status-bar padding.
     */
    private int mBarHeight;
    /**
     * Colour for action texts created later; setActionTextColor also repaints those already
     * present.
     */
    private int mActionTextColor = Color.WHITE;

    /**
     * Base of every right-hand action; performAction runs when its view is tapped.
     */
    public static abstract class Action {
        /**
         * Runs with the tapped action view, which for DrawableTextAction is the wrapper holding
         * both icon and label.
         */
        public abstract void performAction(View view);
    }

    /**
     * A right action shown as text only; createActionView reads mText directly, since nested
     * classes share private access with the bar.
     */
    public static abstract class TextAction extends Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }
    }

    /**
     * A right action shown as an icon only, drawn from the drawable resource.
     */
    public static abstract class ImageAction extends Action {
        private final int mDrawable;

        public ImageAction(int drawable) {
            mDrawable = drawable;
        }
    }

    /**
     * An icon with a label. drawable 0 means no icon and 8888 means the icon is loaded from
     * imageUrl; an empty text shows the icon alone.
     */
    public static abstract class DrawableTextAction extends Action {
        private final int mDrawable;
        private final String mText;
        private final String mImageUrl;

        public DrawableTextAction(int drawable, String text, String imageUrl) {
            mDrawable = drawable;
            mText = text;
            mImageUrl = imageUrl;
        }
    }

    /**
     * A named list type that addActions takes.
     */
    public static class ActionList extends ArrayList<Action> {
    }

    /**
     * Each constructor ends in init, so the child views exist however the bar is inflated.
     */
    public EvNavgationBar(Context context) {
        super(context);
        init(context);
    }

    public EvNavgationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvNavgationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Children are added in a fixed order: left, centre, right and then the divider. In a
     * FrameLayout later children draw on top, so the divider lies over the bottom edge of the
     * other layouts.
     */
    private void init(Context context) {
        mBarHeight = ScreenUtils.dip2px(context, BAR_HEIGHT_DP);
        int padding = ScreenUtils.dip2px(context, 12);

        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText = new TextView(context);
        // The left text also carries the left icon as a compound drawable, so text and icon form
        // one clickable view.
        mLeftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mLeftText.setGravity(Gravity.CENTER_VERTICAL);
        mLeftText.setSingleLine();
        mLeftText.setPadding(padding, 0, padding, 0);
        mLeftText.setCompoundDrawablePadding(ScreenUtils.dip2px(context, 4));
        mLeftLayout.addView(mLeftText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mLeftLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));

        mCenterLayout = new LinearLayout(context);
        mCenterLayout.setOrientation(LinearLayout.VERTICAL);
        mCenterLayout.setGravity(Gravity.CENTER);
        // Each title line is limited to three fifths of the screen width, for example 648 px on a
        // 1080 px wide screen, and longer text ends in an ellipsis.
        int maxTitleWidth = ScreenUtils.getScreenWidth(context) * 3 / 5;
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setSingleLine();
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mTitleText.setGravity(Gravity.CENTER);
        mTitleText.setMaxWidth(maxTitleWidth);
        mSubTitleText = new TextView(context);
        mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubTitleText.setSingleLine();
        mSubTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mSubTitleText.setGravity(Gravity.CENTER);
        mSubTitleText.setMaxWidth(maxTitleWidth);
        // Starts hidden; updateTitleVisibility shows it once setTitle supplies non-empty text.
        mSubTitleText.setVisibility(View.GONE);
        mCenterLayout.addView(mTitleText);
        mCenterLayout.addView(mSubTitleText);
        addView(mCenterLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mRightLayout = new LinearLayout(context);
        mRightLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Only the right edge gets 4dp; each action view adds its own 8dp side padding.
        mRightLayout.setPadding(0, 0, ScreenUtils.dip2px(context, 4), 0);
        addView(mRightLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.GRAY);
        // The height is 1 px, not dp; setDividerHeight changes it.
        addView(mDivider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar always takes its own height; the top padding is the status bar when immersive.
        int height = mBarHeight + getPaddingTop();
        // The height spec is forced to EXACTLY, so a layout_height in XML is ignored; for example,
        // if dip2px turns 48dp into 144 px and the top padding is 72 px, the bar measures 216 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * When immersive the content is drawn under the status bar, so the bar pads its top by the
     * status bar height.
     */
    public void setImmersive(boolean immersive) {
        // The left, right and bottom padding are kept. onMeasure adds the new top padding to the
        // height, and because FrameLayout lays children out inside the padding, the 48dp row sits
        // below the status bar.
        int top = immersive ? ScreenInfoUtils.getStatusBarHeight(getContext()) : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    /* ---------------------------- left ---------------------------- */

    public void setLeftImageResource(int resId) {
        // Puts the icon to the left of the left text; 0 removes it.
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(String text) {
        mLeftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        mLeftText.setTextColor(color);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        // Set on the default left text only, so a custom left view needs its own listener.
        mLeftText.setOnClickListener(listener);
    }

    /**
     * Shows or hides the default left button. A custom left view is not affected.
     */
    public void setLeftVisible(boolean visible) {
        // Stored so that removing a custom left view later restores the state the caller asked
        // for.
        mLeftVisible = visible;
        updateLeftVisibility();
    }

    /**
     * Replaces the default left button with view; null brings the default button back.
     */
    public void setCustomerLeftView(View view) {
        // Any earlier custom view is removed first, so at most one is ever in mLeftLayout.
        if (mCustomLeftView != null) {
            mLeftLayout.removeView(mCustomLeftView);
        }
        mCustomLeftView = view;
        if (view != null) {
            // addView fails for a view that already has a parent, so the view is taken out of any
            // old parent first.
            detachFromParent(view);
            mLeftLayout.addView(view, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateLeftVisibility();
    }

    private void updateLeftVisibility() {
        // A custom view hides the default text even when mLeftVisible is true.
        mLeftText.setVisibility(mCustomLeftView == null && mLeftVisible ? View.VISIBLE : View.GONE);
    }

    /* ---------------------------- title ---------------------------- */

    /**
     * A "\n" splits the text into title and subtitle; the subtitle shows only when not empty.
     */
    public void setTitle(String title) {
        // null is treated as an empty title. Only the first "\n" splits: "Store\nDaily" gives
        // title "Store" and subtitle "Daily", while "A\nB\nC" leaves "B\nC" as the subtitle.
        String main = title == null ? "" : title;
        String sub = "";
        int idx = main.indexOf('\n');
        if (idx >= 0) {
            sub = main.substring(idx + 1);
            main = main.substring(0, idx);
        }
        mTitleText.setText(main);
        mSubTitleText.setText(sub);
        // The subtitle's visibility depends on its new text, so it is recomputed after every
        // setTitle.
        updateTitleVisibility();
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        mSubTitleText.setTextColor(color);
    }

    public void setTitleSize(float size) {
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Replaces the title texts with view; null brings the texts back.
     */
    public void setCustomTitle(View view) {
        // Only one custom title is kept; it is added after the two texts in the vertical centre
        // layout, and they are hidden.
        if (mCustomTitleView != null) {
            mCenterLayout.removeView(mCustomTitleView);
        }
        mCustomTitleView = view;
        if (view != null) {
            detachFromParent(view);
            mCenterLayout.addView(view);
        }
        updateTitleVisibility();
    }

    private void updateTitleVisibility() {
        boolean showTexts = mCustomTitleView == null;
        mTitleText.setVisibility(showTexts ? View.VISIBLE : View.GONE);
        // "Store\n" yields an empty subtitle, which stays GONE.
        mSubTitleText.setVisibility(showTexts && mSubTitleText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /* ---------------------------- divider ---------------------------- */

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }

    public void setDividerHeight(int height) {
        // The layout params were set by addView in init, so lp is never null here; the height is
        // in px.
        ViewGroup.LayoutParams lp = mDivider.getLayoutParams();
        lp.height = height;
        mDivider.setLayoutParams(lp);
    }

    /**
     * Takes a View visibility constant such as View.GONE, not a boolean.
     */
    public void setDividerVisible(int visibility) {
        mDivider.setVisibility(visibility);
    }

    /* ---------------------------- right actions ---------------------------- */

    public void setRightButtonVisible(boolean visible) {
        // Hides the whole right row, actions included, without removing them.
        mRightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Text colour of text actions, including those already added.
     */
    public void setActionTextColor(int color) {
        mActionTextColor = color;
        // Walks every child view, so labels inside DrawableTextAction layouts change too.
        applyTextColor(mRightLayout, color);
    }

    public void removeAllActions() {
        // After this, addAction starts again from an empty row.
        mRightLayout.removeAllViews();
    }

    public void addActions(ActionList actionList) {
        // A null list adds nothing; otherwise the actions appear left to right in list order.
        if (actionList == null) {
            return;
        }
        for (Action action : actionList) {
            addAction(action);
        }
    }

    /**
     * Adds the action at the right end and returns the view created for it.
     */
    public View addAction(final Action action) {
        View view = createActionView(action);
        // The listener sits on the outer view, so for an icon-and-text action a tap on either part
        // triggers it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Appended last, so each new action lands to the right of those already present.
        mRightLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private View createActionView(Action action) {
        Context context = getContext();
        int padding = ScreenUtils.dip2px(context, 8);
        // ImageAction is checked first, then DrawableTextAction. Any other Action, TextAction
        // included, becomes a text view; one that is not a TextAction gets empty text.
        if (action instanceof ImageAction) {
            ImageView image = createActionImage(((ImageAction) action).mDrawable, null);
            image.setPadding(padding, 0, padding, 0);
            return image;
        }
        if (action instanceof DrawableTextAction) {
            DrawableTextAction dta = (DrawableTextAction) action;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(padding, 0, padding, 0);
            ImageView image = createActionImage(dta.mDrawable, dta.mImageUrl);
            layout.addView(image);
            // With empty text only the icon is shown; with no icon and no text the layout is left
            // holding a GONE image.
            if (!TextUtils.isEmpty(dta.mText)) {
                TextView text = createActionText(dta.mText);
                // The 2dp gap is added only when the icon is actually visible, so a text-only
                // action has no stray indent.
                if (image.getVisibility() == View.VISIBLE) {
                    text.setPadding(ScreenUtils.dip2px(context, 2), 0, 0, 0);
                }
                layout.addView(text);
            }
            return layout;
        }
        // The text is read here because ImageAction and DrawableTextAction have already returned
        // above.
        String text = action instanceof TextAction ? ((TextAction) action).mText : "";
        TextView textView = createActionText(text);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    private TextView createActionText(String text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        // Reads the current mActionTextColor, so actions added after setActionTextColor take the
        // new colour.
        textView.setTextColor(mActionTextColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        return textView;
    }

    /**
     * An image from url when it is given (the drawable, if a real one, is the placeholder), else
     * from the drawable; GONE when there is neither.
     */
    private ImageView createActionImage(int drawable, String url) {
        Context context = getContext();
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 8888 is a marker, not a resource, so it never counts as a real drawable.
        boolean hasRes = drawable != 0 && drawable != IMAGE_FROM_URL;
        // The literal string "null" counts as no url, just like null or empty.
        boolean hasUrl = !TextUtils.isEmpty(url) && !"null".equals(url);
        if (hasUrl) {
            // Only url images get a fixed 24dp square; a resource image keeps its own size.
            int size = ScreenUtils.dip2px(context, 24);
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // The resource is set at once so that it shows even when the Glide load is skipped
            // below.
            if (hasRes) {
                image.setImageResource(drawable);
            }
            // If AndroidLifecycleUtils.canLoadImage rejects the context, no load starts; the image
            // then shows only the resource, or nothing.
            if (AndroidLifecycleUtils.canLoadImage(context)) {
                if (hasRes) {
                    Glide.with(context).load(url).placeholder(drawable).into(image);
                } else {
                    Glide.with(context).load(url).into(image);
                }
            }
        } else if (hasRes) {
            image.setImageResource(drawable);
        } else {
            // No url and no real drawable, for example drawable 8888 with url "null", gives a GONE
            // image.
            image.setVisibility(View.GONE);
        }
        return image;
    }

    /**
     * Recurses through view groups and recolours every TextView it finds; other views are left
     * alone.
     */
    private static void applyTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Lets a view that is still attached elsewhere be moved into the bar; a view with no parent is
     * left as it is.
     */
    private static void detachFromParent(View view) {
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
