// Stand-in for the BadgeView library (q.rorbin.badgeview), written for this project.
// bindTarget puts this view in the overlay of the target's parent, sized to the parent, so the
// parent layout is left as it is; the badge is drawn at the chosen corner of the target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View implements Badge {
    private final float density;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private View targetView;
    private int badgeNumber;
    private float padding;
    private float strokeWidth;
    private float offsetX;
    private float offsetY;
    private int gravity = Gravity.END | Gravity.TOP;

    private final OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            fitParent();
        }
    };

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        padding = 5 * density;
        offsetX = offsetY = 1 * density;
        backgroundPaint.setColor(0xFFE84E40);
        strokePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private float px(float value, boolean isDpValue) {
        return isDpValue ? value * density : value;
    }

    /**
     * Unlike this stub, the library's bindTarget takes the target out of its parent and puts a
     * container holding the target and the badge at the target's place in that parent.
     */
    @Override
    public Badge bindTarget(View view) {
        if (targetView != null && targetView.getParent() instanceof ViewGroup) {
            ViewGroup oldParent = (ViewGroup) targetView.getParent();
            oldParent.getOverlay().remove(this);
            oldParent.removeOnLayoutChangeListener(layoutListener);
        }
        targetView = view;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.getOverlay().add(this);
            parent.addOnLayoutChangeListener(layoutListener);
            fitParent();
        }
        return this;
    }

    private void fitParent() {
        if (targetView != null && targetView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            layout(0, 0, parent.getWidth(), parent.getHeight());
            invalidate();
        }
    }

    @Override
    public View getTargetView() {
        return targetView;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        badgeNumber = badgeNum;
        invalidate();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return badgeNumber;
    }

    /** Text shown in the badge: null for a dot. */
    public String getBadgeText() {
        if (badgeNumber < 0) {
            return null;
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = px(padding, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge stroke(int color, float width, boolean isDpValue) {
        strokePaint.setColor(color);
        strokeWidth = px(width, isDpValue);
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = px(offsetX, isDpValue);
        this.offsetY = px(offsetY, isDpValue);
        invalidate();
        return this;
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        if (showShadow) {
            backgroundPaint.setShadowLayer(density, 0, density / 2, 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (targetView == null || badgeNumber == 0) {
            return;
        }
        String text = getBadgeText();
        float height;
        float width;
        if (text == null) {
            height = width = padding * 2;
        } else {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            height = fm.descent - fm.ascent + padding;
            width = Math.max(height, textPaint.measureText(text) + padding * 2);
        }
        float left;
        float top;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horizontal == Gravity.LEFT) {
            left = targetView.getLeft() + offsetX;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left = (targetView.getLeft() + targetView.getRight() - width) / 2f;
        } else {
            left = targetView.getRight() - offsetX - width;
        }
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM) {
            top = targetView.getBottom() - offsetY - height;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = (targetView.getTop() + targetView.getBottom() - height) / 2f;
        } else {
            top = targetView.getTop() + offsetY;
        }
        badgeRect.set(left, top, left + width, top + height);
        float radius = height / 2f;
        canvas.drawRoundRect(badgeRect, radius, radius, backgroundPaint);
        if (strokeWidth > 0) {
            canvas.drawRoundRect(badgeRect, radius, radius, strokePaint);
        }
        if (text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (fm.ascent + fm.descent) / 2f, textPaint);
        }
    }
}
