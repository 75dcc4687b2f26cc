/*
 * Base screen that extends the navigation activity. It recolours the navigation bar and
 * placeholder views for the current skin, and shows at most one session-expired dialog. While the
 * screen is resumed it watches for screenshots and offers a popup to attach the capture to
 * feedback or share it through WeChat. Control runs from onShot to showShotSnapPopupWindow, then
 * to showImageToWeChat, and ends in shareToWeChatWithType or in the official-account push. Each
 * popup field is built lazily on first use and set back to null in its dismiss listener, so the
 * next call rebuilds it from fresh arguments. Runtime permission requests for storage and camera
 * are wrapped at the end.
 */
package com.cynonex.kmanager.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.AppSplashActivity;
import com.cynonex.kmanager.activity.DarkModeSettingActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;
import com.cynonex.kmanager.api.SopCheckResponse;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.cynonex.kmanager.util.ScreenShotListenManager;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;
import com.lanverix.commonlib.util.AndroidLifecycleUtils;
import com.lanverix.commonlib.util.DimenUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import skin.support.content.res.SkinCompatResources;

/**
 * Subclasses inherit the screenshot listening, the share popups and the token-expired dialog, and
 * they call the protected show and request methods from their own screens.
 */
public class AppNavigationActivity extends EvNavgationActivity {
    /**
     * Holds a value only while the token-expired dialog exists, and showInvalidUserTokenDialog
     * uses that as its guard, so repeated token failures never stack dialogs.
     */
    protected MaterialDialog dialogInvalidUserToken;

    /**
     * Request code for returning from the system settings screen; onActivityResult only logs the
     * result code for it.
     */
    protected static final int REQUEST_CODE_SETTING = 1234;
    private ScreenShotListenManager screenShotListenManager; //截幕幕监听服务
    private CustomPopWindow ppwShare;//截幕幕分享弹窗
    private CustomPopWindow ppwToWechat;//截幕幕分享给微信弹窗
    private CustomPopWindow ppwToWechatSimple;
    /**
     * Path of the capture the current share popup was built for; the popup's buttons read this
     * field when clicked, not when they are created.
     */
    private String shotSnapImageFilePath;

    /**
     * Told which target was picked, 0 for a chat and 1 for moments, just before showH5ToWechat
     * starts the share.
     */
    public interface OnShareToWechatListener {
        void onClickShare(int type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is created once here but only starts listening in onResume, so screenshots
        // are caught only while this screen is in front.
        initScreenShotListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //注册截幕幕监听
        if (null != screenShotListenManager) {
            // Paired with stopListen in onPause, so a screen in the background never reacts to a
            // capture taken elsewhere.
            screenShotListenManager.startListen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //停止监听
        if (null != screenShotListenManager) {
            screenShotListenManager.stopListen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != screenShotListenManager) {
            // Stopped again here because onDestroy can follow a pause; the field is then cleared
            // so the later null checks skip all listener work.
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request code is handled, and only by logging; other codes are left to
        // the base class.
        if (requestCode == REQUEST_CODE_SETTING) {
            Log.w(TAG, "设置返回权限的结果:" + resultCode);
        }
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // Each base view is null-checked because a subclass layout may lack the navigation bar or
        // the placeholder layout.
        if (vNavgationBar != null) {
            vNavgationBar.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_navigation));
        }
        if (mEmptyPromptManager != null) {
            // The empty, loading, retry and content views all receive the same skin base colour,
            // so switching between placeholder states shows no colour jump.
            EvEmptyPromptView layout = mEmptyPromptManager.mLoadingAndRetryLayout;
            if (layout != null) {
                View vEmpty = layout.getEmptyView();
                View vLoading = layout.getLoadingView();
                View vRetry = layout.getRetryView();
                View vContent = layout.getContentView();
                if (vEmpty != null) {
                    vEmpty.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
                }
                if (vLoading != null) {
                    vLoading.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
                }
                if (vRetry != null) {
                    vRetry.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
                }
                if (vContent != null) {
                    vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
                }
            }
        }

        Log.e("NavigationBarHeight", "" + DimenUtil.getNavigationBarHeightIfRoom(this));

        // The system navigation bar is coloured only when it takes space on screen (height above
        // 0): dark mode gives the night second-level background, any other mode leaves it
        // transparent.
        if (DimenUtil.getNavigationBarHeightIfRoom(this) > 0) {
            //判断假黑暗模式和真黑暗模式
            boolean isDarkMode = DarkModeSettingActivity.isCurrentDarkMode();
            int colorNavigationBar = isDarkMode ? R.color.dm_bg_second_night : R.color.transparent;
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, colorNavigationBar));
        }
    }

    protected void showInvalidUserTokenDialog() {
        // Returns early while a dialog is already on screen, so a burst of failed requests shows a
        // single prompt.
        if (dialogInvalidUserToken != null) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("用户授权信息已过期,请重新登录")
                .canceledOnTouchOutside(false)
                .positiveText(R.string.sure);
        // The dismiss listener clears the field however the dialog closes, which lets a later
        // token failure show the dialog again.
        dialogInvalidUserToken = builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogInvalidUserToken = null;
            }
        }).onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // onAny runs for every button, and only the positive one is set; it clears the
                // stored login, opens the splash screen and finishes this activity so the user
                // cannot return to it.
                dialog.dismiss();
                LoginBusiness.clearLocalUser();
                startActivity(AppSplashActivity.class, null);
                finish();
            }
        }).show();
        // Dark-mode styling is applied after show, once the dialog's views exist.
        LanveRixDarkModeUtil.configMaterialDialog(dialogInvalidUserToken, this);
    }

    protected void dismissInvalidUserTokenDialog() {
        if (dialogInvalidUserToken != null) {
            // The field is also cleared here directly, since the dismiss listener clears it as
            // well and either path must leave it null.
            dialogInvalidUserToken.dismiss();
            dialogInvalidUserToken = null;
        }
    }

    /*====================================截幕幕分享代码区BEGIN====================================*/
    private void initScreenShotListener() {
        // Guarded so that calling this more than once never replaces an active listener.
        if (null == screenShotListenManager) {
            screenShotListenManager = ScreenShotListenManager.newInstance(this);
            screenShotListenManager.setListener(
                    new ScreenShotListenManager.OnScreenShotListener() {
                        public void onShot(String imagePath) {
                            EvLog.e(TAG, "######屏幕截图#####:" + imagePath);
                            // Screenshots taken while no user is logged in are only logged; no
                            // popup appears.
                            if (!LoginBusiness.isUserLogined()) {
                                EvLog.e(TAG, "用户未登陆，不响应截屏分享");
                            } else {
                                showShotSnapPopupWindow(imagePath);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 显示截幕幕分享框
     *
     * @param shotImageFilePath 截图文件路径
     */
    protected void showShotSnapPopupWindow(final String shotImageFilePath) {
        // The popup is built only when none exists, so while one is open a newer capture path does
        // not replace its preview or the stored path.
        if (null == ppwShare) {
            int contentWidth = ScreenUtils.getScreenWidth(this);
            // The strip spans the full screen width and is 150 dp tall, converted to pixels for
            // the current density.
            int contentHeight = ScreenUtils.dip2px(this, 150);

            View shareContentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_share, null);
            ppwShare = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(shareContentView)
                    .size(contentWidth, contentHeight)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.8f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing on dismiss means the next screenshot builds a new popup
                            // that shows its own image.
                            ppwShare = null;
                        }
                    })
                    .setAnimationStyle(R.style.ppw_shotsnap_anim)
                    .create();
            //处理popWindow 显示内容,不裁剪到屏幕外
            ppwShare.getPopupWindow().setClippingEnabled(false);
            //设置分享按钮点击事件
            Button btnToFeedBack = shareContentView.findViewById(R.id.fb_btn_feedback);
            Button btnToShare = shareContentView.findViewById(R.id.fb_btn_share);

            btnToFeedBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwShare.dissmiss();
                    Bundle b = new Bundle();
                    // The feedback screen gets the path under the key "snap" only when it is
                    // non-empty; otherwise it opens with an empty bundle.
                    if (null != shotSnapImageFilePath && !shotSnapImageFilePath.isEmpty()) {
                        b.putString("snap", shotSnapImageFilePath);
                    }
                    startActivity(FeedBackActivity.class, b);
                }
            });
            btnToShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwShare.dissmiss();
                    // After the strip closes, the image share sheet opens 200 ms later, with the
                    // official-account button hidden, no funding mode and no mini-program
                    // parameters.
                    vNavgationRootContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showImageToWeChat(false, false, shotSnapImageFilePath, null);
                        }
                    }, 200);

                }
            });

            //显示截图预览
            ImageView ivSharePhoto = shareContentView.findViewById(R.id.iv_share_photo);
            // The path is turned into a file Uri so Glide can load the local image.
            File imgFile = new File(shotImageFilePath);  //获取sdcard截屏的图片
            Uri uriSnapImage = Uri.fromFile(imgFile);
            // The preview is loaded only when this check on the view's context passes; otherwise
            // the image view keeps what its layout gives it.
            if (AndroidLifecycleUtils.canLoadImage(ivSharePhoto.getContext())) {
                RequestOptions options = new RequestOptions();
                options
                        .centerCrop()
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_photo_black_48dp);
                Glide.with(this)
                        .load(uriSnapImage)
                        .apply(options)
                        .thumbnail(0.2f)
                        .into(ivSharePhoto);
            }
            // Saved only after the buttons are wired, which works because the click handlers read
            // this field at click time.
            shotSnapImageFilePath = shotImageFilePath;

        }
        //显示弹窗，以导航内容布局为锚
        if (!ppwShare.getPopupWindow().isShowing()) {
            // Shown at the top-left corner of the navigation root container with zero offsets, and
            // skipped if already visible.
            ppwShare.showAtLocation(vNavgationRootContainer, Gravity.TOP | Gravity.START, 0, 0);
        }
    }

    /**
     * 分享h5 页面到朋友圈或微信
     *
     * @param url       连接地址
     * @param imageUrl  图片地址
     * @param title     标题
     * @param text      描述
     * @param isFunding 分享类型标志
     */
    protected void showH5ToWechat(final String url, final String imageUrl, final String title, String text, final boolean isFunding, final OnShareToWechatListener listener) {
        // Nothing is shown when the url or title is null; text and imageUrl may be null.
        if (url != null && title != null) {
            if (null == ppwToWechatSimple) {
                View shareContentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_sharetofriend_simple, null);
                shareContentView.findViewById(R.id.share_bottom_container).setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));

                ppwToWechatSimple = new CustomPopWindow.PopupWindowBuilder(this)
                        .setView(shareContentView)
                        .size(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this))
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .enableBackgroundDark(false)//弹出popWindow时，背景是否变暗
                        .setBgDarkAlpha(0.0f)
                        .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ppwToWechatSimple = null;
                            }
                        })
                        .setAnimationStyle(R.style.anim_from_bottom)
                        .create();
                //处理popWindow 显示内容,不裁剪到屏幕外
                ppwToWechatSimple.getPopupWindow().setClippingEnabled(false);
                //设置取消按钮点击事件
                TextView btnCancel = shareContentView.findViewById(R.id.btn_cancel);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
                // The bottom margin equals the system navigation bar height (0 when there is
                // none), so the cancel button sits above that bar.
                layoutParams.bottomMargin = DimenUtil.getNavigationBarHeightIfRoom(this);
                EvLog.d(TAG, layoutParams.toString());
                btnCancel.setLayoutParams(layoutParams);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ppwToWechatSimple.dissmiss();
                    }
                });
                btnCancel.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
                btnCancel.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
                //微信发送按钮
                View btnWechat = shareContentView.findViewById(R.id.btn_wechat);
                View btnWechatFriend = shareContentView.findViewById(R.id.btn_wechat_friend);
                TextView txtWeChat = shareContentView.findViewById(R.id.txt_wechat);
                TextView txtWeChatFriend = shareContentView.findViewById(R.id.txt_wechat_friend);

                txtWeChat.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
                txtWeChatFriend.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));

                // The share parameters are built once per popup and captured by both buttons, so
                // both targets share the same title, text, url and image.
                final Platform.ShareParams shareParams = new Platform.ShareParams();
                shareParams.setTitle(title); //分享标题
                shareParams.setText(text);
                // When isFunding is set, the numeric share type 6 is used in place of
                // SHARE_WEBPAGE; shareToWeChatWithType then logs no analytics event for it.
                if (isFunding) {
                    shareParams.setShareType(6);
                } else {
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                }
                shareParams.setUrl(url);
                // A non-empty imageUrl is passed as a remote image; otherwise the launcher icon is
                // decoded and sent as the bitmap thumbnail.
                if (null != imageUrl && !imageUrl.isEmpty()) {
                    shareParams.setImageUrl(imageUrl);
                } else {
                    Bitmap bitmapAppIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    shareParams.setImageData(bitmapAppIcon);
                }

                btnWechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EvLog.d("shareParams", EvGsonUtil.toJson(shareParams));
                        ppwToWechatSimple.dissmiss();
                        // The listener is called without a null check, so callers must pass a
                        // non-null one; the title becomes the analytics parameter.
                        listener.onClickShare(0);
                        shareToWeChatWithType(0, shareParams, title);
                    }
                });
                btnWechatFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ppwToWechatSimple.dissmiss();
                        listener.onClickShare(1);
                        shareToWeChatWithType(1, shareParams, title);
                    }
                });
            }
            //显示弹窗，以导航内容布局为锚
            if (!ppwToWechatSimple.getPopupWindow().isShowing()) {
                ppwToWechatSimple.showAtLocation(vNavgationRootContainer, Gravity.BOTTOM | Gravity.START, 0, 0);
            }
        }
    }

    /**
     * 显示分享图片给微信
     */
    protected void showImageToWeChat(boolean showOfficialAccountBtn, boolean isFunding, final String imageFilePath, final Platform.ShareParams shareParams4Mp) {
        // An empty or null path returns before any popup is built.
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            return;
        }

        if (null == ppwToWechat) {

            View shareContentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_sharetofriend, null);
            shareContentView.findViewById(R.id.bg_frame_layout).setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            shareContentView.findViewById(R.id.share_bottom_container).setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));

            ppwToWechat = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(shareContentView)
                    .size(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 100))
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .enableBackgroundDark(true)//弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.5f)
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ppwToWechat = null;
                        }
                    })
                    .setAnimationStyle(R.style.anim_from_bottom)
                    .create();
            //处理popWindow 显示内容,不裁剪到屏幕外
            ppwToWechat.getPopupWindow().setClippingEnabled(false);
            //设置取消按钮点击事件
            TextView btnCancel = shareContentView.findViewById(R.id.btn_cancel);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
            // Same bottom-margin adjustment as the web-page sheet, keeping cancel clear of the
            // system navigation bar.
            layoutParams.bottomMargin = DimenUtil.getNavigationBarHeightIfRoom(this);
            EvLog.d(TAG, layoutParams.toString());
            btnCancel.setLayoutParams(layoutParams);
            btnCancel.setOnClickListener(v -> ppwToWechat.dissmiss());
            btnCancel.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            btnCancel.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            //微信发送按钮
            View btnWechat = shareContentView.findViewById(R.id.btn_wechat);
            View btnWechatFriend = shareContentView.findViewById(R.id.btn_wechat_friend);
            TextView txtWeChat = shareContentView.findViewById(R.id.txt_wechat);
            TextView txtWeChatFriend = shareContentView.findViewById(R.id.txt_wechat_friend);

            txtWeChat.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            txtWeChatFriend.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));

            final Platform.ShareParams shareParams = new Platform.ShareParams();
            // Title, text and image type are fixed here; the image bitmap is decoded from the file
            // once, when the popup is built.
            shareParams.setTitle("K米商户通"); //分享标题
            shareParams.setText("随时随地 查账管理");
            shareParams.setShareType(Platform.SHARE_IMAGE);
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, in which
            // case no image data reaches the share call.
            Bitmap bitmapPoster = BitmapFactory.decodeFile(imageFilePath);
            shareParams.setImageData(bitmapPoster);

            btnWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    // In funding mode the chat button sends the caller's shareParams4Mp, while the
                    // moments button below always sends the plain image parameters.
                    if (isFunding) {
                        shareToWeChatWithType(0, shareParams4Mp, "");
                    } else {

                        shareToWeChatWithType(0, shareParams, "");
                    }
                }
            });
            btnWechatFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    shareToWeChatWithType(1, shareParams, "");
                }
            });
            View btnWechatMp = shareContentView.findViewById(R.id.btn_wechat_mp);
            TextView txtWeChatMp = shareContentView.findViewById(R.id.txt_wechat_mp);
            txtWeChatMp.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            // The official-account button is shown only when showOfficialAccountBtn is true, and it
            // then pushes the file at imageFilePath.
            if (showOfficialAccountBtn) {
                btnWechatMp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ppwToWechat.dissmiss();
                        shareToWeChatOfficialAccount(imageFilePath);
                    }
                });
                btnWechatMp.setVisibility(View.VISIBLE);
            } else {
                btnWechatMp.setVisibility(View.GONE);
            }

            //显示截图预览
            ImageView ivSharePhoto = shareContentView.findViewById(R.id.iv_share_photo);
            File imgFile = new File(imageFilePath);  //获取sdcard截屏的图片
            Uri uriSnapImage = Uri.fromFile(imgFile);
            if (AndroidLifecycleUtils.canLoadImage(ivSharePhoto.getContext())) {
                RequestOptions options = new RequestOptions();
                Glide.with(this)
                        .load(uriSnapImage)
                        .apply(options.centerInside())
                        .into(ivSharePhoto);
            }

        }
        //显示弹窗，以导航内容布局为锚
        if (!ppwToWechat.getPopupWindow().isShowing()) {
            ppwToWechat.showAtLocation(vNavgationRootContainer, Gravity.BOTTOM | Gravity.START, 0, 0);
        }
    }

    private void shareToWeChatOfficialAccount(final String imageFilePath) {
        // The flow has three steps: log an analytics event, fetch this month's push count, then,
        // after confirmation, upload the file and send its download URL to the followers.
        EvAnalysisUtil.event(this, "event_one_button_poster_share_public", null);
        showProgressDialog();
        OtherBusiness.getOfficialAccountSentCnt(new EvHttpResponseListener<SopCheckResponse>() {
            @Override
            public void onSuccessful(SopCheckResponse response) {
                hideProgressDialog();
                if (response != null && response.getRet() == 0 && response.getData() != null) {
                    int nSentCnt = response.getData().getSend_num();
                    // The monthly quota is 4: with a count of 4 or more only a toast appears; with
                    // a count of 1 the dialog text reports 1 push already made this month.
                    if (nSentCnt >= 4) {
                        EvToastUtil.showLong(AppNavigationActivity.this, "本月次数已用完");
                    } else {
                        String strTips = "是否向公众号粉丝推送图片，每月4次（本月累计" + nSentCnt + "次）";
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(AppNavigationActivity.this)
                                .title(R.string.app_name)
                                .iconRes(R.mipmap.ic_launcher)
                                .content(strTips)
                                .canceledOnTouchOutside(true)
                                .positiveText("确定")
                                .negativeText("取消");
                        MaterialDialog dialog = builder.onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only the positive button goes on; the negative button and an
                                // outside tap lead to no request.
                                if (which == DialogAction.POSITIVE) {
                                    dialog.dismiss();
                                    // The file is null only when the path is null; an
                                    // existing-but-unreadable path still goes to the upload.
                                    File file = imageFilePath != null ? new File(imageFilePath) : null;
                                    if (file == null) {
                                        EvLog.e(TAG, "!!!!文件不存在:" + imageFilePath);
                                        EvToastUtil.showLong(AppNavigationActivity.this, "图片不存在");
                                        return;
                                    }
                                    // A second progress dialog covers the upload and the send;
                                    // every exit of those two requests hides it again.
                                    showProgressDialog();
                                    OtherBusiness.uploadFile(file, new EvHttpResponseListener<UploadFileResponse>() {
                                        @Override
                                        public void onSuccessful(UploadFileResponse response) {
                                            // The download URL is the file base URL plus the
                                            // service path plus the returned id, so an id of abc
                                            // ends in downloadstorefile.do?fileid=abc.
                                            String fileUrl = EvNetworkConfig.getFileBaseUrl() + "FileService/downloadstorefile.do?fileid=" + response.fileid;
                                            OtherBusiness.sendImageToOfficialAccount(fileUrl, new EvHttpResponseListener<EvBaseResponse>() {
                                                @Override
                                                public void onSuccessful(EvBaseResponse response) {
                                                    hideProgressDialog();
                                                    // A null response only hides the progress dialog,
                                                    // and no toast is shown.
                                                    if (response != null) {
                                                        if (response.getRet() == 0) {
                                                            EvToastUtil.showLong(AppNavigationActivity.this, "成功发送给公众号粉丝");
                                                        } else {
                                                            EvToastUtil.showLong(AppNavigationActivity.this, response.getMsg());
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String errMsg, int code) {
                                                    hideProgressDialog();
                                                    EvToastUtil.showLong(AppNavigationActivity.this, errMsg);
                                                }

                                                @Override
                                                public void onCompleted() {
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(String errMsg, int code) {
                                            hideProgressDialog();
                                            EvLog.e(TAG, "文件上传失败:" + errMsg);
                                            EvToastUtil.showLong(AppNavigationActivity.this, errMsg);
                                        }

                                        @Override
                                        public void onCompleted() {
                                        }
                                    });
                                }
                            }
                        }).show();
                        LanveRixDarkModeUtil.configMaterialDialog(dialog, AppNavigationActivity.this);

                    }
                }
            }

            @Override
            public void onFailure(String errMsg, int code) {
                hideProgressDialog();
                EvToastUtil.showLong(AppNavigationActivity.this, errMsg);
            }

            @Override
            public void onCompleted() {
                // onCompleted hides the progress dialog as well, covering any outcome where the
                // other callbacks did not.
                hideProgressDialog();
            }
        });
    }

    /**
     * 分享给微信特定类型
     *
     * @param wechatType 微信：0 微信朋友圈：1
     */
    protected void shareToWeChatWithType(int wechatType, Platform.ShareParams shareParams, String paramForAnalysis) {
        // The analytics event depends on the share type and the target. For image and web-page
        // shares, 0 gives the friend event and 1 the circle event. Mini-program shares always log
        // the friend event, and any other type logs nothing.
        int nShareType = shareParams.getShareType();
        Properties properties = new Properties();
        // Properties is a Hashtable, so put throws on a null value; callers pass a title or an
        // empty string here.
        properties.put("param", paramForAnalysis);
        if (nShareType == Platform.SHARE_IMAGE) {
            String event = wechatType != 0 ? "event_one_button_poster_share_circle" : "event_one_button_poster_share_friend";
            EvAnalysisUtil.event(this, event, properties);
        } else if (nShareType == Platform.SHARE_WEBPAGE) {
            String event = wechatType == 0 ? "event_link_share_friend" : "event_link_share_circle";
            EvAnalysisUtil.event(this, event, properties);
        } else if (nShareType == Platform.SHARE_WXMINIPROGRAM) {
            String event = "event_one_button_poster_share_friend";
            EvAnalysisUtil.event(this, event, properties);
        }
        // Any wechatType other than 1 uses the chat platform; only 1 switches to moments.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        if (wechatType == 1) {
            platform = ShareSDK.getPlatform(WechatMoments.NAME);
        }
        if (null != platform) {
            // The action listener is set again before each share, so the toast always refers to
            // the latest share on this platform instance.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    EvToastUtil.showLong(AppNavigationActivity.this, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    EvToastUtil.showLong(AppNavigationActivity.this, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    EvToastUtil.showLong(AppNavigationActivity.this, "分享取消");
                }
            });
            //执行图文分享
            platform.share(shareParams);
        } else {
            // A null platform means the SDK gave no WeChat instance; the user sees a toast and
            // nothing is shared.
            EvToastUtil.showLong(this, "获取微信参数异常");
        }
    }

    /**
     * Runs the runnable only when every requested storage permission is granted; on any denial the
     * denied list is only logged.
     */
    protected void requestStrongPermission(Runnable runnable) {
        // An anonymous ArrayList subclass whose initializer block adds the base permissions; the
        // list stays mutable, so the version check can append to it.
        List<String> permissionArray = new ArrayList() {
            {
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };

        // On API 33 and above, MANAGE_EXTERNAL_STORAGE is added, and allGranted then also depends
        // on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArray.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }

        PermissionX.init(this)
                .permissions(permissionArray)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {
                            if (runnable != null) {
                                runnable.run();
                            }
                        } else {
                            EvLog.d(TAG, deniedList.toString());
                        }
                    }
                });
    }

    /**
     * Asks for the camera permission, plus READ_MEDIA_IMAGES on API 33 and above; the runnable
     * runs only when all are granted.
     */
    protected void requestCameraPermission(Runnable runnable) {
        List<String> permissionArray = new ArrayList() {
            {
                add(Manifest.permission.CAMERA);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionArray.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

        PermissionX.init(this)
                .permissions(permissionArray)
                .request((allGranted, grantedList, deniedList) -> {
                    // On any denial a short toast warns that the camera may not work, and the
                    // runnable is not called.
                    if (!allGranted) {
                        Toast.makeText(this, "由于您拒绝授权，相机功能可能无法使用~", Toast.LENGTH_SHORT).show();
                    } else {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                });
    }
    /*====================================截幕幕分享代码区END======================================*/
}
