/*
 * Builds an activity screen with a navigation bar above a content container, both taken from one
 * shared layout, and lets subclasses style the bar, add left and right buttons and insert their
 * own content view. findViews inflates that layout and fills the view fields that the other
 * methods read, so it has to run before them. initData applies default bar styling first. When
 * pageParam is set, initData then applies its orientation, tag, visibility and title settings.
 * Color settings arrive as comma-separated "r,g,b" strings and are applied only when they split
 * into exactly three parts.
 */
package com.lanverix.commonlib.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanverix.commonlib.R;
import com.lanverix.commonlib.ui.view.EvNavgationBar;
import com.lanverix.commonlib.util.EvStringUtil;

import java.util.List;

public class EvNavgationActivity extends EvBaseActivity {

    /**
     * Outer layout of the screen, found by findViews and null until then.
     */
    protected LinearLayout vNavgationRootContainer = null;

    /**
     * Most setters below return early while this is null. setDefaultBack,
     * setNavgationBarDividerVisiable and setCustomerNavigationTitle use it directly, so findViews
     * must have run before they are called.
     */
    protected EvNavgationBar vNavgationBar = null;

    /**
     * 内容区域根视图
     */
    private LinearLayout vContentRoot = null;
    /**
     * 子内容视图，添加到内容区域根视图中
     */
    protected View vContent = null;

    /**
     * Per-page settings read by initData; while null, initData only applies the default bar
     * styling.
     */
    protected EvPageParam pageParam;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }
    /**
     * 视图控件查找
     */
    @Override
    public void findViews() {
        // Inflates the shared navigation layout as the activity content; the three lookups below
        // only find their views after this call.
        setContentView(R.layout.activity_base_nav);
        vNavgationRootContainer = getView(R.id.nav_root);
        vContentRoot = getView(R.id.nav_container);
        vNavgationBar = getView(R.id.nav_header);
    }

    @Override
    public void configSkinStyles() {

    }

    /**
     * 数据准备加载
     */
    @Override
    public void initData() {
        // Defaults go first so that the pageParam settings below can override them.
        setupDefaultNavgationBarUI();
        if (pageParam != null) {
            if (pageParam.isLandscape) {
                // Landscape forces the bar hidden, so the isHideNavBar check below takes the hide
                // branch even if the page asked for a visible bar.
                pageParam.isHideNavBar = true;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                configEdgeInsets(true);
            }
            if (EvStringUtil.isNotEmpty(pageParam.pageTag))
            {
                // Only a non-empty tag replaces mPageTag; otherwise its existing value stays.
                mPageTag = pageParam.pageTag;
            }
            if (pageParam.isHideNavBar) {
                this.setNavgationBarVisable(false);
            } else {
                // A visible bar takes its title, colors, font size and divider state from the same
                // page parameters.
                this.setCustomerNavigationTitle(pageParam.title, pageParam.titleColor, pageParam.titleFontSize, pageParam.navbarBackgroundColor, pageParam.isHideNavBarDividerLine);
            }
        }
    }

    /**
     * 设置自定义EvNavigationBar的样式
     * @param title
     * @param titleColor
     * @param titleFontSize
     * @param navbarBackgroundColor
     * @param isHideNavBarDividerLine
     */
    public void setCustomerNavigationTitle(String title, String titleColor, int titleFontSize, String navbarBackgroundColor, boolean isHideNavBarDividerLine)
    {
        // Example: "0,122,255" splits into three parts and becomes Color.rgb(0, 122, 255), while
        // "0,122" gives two parts and leaves the background unchanged. A part that is not an
        // integer makes Integer.parseInt throw NumberFormatException.
        if (EvStringUtil.isNotEmpty(navbarBackgroundColor)) {
            List<String> bgColor = EvStringUtil.splitToList(",", navbarBackgroundColor);
            if (bgColor.size() == 3) {
                vNavgationBar.setBackgroundColor(Color.rgb(Integer.parseInt(bgColor.get(0)), Integer.parseInt(bgColor.get(1)), Integer.parseInt(bgColor.get(2))));
            }
        }

        // Divider state is applied on every call, whether or not a title is given.
        if (isHideNavBarDividerLine) {
            setNavgationBarDividerVisiable(false);
        }
        else {
            setNavgationBarDividerVisiable(true);
        }

        // Title color and size are applied only with a non-empty title; otherwise the current
        // title text and style stay as they are.
        if (EvStringUtil.isNotEmpty(title)) {
            setNavgationTitle(title);
            if (titleColor != null)
            {
                List<String> titleC = EvStringUtil.splitToList(",", titleColor);
                if (titleC.size() == 3) {
                    vNavgationBar.setTitleColor(Color.rgb(Integer.parseInt(titleC.get(0)),Integer.parseInt(titleC.get(1)),Integer.parseInt(titleC.get(2))));
                }
            }

            // A size of 0 or less falls back to 20, not the 18 set by setupDefaultNavgationBarUI.
            if (titleFontSize > 0)
            {
                vNavgationBar.setTitleSize(titleFontSize);
            }
            else
            {
                vNavgationBar.setTitleSize(20.0f);//Default title font size
            }
        }
    }

    /**
     * 监听事件添加
     */
    @Override
    public void setListeners() {

    }

    @Override
    public Object getPlaceHolder() {
        // Once findViews has found the content container, that container is the placeholder;
        // before then the base class decides.
        if (vContentRoot != null)
        {
            return vContentRoot;
        }
        return super.getPlaceHolder();
    }



    /**
     * 默认EvNavigationBar样式
     */
    private void setupDefaultNavgationBarUI()
    {
        // Returns quietly if findViews has not found the bar.
        if (vNavgationBar == null)
        {
            return;
        }
        vNavgationBar.setImmersive(isImmersive);

        vNavgationBar.setBackgroundColor(this.getResources().getColor(R.color.common_bg_nav));
        // Title starts as a single line break; setNavgationTitle later replaces it.
        vNavgationBar.setTitle("\n");
        vNavgationBar.setTitleColor(Color.WHITE);
        vNavgationBar.setSubTitleColor(Color.WHITE);
        vNavgationBar.setDividerColor(Color.GRAY);
        vNavgationBar.setTitleSize(18.0f);
        vNavgationBar.setActionTextColor(Color.WHITE);
        // Divider starts hidden; setNavgationBarDividerVisiable(true) shows it.
        vNavgationBar.setDividerVisible(View.INVISIBLE);
    }

    public void setNavgationTitle(String title)    {
        setNavgationTitle(title, null);
    }

    public void setNavgationTitle(String title, String subTitle)    {
        if (vNavgationBar != null)
        {
            // Example: title "Orders" with subtitle "Today" sets the bar text "Orders\nToday". The
            // one-argument form passes null as the subtitle to this check.
            if (EvStringUtil.isEmpty(subTitle))
            {
                vNavgationBar.setTitle(title);
            }
            else {
                vNavgationBar.setTitle(title + "\n" + subTitle);
            }
        }
    }

    /**
     * Shows the standard back arrow with blank white text; a click finishes the activity.
     */
    public void setDefaultBack() {
        vNavgationBar.setLeftImageResource(R.drawable.ic_common_nav_back);
        vNavgationBar.setLeftText("");
        vNavgationBar.setLeftTextColor(Color.WHITE);

        vNavgationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Replaces the left icon, text, color and click listener in one call. Here titleColor is a
     * color int, not an "r,g,b" string.
     */
    public void setupLeftButton(String title, int icon, int titleColor, View.OnClickListener listener)
    {
        if (vNavgationBar == null)
        {
            return;
        }

        vNavgationBar.setLeftImageResource(icon);
        vNavgationBar.setLeftText(title);
        vNavgationBar.setLeftTextColor(titleColor);

        vNavgationBar.setLeftClickListener(listener);
    }

    public void setRightButtonVisible(Boolean visible)
    {
        if (vNavgationBar == null)
        {
            return;
        }
        vNavgationBar.setRightButtonVisible(visible);
    }

    public void setLeftButtonVisible(Boolean visible)
    {
        if (vNavgationBar == null)
        {
            return;
        }
        vNavgationBar.setLeftVisible(visible);
    }

    /**
     * EvNavigationBar右侧按钮监听
     * @param title
     * @param titleColor
     * @param listener
     */
    public void setupRightButton(String title, int titleColor, Boolean isResetActions, View.OnClickListener listener)
    {
        if (vNavgationBar == null)
        {
            return;
        }
        // When true, existing actions are removed and the right button area is made visible before
        // the new action is added. When false, the action is appended to any already present. A
        // null Boolean throws NullPointerException when unboxed here.
        if (isResetActions)
        {
            vNavgationBar.removeAllActions();
            vNavgationBar.setRightButtonVisible(true);
        }
        vNavgationBar.setActionTextColor(titleColor);
        // Wraps the listener in a text action; a null listener gives a button that does nothing
        // when tapped.
        vNavgationBar.addAction(new EvNavgationBar.TextAction(title) {
            @Override
            public void performAction(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * Like the text variant, but adds an image action and returns the view that addAction gives
     * back, or null when the bar is missing.
     */
    public View setupRightButtonExt(int imageId, Boolean isResetActions,View.OnClickListener listener)
    {
        if (vNavgationBar == null)
        {
            return null;
        }
        if (isResetActions)
        {
            vNavgationBar.removeAllActions();
            vNavgationBar.setRightButtonVisible(true);
        }
        return vNavgationBar.addAction(new EvNavgationBar.ImageAction(imageId) {
            @Override
            public void performAction(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    /**
     * Adds an action showing both an image and a title, passing null as the third argument, and
     * returns its view.
     */
    public View setupRightButton(int imageId, String title, Boolean isResetActions,View.OnClickListener listener)
    {
        if (vNavgationBar == null)
        {
            return null;
        }
        if (isResetActions)
        {
            vNavgationBar.removeAllActions();
            vNavgationBar.setRightButtonVisible(true);
        }
        return  vNavgationBar.addAction(new EvNavgationBar.DrawableTextAction(imageId, title, null) {
            @Override
            public void performAction(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });

    }

    public void setupRightButton(String title, int titleColor, View.OnClickListener listener)
    {
        // Appends to the existing actions without clearing them.
        setupRightButton(title, titleColor, false, listener);
    }

    public void setupRightButton(int imageId, Boolean isResetActions,View.OnClickListener listener)
    {
        if (vNavgationBar == null)
        {
            return;
        }
        if (isResetActions)
        {
            vNavgationBar.removeAllActions();
            vNavgationBar.setRightButtonVisible(true);
        }
        vNavgationBar.addAction(new EvNavgationBar.ImageAction(imageId) {
            @Override
            public void performAction(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void setupRightButton(int imageId, View.OnClickListener listener)
    {
        // Appends an image action without clearing existing ones.
        setupRightButton(imageId, false, listener);
    }

    public void setupRightButtonList(EvNavgationBar.ActionList actionList)
    {
        if (vNavgationBar == null)
        {
            return;
        }

        // Existing actions are always cleared first, so the list replaces everything on the right
        // side.
        vNavgationBar.removeAllActions();
        vNavgationBar.setRightButtonVisible(true);
        vNavgationBar.addActions(actionList);
    }

    /**
     * EvNavigationBar是否隐藏
     * @param bIsVisable
     */
    public void setNavgationBarVisable(Boolean bIsVisable)
    {
        if (vNavgationBar == null)
        {
            return;
        }

        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        if (bIsVisable)
        {
            vNavgationBar.setVisibility(View.VISIBLE);
        }else{
            vNavgationBar.setVisibility(View.GONE);
        }
    }

    /**
     * EvNavigationBar底部边界线是否显示
     * @param bIsVisable
     */
    public void setNavgationBarDividerVisiable(Boolean bIsVisable)
    {
        // Showing also sets the divider height to 1 on each call; hiding uses INVISIBLE and leaves
        // the height as it was.
        if (bIsVisable) {
            vNavgationBar.setDividerHeight(1);
            vNavgationBar.setDividerVisible(View.VISIBLE);
        }else {
            vNavgationBar.setDividerVisible(View.INVISIBLE);
        }
    }

    /* ---------------------------- 子内容布局方法 ---------------------------- */

    /**
     * 获取内容视图
     *
     * @return
     */
    public View getCustomerContentView() {
        return vContent;
    }

    /**
     * 通过布局id设置子内容布局
     *
     * @param layoutResID
     */
    public void setCustomerContentLayout(int layoutResID) {
        // Inflating with a null parent drops the root's layout attributes; the overload below sets
        // MATCH_PARENT params instead.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vContent = inflater.inflate(layoutResID, null);
        setCustomerContentLayout(vContent);
    }

    /**
     * 通过视图对象设置子内容布局
     * @param newContent
     */
    public void setCustomerContentLayout(View newContent) {
        // Returns without adding anything if findViews has not found the container or the view is
        // null.
        if (null == vContentRoot || null == newContent) {
            return;
        }

        vContent = newContent;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vContent.setLayoutParams(layoutParams);
        // Removes the content view's own background, so the container's background shows through.
        vContent.setBackgroundDrawable(null);
        // Adds rather than replaces: calling this twice leaves both views in the container, and
        // vContent refers only to the last one.
        vContentRoot.addView(vContent);
    }
}
