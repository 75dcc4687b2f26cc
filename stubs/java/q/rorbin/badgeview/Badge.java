// Stand-in for the BadgeView library (q.rorbin.badgeview), written for this project.
package q.rorbin.badgeview;

import android.view.View;

/** A red badge drawn on a corner of a target view: a number, or a dot for a negative number. */
public interface Badge {
    /** 0 hides the badge, a negative number shows a dot, above 99 shows "99+". */
    Badge setBadgeNumber(int badgeNum);

    int getBadgeNumber();

    Badge setBadgePadding(float padding, boolean isDpValue);

    Badge stroke(int color, float width, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setShowShadow(boolean showShadow);

    Badge setBadgeGravity(int gravity);

    Badge bindTarget(View view);

    View getTargetView();
}
