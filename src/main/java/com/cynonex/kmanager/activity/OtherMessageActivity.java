/*
 * Shows one category of messages, taken from the "type" and "name" intent extras, by hosting a
 * NotificationListFragment and adding an edit mode with a bottom menu for clearing all messages or
 * marking them all read. The category id and name reach the fragment as its arguments. Edit-state
 * changes reach it only through EventBus AppEvent posts, not through direct calls. Each menu
 * action runs as a confirm dialog, then a server request under a progress dialog, then on success
 * a toast, an AppEvent broadcast and a toggle of edit mode. isEditing is the state that the menu,
 * the right navigation button and these callbacks share.
 */
package com.cynonex.kmanager.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.fragment.NotificationListFragment;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;

import de.greenrobot.event.EventBus;

import skin.support.content.res.SkinCompatResources;

/**
 * 其他消息
 */
public class OtherMessageActivity extends AppNavigationActivity implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    //消息的分类id
    private String typeID;
    //消息的分类名
    private String typeName;
    private NotificationListFragment messageFragment;
    private LayoutInflater inflate;
    //底部菜单
    private View vMenu;
    /**
     * True while the bottom menu is shown; only onClickEditButton flips it, and it always
     * re-renders through initEditButtonMenu right after.
     */
    private boolean isEditing = false;
    private TextView tvClearAll;
    private TextView tvReadAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 获取消息的分类
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            typeID = bundle.getString("type");
            typeName = bundle.getString("name");
        }
        // The extras are read before super.onCreate so typeID and typeName are set before any
        // base-class setup that runs inside it; with no extras both stay null.
        super.onCreate(savedInstanceState);

        inflate = LayoutInflater.from(this);
    }

    @Override
    public void findViews() {
        super.findViews();

        setCustomerContentLayout(R.layout.activity_message_report);

        vMenu = getView(R.id.message_menu_container);
        tvClearAll = getView(R.id.message_btn_clear);
        tvReadAll = getView(R.id.message_btn_read);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        //将消息的分类ID作为参数传入
        Bundle bundle = new Bundle();
        // The fragment's argument keys are "type_id" and "type_name", not the "type" and "name"
        // keys of the incoming intent.
        bundle.putString("type_id", typeID);
        bundle.putString("type_name",typeName);
        //实例化fragment
        messageFragment = new NotificationListFragment();
        //将参数设置到Fragment中
        messageFragment.setArguments(bundle);
        messageFragment.setUserVisibleHint(true);
        //将Fragment显示到当前页面中
        fragmentTransaction.add(R.id.message_fragment, messageFragment);
        // commit schedules the add on the fragment manager rather than running it at once, so the
        // fragment is attached a little later on the main thread.
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
        super.initData();

        if (typeName != null) {
            setNavgationTitle(typeName);
        }
        setDefaultBack();

        tvClearAll.setOnClickListener(this);
        tvReadAll.setOnClickListener(this);

        // Runs here with isEditing still false, so the screen starts with the menu hidden, the
        // button titled 编辑 and a "0" editing event posted.
        initEditButtonMenu();
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();

        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        vMenu.setBackgroundColor(SkinCompatResources.getColor(this,R.color.dm_bg_first));
        tvReadAll.setTextColor(SkinCompatResources.getColor(this,R.color.dm_txt_msg_title));
        tvClearAll.setTextColor(SkinCompatResources.getColor(this,R.color.dm_txt_msg_title));
    }

    private void initEditButtonMenu() {

        String strButtonTitle;
        if (isEditing) {
            vMenu.setVisibility(View.VISIBLE);
            strButtonTitle = "完成";
        } else {
            vMenu.setVisibility(View.GONE);
            strButtonTitle = "编辑";
        }
        // The right button is rebuilt on every call, so its title always matches isEditing; its
        // click handler flips the state and calls this method again.
        setupRightButton(strButtonTitle, -1, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEditButton(v);
            }
        });

        // 切换消息列表展示
        AppEvent event = new AppEvent();
        event.eventType = AppEvent.EVENT_MESSAGE_EDITING_STATUS_CHANGED;
        // The list learns the mode as a string, "1" while editing and "0" otherwise; for example a
        // first tap on 编辑 sets isEditing true, shows the menu, retitles the button 完成 and posts
        // "1".
        event.data = isEditing ? "1" : "0";
        EventBus.getDefault().post(event);

    }

    private void onClickEditButton(View v) {
        isEditing = !isEditing;
        initEditButtonMenu();

    }

    //------------底部按钮方法-------------------
    /*
     *清空消息
     */
    private void showClearMessageDialog() {

        MaterialDialog alart = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("确认清空所有消息吗?")
                .canceledOnTouchOutside(true)
                .positiveText(R.string.sure)
                .negativeText(R.string.close)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Every button closes the dialog, but only the positive one goes on to the
                        // delete request.
                        if (which == DialogAction.POSITIVE) {
                            EvLog.i(TAG, "~清空所有消息");
                            dialog.dismiss();
                            deleteAllMessage();
                        } else if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();

        // The dialog is already showing when it is handed to the dark-mode helper for styling.
        LanveRixDarkModeUtil.configMaterialDialog(alart,this);
    }

    private void showReadAllMessageDialog() {

        MaterialDialog alart = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("确认全部置为已读吗?")
                .canceledOnTouchOutside(true)
                .positiveText(R.string.sure)
                .negativeText(R.string.close)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // As in the clear dialog, only the positive button leads to the server
                        // call.
                        if (which == DialogAction.POSITIVE) {
                            EvLog.i(TAG, "~已读所有消息");
                            dialog.dismiss();
                            readAllMessage();
                        } else if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .show();

        LanveRixDarkModeUtil.configMaterialDialog(alart,this);
    }

    /*
      删除所有消息
     */
    private void deleteAllMessage() {

        showProgressDialog("请稍后...");
        // typeID must be a decimal integer string: a missing extra or a non-numeric value makes
        // Integer.parseInt throw before the request is sent, with the progress dialog already up.
        MessageBusiness.clearUserMessageList(Integer.parseInt(typeID), new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                EvToastUtil.showLong(OtherMessageActivity.this, "删除成功");

                AppEvent event = new AppEvent();
                event.eventType = AppEvent.EVENT_CLEAR_NOTIFICATION;
                EventBus.getDefault().post(event);
                // Toggles edit mode; since the request was started from the edit menu this leaves
                // edit mode, hiding the menu and posting "0" to the list.
                onClickEditButton(null);

                // The category is then passed to clearTypeAllMessage as the raw string, after the
                // list has been told to clear.
                MessageBusiness.clearTypeAllMessage(typeID);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                EvToastUtil.showLong(OtherMessageActivity.this, errMsg);
            }

            @Override
            public void onCompleted() {
                // The progress dialog is hidden only here, so it stays up until the listener
                // reports completion.
                hideProgressDialog();
            }
        });
        // The analytics event is recorded once per confirmed clear, whatever the server answers.
        EvAnalysisUtil.event(this, "event_clear_message", null);
    }

    /*
     *已读所有消息
     */
    private void readAllMessage() {
        showProgressDialog("请稍后...");
        MessageBusiness.readAllMessageList(Integer.parseInt(typeID), new EvHttpResponseListener() {
            @Override
            public void onSuccessful(Object data) {
                // The success payload is taken to be an EvBaseResponse, and its message, not a
                // fixed text, is shown to the user.
                EvBaseResponse result = (EvBaseResponse) data;
                EvToastUtil.showLong(OtherMessageActivity.this, result.getMsg());
                //全部已读通知
                AppEvent event = new AppEvent();
                event.eventType = AppEvent.EVENT_READ_ALL_NOTIFICATION;
                EventBus.getDefault().post(event);
                //退出编辑
                onClickEditButton(null);
            }

            @Override
            public void onFailure(String errMsg, int errCode) {
                EvToastUtil.showLong(OtherMessageActivity.this, errMsg);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
        EvAnalysisUtil.event(this, "event_readall_message", null);
    }

    @Override
    public void setListeners() {
        super.setListeners();

    }

    @Override
    public void onClick(View v) {
        // The clear and read buttons share this listener and are told apart by view identity.
        if (v == tvClearAll) {
            showClearMessageDialog();
        } else if (v == tvReadAll) {
            showReadAllMessageDialog();
        }
    }
}
