// Stand-in for the Android-skin-support library (skin.support), written for this project.
package skin.support.widget;

/** A view that re-reads its skinnable resources when the skin changes. */
public interface SkinCompatSupportable {
    void applySkin();
}
