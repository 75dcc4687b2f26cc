/*
 * Hosts a two-tab message centre with an edit mode that reveals clear-all and read-all actions.
 * initData fills lstTitle, styles the indicator and attaches MyAdapter, which builds one list
 * fragment per title. The isEditing flag drives initEditButtonMenu. That method shows or hides
 * vMenu, relabels the right button, and posts the editing state as an AppEvent on EventBus. Each
 * bulk action asks for confirmation, then calls MessageBusiness with a type taken from the current
 * tab. On success it posts a tab-specific AppEvent and toggles edit mode back.
 */
package com.cynonex.kmanager.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.fragment.MessageListFragment;
import com.cynonex.kmanager.fragment.NotificationListFragment;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.ui.view.EvViewPager;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageContainerActivity extends AppNavigationActivity implements View.OnClickListener {

    /**
     * Holds the tab titles. Its size is the adapter's page count, and index i labels tab i, so it
     * must be filled before the adapter is set.
     */
    private List<String> lstTitle = new ArrayList<String>() {};

    private EvViewPager viewPager;
    private FixedIndicatorView indicator;
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;

    private View vMenu;
    private TextView tvClearAll, tvReadAll;

    /**
     * Starts false and is flipped only by onClickEditButton.
     */
    private boolean isEditing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflate = LayoutInflater.from(this);

    }

    @Override
    public void findViews() {
        super.findViews();

        setCustomerContentLayout(R.layout.activity_message);
        viewPager = findViewById(R.id.message_viewPager);
        indicator = findViewById(R.id.message_indicator);
        vMenu = getView(R.id.message_menu_container);
        tvClearAll = getView(R.id.message_btn_clear);
        tvReadAll = getView(R.id.message_btn_read);

    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle("消息中心");
        setDefaultBack();

        tvClearAll.setOnClickListener(this);
        tvReadAll.setOnClickListener(this);

        // At this point isEditing is false, so this hides vMenu, labels the button with the
        // non-editing title and posts "0".
        initEditButtonMenu();

        // Clearing first keeps exactly two titles even if initData runs again.
        lstTitle.clear();
        lstTitle.add("通知");
        lstTitle.add("消息");

        // The underline bar is 2 dp high and 100 dp wide, drawn at the bottom of each tab.
        ColorBar colorBar = new ColorBar(getApplicationContext(), getResources().getColor(R.color.common_theme_color), ScreenUtils.dip2px(this, 2), ScrollBar.Gravity.BOTTOM);
        colorBar.setWidth(ScreenUtils.dip2px(this, 100));
        indicator.setScrollBar(colorBar);
        final Resources res = getResources();
        int selectedColor = res.getColor(R.color.segment_title_color_h);
        int unSelectedColor = res.getColor(R.color.segment_title_color_n);
        // Selected and unselected sizes are both 14, so switching tabs changes only the colour.
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectedColor, unSelectedColor).setSize(14, 14));
        // With two pages, a limit of 2 keeps both fragments alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        // Replaces the inflater made in onCreate with one from the application context, just
        // before MyAdapter starts using it.
        inflate = LayoutInflater.from(getApplicationContext());

        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
    }

    private void initEditButtonMenu() {
        String title;
        if (isEditing) {
            vMenu.setVisibility(View.VISIBLE);
            title = "完成";
        } else {
            vMenu.setVisibility(View.GONE);
            title = "编辑";
        }
        // Re-registers the right button on every call, with the title chosen above and a listener
        // that flips the edit state.
        setupRightButton(title, -1, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEditButton(v);
            }
        });

        // 通知fragment进入多选操作 或者回到其他状态
        AppEvent appEvent = new AppEvent();
        appEvent.eventType = AppEvent.EVENT_MESSAGE_EDITING_STATUS_CHANGED;
        // "1" means edit mode has just been entered, and "0" means it has been left.
        appEvent.data = isEditing ? "1" : "0";
        EventBus.getDefault().post(appEvent);
    }

    /**
     * The view argument is never read, which is why the success callbacks pass null.
     */
    private void onClickEditButton(View view) {
        // The flag is flipped before initEditButtonMenu so that the posted event and the button
        // label reflect the new state.
        isEditing = !isEditing;
        initEditButtonMenu();
        if (isEditing) { // 编辑状态
            // setScanScroll is called with false while editing and with true otherwise.
            viewPager.setScanScroll(false);
        } else {  //非编辑状态
            viewPager.setScanScroll(true);
        }
    }


    //清空消息用的确认框
    private void showClearMessageDialog() {
        // Tab index 1 gets the message wording, and any other index gets the notification wording.
        final String content = viewPager.getCurrentItem() == 1 ? "确认清空所有消息吗?" : "确认清空所有通知吗?";
        MaterialDialog dlg = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(content)
                .canceledOnTouchOutside(true)
                .positiveText(R.string.sure)
                .negativeText(R.string.close)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {

                            EvLog.i(TAG, "~清空所有消息");
                            dialog.dismiss();
                            // The current item is read at confirm time: item 1 gives type 1, and
                            // any other item gives 0. With two tabs this equals the tab index.
                            int messageType = viewPager.getCurrentItem() == 1 ? 1 : 0;
                            deleteAllMessage(messageType);
                        } else if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
        //使黑暗模式生效
        LanveRixDarkModeUtil.configMaterialDialog(dlg, this);
    }

    //全部已读用的确认框
    private void showReadAllMessageDialog() {
        MaterialDialog dlg = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("确认全部置为已读吗?")
                .canceledOnTouchOutside(true)
                .positiveText(R.string.sure)
                .negativeText(R.string.close)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {

                            EvLog.i(TAG, "~已读所有消息");
                            dialog.dismiss();
                            int messageType = viewPager.getCurrentItem() == 1 ? 1 : 0;
                            readAllMessage(messageType);
                        } else if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                }).show();
        //使黑暗模式生效
        LanveRixDarkModeUtil.configMaterialDialog(dlg, this);
    }

    /**
     * 清空消息 通知
     */
    private void deleteAllMessage(final int messageType) {
        // The progress dialog opened here is closed in onCompleted.
        showProgressDialog("请稍后...");
        MessageBusiness.clearUserMessageList(messageType, new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                // The response is cast to EvBaseResponse, and its server message is shown as a
                // toast.
                EvBaseResponse response = (EvBaseResponse) data;
                EvToastUtil.showLong(MessageContainerActivity.this, response.getMsg());
                // The event is chosen from the current item when the response arrives, not from
                // the messageType argument. Tab 0 posts EVENT_CLEAR_MESSAGE, and any other tab
                // posts EVENT_CLEAR_NOTIFICATION.
                if (viewPager.getCurrentItem() == 0) {
                    AppEvent appEvent = new AppEvent();
                    appEvent.eventType = AppEvent.EVENT_CLEAR_MESSAGE;
                    EventBus.getDefault().post(appEvent);
                } else {
                    AppEvent appEvent = new AppEvent();
                    appEvent.eventType = AppEvent.EVENT_CLEAR_NOTIFICATION;
                    EventBus.getDefault().post(appEvent);
                }
                // This toggles isEditing. The clear button lives in vMenu, which is visible only
                // while editing, so the toggle normally leaves edit mode, relabels the button and
                // posts "0".
                onClickEditButton(null);
            }

            @Override
            public void onFailure(String error, int code) {
                // On failure the code only shows a toast, and the screen stays in edit mode.
                EvToastUtil.showLong(MessageContainerActivity.this, error);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
        //记录---清空消息事件
        EvAnalysisUtil.event(this, "event_clear_message", null);
    }

    /**
     * 已读所有消息 通知
     */
    private void readAllMessage(final int messageType) {
        showProgressDialog("请稍后...");
        MessageBusiness.readAllMessageList(messageType, new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                EvBaseResponse response = (EvBaseResponse) data;
                EvToastUtil.showLong(MessageContainerActivity.this, response.getMsg());
                // Tab 0 posts EVENT_READ_ALL_MESSAGE, and any other tab posts
                // EVENT_READ_ALL_NOTIFICATION. The choice is made from the current item at
                // response time.
                if (viewPager.getCurrentItem() == 0) {
                    //通知
                    AppEvent appEvent = new AppEvent();
                    appEvent.eventType = AppEvent.EVENT_READ_ALL_MESSAGE;
                    EventBus.getDefault().post(appEvent);
                } else {
                    //消息
                    AppEvent appEvent = new AppEvent();
                    appEvent.eventType = AppEvent.EVENT_READ_ALL_NOTIFICATION;
                    EventBus.getDefault().post(appEvent);
                }
                // As with clearing, this toggles out of edit mode after a successful read-all.
                onClickEditButton(null);
            }

            @Override
            public void onFailure(String error, int code) {
                EvToastUtil.showLong(MessageContainerActivity.this, error);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
        //记录---已读所有消息事件
        EvAnalysisUtil.event(this, "event_readall_message", null);
    }


    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // Returns 2 after initData runs, one page per title.
            return lstTitle.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as is, and a new one is inflated only when none is
            // supplied.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.layout_message_tab, container, false);
            }
            // This cast requires the root of layout_message_tab to be a TextView.
            TextView textView = (TextView) convertView;
            textView.setText(lstTitle.get(position));

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Position 0 is MessageListFragment and any other position is
            // NotificationListFragment. This order must match lstTitle and the messageType derived
            // from the tab index.
            // The fragments list the type their tab clears and reads: the tab index.
            Bundle args = new Bundle();
            // The page index is passed as a string, "0" or "1", under the key type_id.
            args.putString("type_id", String.valueOf(position));
            Fragment page;
            if (position == 0) {
                // 通知
                page = new MessageListFragment();
            } else {
                // 消息
                page = new NotificationListFragment();
            }
            page.setArguments(args);
            return page;
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the two menu buttons. Any other view is
        // ignored.
        if (v == tvClearAll) {
            //点击清空消息
            showClearMessageDialog();
        } else if (v == tvReadAll) {
            //点击已读所有消息
            showReadAllMessageDialog();
        }
    }
}
