/*
 * Adds screenshot-triggered sharing, WeChat share popups, an expired-login dialog that shows only
 * once at a time, skin-aware background colors and runtime permission helpers on top of
 * EvNavgationActivity. The screenshot listener is created in onCreate, started in onResume and
 * stopped in onPause and onDestroy. Each screenshot reported for a logged-in user opens a small
 * popup offering feedback or sharing. Sharing moves from that popup into showImageToWeChat, whose
 * buttons call shareToWeChatWithType or, for the official-account button, the count-check,
 * confirm, upload and send chain in shareToWeChatOfficialAccount. Each popup and the token dialog
 * is held in a field that its dismiss listener resets to null, so a later call builds it again.
 */
package com.cynonex.kmanager.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.FeedBackActivity;
import com.cynonex.kmanager.api.SopSendMediaResult;
import com.cynonex.kmanager.business.LoginBusiness;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.InstallRationale;
import com.cynonex.kmanager.util.LanveRixDarkModeUtil;
import com.cynonex.kmanager.util.RuntimeRationale;
import com.cynonex.kmanager.util.ScreenShotListenManager;
import com.example.zhouwei.library.CustomPopWindow;
import com.lanverix.commonlib.base.EvNavgationActivity;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptView;
import com.lanverix.commonlib.util.DimenUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import me.iwf.photopicker.utils.AndroidLifecycleUtils;

import skin.support.content.res.SkinCompatResources;

/**
 * Subclasses inherit the lifecycle hooks below, so the screenshot listener runs in every screen
 * built on this class; the protected show and request methods are their entry points, while the
 * popup fields are private state reused across calls.
 */
public class AppNavgationActivity extends EvNavgationActivity {
    /**
     * 用户token失效对话框
     */
    protected MaterialDialog dialogInvalidUserToken;

    /**
     * 截屏监听
     */
    private ScreenShotListenManager screenShotListenManager;

    /**
     * 截屏截图分享提示弹窗
     */
    private CustomPopWindow ppwShare;
    /**
     * 截屏当前图像文件全路径
     */
    private String shotSnapImageFilePath;
    /**
     * 浮窗显示分享到微信给朋友选择微信朋友或朋友圈
     */
    private CustomPopWindow ppwToWechat;
    /**
     * Popup for the web-page share flow of showH5ToWechat, kept in its own field so each flow
     * keeps its own layout and its own bound share parameters.
     */
    private CustomPopWindow ppwToWechatSimple;

    /**
     * Request code passed to the AndPermission settings screen in setPermission and matched in
     * onActivityResult; a subclass that uses 1234 for another request would also have its result
     * logged there.
     */
    protected static final int REQUEST_CODE_SETTING = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, after super, so the manager already exists when onResume first calls
        // startListen.
        initScreenShotListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screenshots are reported only between onResume and onPause, while this activity is in
        // the foreground; the null check covers the time after onDestroy has cleared the field.
        if (screenShotListenManager != null) {
            screenShotListenManager.startListen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopped again in case onPause did not run, then dropped so the anonymous listener that
        // holds this activity is no longer referenced from here.
        if (screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            screenShotListenManager = null;
        }
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // Each parent-provided view is null-checked before use; colors come from
        // SkinCompatResources so the value of the active skin is applied.
        if (vNavgationBar != null) {
            vNavgationBar.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_navigation));
        }

        // All four state views of the empty, loading and retry container get the same base
        // background, so switching between states keeps one color under the current skin.
        if (mEmptyPromptManager != null && mEmptyPromptManager.mLoadingAndRetryLayout != null) {
            EvEmptyPromptView promptView = mEmptyPromptManager.mLoadingAndRetryLayout;

            View emptyView = promptView.getEmptyView();
            if (emptyView != null) {
                emptyView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
            }

            View loadingView = promptView.getLoadingView();
            if (loadingView != null) {
                loadingView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
            }

            View retryView = promptView.getRetryView();
            if (retryView != null) {
                retryView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
            }

            View contentView = promptView.getContentView();
            if (contentView != null) {
                contentView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
            }
        }

        // 统一修改虚拟导航栏背景颜色
        Log.e("NavigationBarHeight", DimenUtil.getNavigationBarHeightIfRoom(this) + "");
        // Only when a navigation bar takes up space (height above 0): dark mode gets the
        // second-level night background and otherwise the bar is made transparent.
        if (DimenUtil.getNavigationBarHeightIfRoom(this) > 0) {
            boolean isDarkMode = DarkModeSettingActivity.isCurrentDarkMode();
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, isDarkMode ? R.color.dm_bg_second_night : R.color.transparent));
        }
    }

    /**
     * 显示用户授权失效对话框
     */
    protected void showInvalidUserTokenDialog() {
        // 只显示一个登陆失效弹窗
        if (dialogInvalidUserToken != null) {
            // Returning while a dialog is still held keeps repeated token-failure calls from
            // stacking dialogs; for example, three calls in a row produce one dialog.
            return;
        }

        // Outside touches do not close this dialog, and its single positive button leads to the
        // logout path below through onAny.
        dialogInvalidUserToken = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content("用户授权信息已过期,请重新登录")
                .canceledOnTouchOutside(false)
                .positiveText(R.string.sure)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Resetting the field on every dismissal, whether from the button or from
                        // dismissInvalidUserTokenDialog, re-arms the guard above so a later token
                        // failure can show a new dialog.
                        dialogInvalidUserToken = null;
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Local user data is cleared before the splash activity is started, so the
                        // cleared state is in place when that screen opens; finish then removes
                        // this screen from the back stack.
                        dialog.dismiss();
                        // 清除本地用户数据
                        LoginBusiness.clearLocalUser();
                        // 重新登录
                        startActivity(AppSplashActivity.class, null);
                        finish();
                    }
                })
                .show();

        // Dark-mode styling is applied to the dialog instance that show() returned.
        LanveRixDarkModeUtil.configMaterialDialog(dialogInvalidUserToken, this);
    }

    /**
     * 取消用户授权失效对话框
     */
    protected void dismissInvalidUserTokenDialog() {
        // dismiss() also runs the dismiss listener, which clears the field; the explicit null here
        // leaves the field empty even if that listener did not run.
        if (dialogInvalidUserToken != null) {
            dialogInvalidUserToken.dismiss();
            dialogInvalidUserToken = null;
        }
    }

    /**
     * 初始化截屏监听
     */
    private void initScreenShotListener() {
        // Guarded so that repeated calls keep a single manager and a single listener.
        if (screenShotListenManager == null) {
            screenShotListenManager = ScreenShotListenManager.newInstance(this);
            screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                    EvLog.e(TAG, "######屏幕截图#####:" + imagePath);
                    // Screenshots taken while no user is logged in are logged and ignored, and no
                    // popup is shown.
                    if (!LoginBusiness.isUserLogined()) {
                        EvLog.e(TAG, "用户未登陆，不响应截屏分享");
                        return;
                    }

                    showShotSnapPopupWindow(imagePath);
                }
            });
        }
    }

    /**
     * 显示截屏分享提示浮窗
     */
    protected void showShotSnapPopupWindow(String imagePath) {
        // The popup and its preview are built only when none exists. Because the dismiss listener
        // nulls ppwShare, the next screenshot after a dismissal builds a new popup with the new
        // image; a screenshot that arrives while the popup still exists only keeps it showing,
        // with its earlier image and path.
        if (ppwShare == null) {
            // A fixed height of 150dp across the full screen width; the background is not dimmed
            // for this popup.
            int dialogHeight = ScreenUtils.dip2px(this, 150f);

            // 自定义对话框
            final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_share, null);
            ppwShare = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.getScreenWidth(this), dialogHeight) //显示大小
                    .setFocusable(true) // 是否获取焦点，默认为true
                    .setOutsideTouchable(true) // 是否PopupWindow 以外触摸dissmiss
                    .enableBackgroundDark(false) //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.8f) //调整透明度
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ppwShare = null; // 设为null，下次重新展示
                        }
                    })
                    .setAnimationStyle(R.style.ppw_shotsnap_anim)
                    .create(); // 创建 PopupWindow
            // 防止虚拟导航键，导航条透明
            ppwShare.getPopupWindow().setClippingEnabled(false);
            // Both buttons close the popup first. Their handlers then read shotSnapImageFilePath,
            // which outlives the popup, because the dismiss listener has already nulled ppwShare.
            Button btnFeedback = contentView.findViewById(R.id.fb_btn_feedback);
            Button btnShare = contentView.findViewById(R.id.fb_btn_share);
            btnFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭弹窗
                    ppwShare.dissmiss();
                    // 意见反馈
                    Bundle b = new Bundle();
                    // A null or empty path leaves the Bundle without a snap entry, so
                    // FeedBackActivity receives only an empty Bundle.
                    if (shotSnapImageFilePath != null && shotSnapImageFilePath.length() > 0) {
                        b.putString("snap", shotSnapImageFilePath);
                    }

                    startActivity(FeedBackActivity.class, b);
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭弹窗
                    ppwShare.dissmiss();
                    // The WeChat picker is opened 200 ms later, posted on the root container,
                    // instead of in the same click that dismisses this popup.
                    vNavgationRootContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 分享到微信
                            showImageToWeChat(false, false, shotSnapImageFilePath, null);
                        }
                    }, 200);
                }
            });
            // 微信分享预览
            ImageView ivSharePhoto = contentView.findViewById(R.id.iv_share_photo);
            // The preview loads a file URI. canLoadImage checks the view's context first, and no
            // Glide request is started when it returns false.
            Uri imageUri = Uri.fromFile(new File(imagePath));
            if (AndroidLifecycleUtils.canLoadImage(ivSharePhoto.getContext())) {
                RequestOptions options = new RequestOptions();
                options.centerCrop()
                        .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                        .error(R.drawable.__picker_ic_broken_image_black_48dp);

                // Center-cropped into the preview with placeholder and error drawables;
                // thumbnail(0.2f) shows a version at 20% size while the full image loads.
                Glide.with(this)
                        .load(imageUri)
                        .apply(options)
                        .thumbnail(0.2f)
                        .into(ivSharePhoto);
            }

            // Stored only on this build path, after the listeners were attached; the click
            // handlers read the field at click time, so they see this value.
            shotSnapImageFilePath = imagePath;
        }

        // Anchored to the root container at the top-left with zero offsets; the isShowing check
        // keeps the same window from being shown twice.
        if (!ppwShare.getPopupWindow().isShowing()) {
            ppwShare.showAtLocation(vNavgationRootContainer, Gravity.START | Gravity.TOP, 0, 0);
        }
    }


    /**
     * Called just before a share starts, with scene 0 for a WeChat friend and 1 for Moments, the
     * same values as sceneType in shareToWeChatWithType.
     */
    public interface OnShareToWechatListener{
        public void onClickShare(int scene);
    }
    /**
     * 分享网页到微信
     *
     * @param pageUrl   分享页面URL
     * @param imagePath 分享图标本地文件路径
     */
    protected void showH5ToWechat(final String pageUrl, final String imagePath, final String title, final String content, final boolean isMusic, OnShareToWechatListener onShareToWechatListener) {
        // pageUrl and title are required and either one being null shows nothing; content and
        // imagePath may be null or empty.
        if (pageUrl == null || title == null) {
            return;
        }

        // Share parameters are built once together with the popup and captured by its buttons. A
        // call made while ppwToWechatSimple still exists only re-shows the popup, with the
        // parameters of the call that built it.
        if (ppwToWechatSimple == null) {
            // 自定义对话框
            final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_sharetofriend_simple, null);
            View rootContainer = contentView.findViewById(R.id.share_bottom_container);
            rootContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));

            // 130dp high and full width; it slides up from the bottom with the background dimmed
            // to alpha 0.5.
            int dialogHeight = ScreenUtils.dip2px(this, 130f);
            ppwToWechatSimple = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.getScreenWidth(this), dialogHeight) //显示大小
                    .setFocusable(true) // 是否获取焦点，默认为true
                    .setOutsideTouchable(true) // 是否PopupWindow 以外触摸dissmiss
                    .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.5f) //调整透明度
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ppwToWechatSimple = null; // 设为null，下次重新展示
                        }
                    })
                    .setAnimationStyle(R.style.anim_from_bottom)
                    .create(); // 创建 PopupWindow
            // 防止虚拟导航键，导航条透明
            ppwToWechatSimple.getPopupWindow().setClippingEnabled(false);

            // 取消按钮
            TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechatSimple.dissmiss();
                }
            });
            // The cancel button and both share labels take their colors from the current skin, set
            // in code.
            btnCancel.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            btnCancel.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));

            View btnToFriend = contentView.findViewById(R.id.btn_wechat);
            View btnToFriendCircle = contentView.findViewById(R.id.btn_wechat_friend);
            ((TextView) contentView.findViewById(R.id.txt_wechat)).setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            ((TextView) contentView.findViewById(R.id.txt_wechat_friend)).setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));


            final Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setTitle(title);
            shareParams.setText(content);
            // isMusic switches from the web-page type to share type 5; the URL is set in both
            // cases.
            if (isMusic) {
                shareParams.setShareType(5);
            } else {
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
            }
            shareParams.setUrl(pageUrl);

            // With no image path, the launcher icon is decoded into a bitmap and sent as image
            // data; otherwise the path string is passed to setImageUrl as given.
            if (imagePath == null || imagePath.length() == 0) {
                // 使用默认图标
                shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            } else {
                shareParams.setImageUrl(imagePath);
            }
            // Friend button: logs the parameters as JSON, closes the popup, notifies the caller
            // with scene 0 and then shares; the title is passed on only as the analytics event
            // property.
            btnToFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvLog.d("shareParams", EvGsonUtil.toJson(shareParams));
                    ppwToWechatSimple.dissmiss();
                    // 分享到微信好友
                    onShareToWechatListener.onClickShare(0);
                    shareToWeChatWithType(0, shareParams, title);
                }
            });

            // The Moments button mirrors the friend button with scene 1, without the JSON log.
            btnToFriendCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechatSimple.dissmiss();
                    // 分享到微信朋友圈
                    onShareToWechatListener.onClickShare(1);
                    shareToWeChatWithType(1, shareParams, title);
                }
            });
        }

        // Bottom-anchored with zero offsets; the isShowing check keeps a repeated call from
        // showing it again.
        if (!ppwToWechatSimple.getPopupWindow().isShowing()) {
            ppwToWechatSimple.showAtLocation(vNavgationRootContainer, Gravity.START | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 提示分享截屏到微信，选择微信朋友或朋友圈
     */
    protected void showImageToWeChat(boolean showOfficialAccoutBtn, final boolean isSmallProgram, final String imagePath, Platform.ShareParams shareParams) {
        // Without an image path nothing is shown, even when shareParams is supplied for the
        // small-program case.
        if (imagePath == null || imagePath.length() == 0) {
            return;
        }

        // Assigned only inside the build branch below; the button listeners capture it, so they
        // keep the image parameters built with the popup.
        final Platform.ShareParams imgShareParams;

        if (ppwToWechat == null) {

            // 自定义对话框
            final View contentView = LayoutInflater.from(this).inflate(R.layout.layout_snap_sharetofriend, null);
            // The frame and the bottom bar get two different skin colors, and one variable is
            // reused for both lookups.
            View rootContainer = contentView.findViewById(R.id.bg_frame_layout);
            rootContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            rootContainer = contentView.findViewById(R.id.share_bottom_container);
            rootContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));

            // Full width, with a height equal to the screen height minus 100dp, which leaves a
            // strip at the top; at density 3, 100dp is 300px, so a 2000px screen gives a 1700px
            // popup.
            ppwToWechat = new CustomPopWindow.PopupWindowBuilder(this)
                    .setView(contentView)
                    .size(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 100)) //显示大小
                    .setFocusable(true) // 是否获取焦点，默认为true
                    .setOutsideTouchable(true) // 是否PopupWindow 以外触摸dissmiss
                    .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                    .setBgDarkAlpha(0.5f) //调整透明度
                    .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Reset so that the next call builds a new popup, new imgShareParams
                            // and a new preview for the image it is given.
                            ppwToWechat = null; // 设为null，下次重新展示
                        }
                    })
                    .setAnimationStyle(R.style.anim_from_bottom)
                    .create(); // 创建 PopupWindow

            // 防止虚拟导航键，导航条透明
            ppwToWechat.getPopupWindow().setClippingEnabled(false);

            // 取消按钮
            TextView btnCancel = contentView.findViewById(R.id.btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                }
            });
            btnCancel.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            btnCancel.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));

            View btnToFriend = contentView.findViewById(R.id.btn_wechat);
            final View btnToFriendCircle = contentView.findViewById(R.id.btn_wechat_friend);

            ((TextView) contentView.findViewById(R.id.txt_wechat)).setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            ((TextView) contentView.findViewById(R.id.txt_wechat_friend)).setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));

            // Fixed title and text plus the screenshot, decoded once into a Bitmap at build time;
            // later changes to the file on disk do not reach these parameters while this popup
            // exists.
            imgShareParams = new Platform.ShareParams();
            imgShareParams.setTitle("K米商户通");
            imgShareParams.setText("随时随地 查账管理");
            imgShareParams.setShareType(Platform.SHARE_IMAGE);
            imgShareParams.setImageData(BitmapFactory.decodeFile(imagePath));

            btnToFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    // 分享到微信好友
                    if (isSmallProgram) {
                        shareToWeChatWithType(0, shareParams, "");
                    } else {
                        shareToWeChatWithType(0, imgShareParams, "");
                    }
                }
            });

            btnToFriendCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ppwToWechat.dissmiss();
                    // 分享到微信朋友圈
                    shareToWeChatWithType(1, imgShareParams, "");
                }
            });

            // The official-account button is always in the layout; it is wired up and shown only
            // when showOfficialAccoutBtn is true, and otherwise set to GONE.
            final View btnToMp = contentView.findViewById(R.id.btn_wechat_mp);
            ((TextView) contentView.findViewById(R.id.txt_wechat_mp)).setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
            // 公众号
            if (showOfficialAccoutBtn) {
                btnToMp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 分享到公众号
                        ppwToWechat.dissmiss();
                        // Uses the imagePath of the call that built the popup, the same file that
                        // is behind imgShareParams.
                        shareToWeChatOfficialAccount(imagePath);
                    }
                });
                btnToMp.setVisibility(View.VISIBLE);
            } else {
                // 隐藏
                btnToMp.setVisibility(View.GONE);
            }

            // 微信分享预览
            ImageView ivSharePhoto = contentView.findViewById(R.id.iv_share_photo);
            Uri imageUri = Uri.fromFile(new File(imagePath));
            if (AndroidLifecycleUtils.canLoadImage(ivSharePhoto.getContext())) {
                RequestOptions options = new RequestOptions();

                // centerInside keeps the whole screenshot visible in this larger preview, unlike
                // the center-cropped preview in the screenshot popup.
                Glide.with(this)
                        .load(imageUri)
                        .apply(options.centerInside())
                        .into(ivSharePhoto);
            }
        }

        if (!ppwToWechat.getPopupWindow().isShowing()) {
            ppwToWechat.showAtLocation(vNavgationRootContainer, Gravity.START | Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 分享图像到公众号
     * @param imagePath
     */
    private void shareToWeChatOfficialAccount(final String imagePath) {
        // The analytics event is recorded on every tap, before the server reports whether any
        // sends remain.
        EvAnalysisUtil.event(this, "event_one_button_poster_share_public", null);
        // The progress dialog covers the count request; its callbacks hide it, and it is shown
        // again only when the user confirms the upload.
        showProgressDialog();
        // 获取公众号本月已发送次数
        OtherBusiness.getOfficialAccountSentCnt(new EvHttpResponseListener<SopSendMediaResult>() {
            @Override
            public void onSuccessful(SopSendMediaResult response) {
                hideProgressDialog();
                // A null response, a non-zero errorno or a missing result shows nothing further;
                // only the progress dialog is hidden.
                if (response != null && response.getErrorno() == 0 && response.getResult() != null) {
                    int sentCount = response.getResult().getSend_num();
                    // Four sends per month are allowed, as the prompt says: a count of 3 shows the
                    // confirm prompt with 3 in it, and a count of 4 or more shows the used-up
                    // toast.
                    if (sentCount >= 4) {
                        EvToastUtil.showLong(AppNavgationActivity.this, "本月次数已用完");
                    } else {
                        // 确认发送到公众号微信中
                        String msg = "是否向公众号粉丝推送图片，每月4次（本月累计" + sentCount + "次）";
                        MaterialDialog dlg = new MaterialDialog.Builder(AppNavgationActivity.this)
                                .title(R.string.app_name)
                                .iconRes(R.mipmap.ic_launcher)
                                .content(msg)
                                .canceledOnTouchOutside(true)
                                .positiveText("确定")
                                .negativeText("取消")
                                .onAny(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Only the positive button starts the upload; the negative
                                        // button runs no code in this callback.
                                        if (which == DialogAction.POSITIVE) {
                                            dialog.dismiss();
                                            // A null imagePath stops here with a toast; any
                                            // non-null path is passed to the upload as a File.
                                            File imgFile = null;
                                            if (imagePath != null) {
                                                imgFile = new File(imagePath);
                                            }

                                            if (imgFile == null) {
                                                EvLog.e(TAG, "!!!!文件不存在:" + imagePath);
                                                EvToastUtil.showLong(AppNavgationActivity.this, "图片不存在");
                                                return;
                                            }
                                            // 上传图片
                                            showProgressDialog();
                                            // Two chained requests: the upload returns a file id,
                                            // then the send request uses a download URL built from
                                            // it; the progress dialog stays up until the send
                                            // request answers or either request fails.
                                            OtherBusiness.uploadFile(imgFile, new EvHttpResponseListener<UploadFileResponse>() {
                                                @Override
                                                public void onSuccessful(UploadFileResponse response) {
                                                    // The URL is the file base URL, then the download
                                                    // service path, then the id; for example, fileid abc
                                                    // gives the base followed by
                                                    // FileService/downloadstorefile.do?fileid=abc.
                                                    String imgUrl = EvNetworkConfig.getFileBaseUrl() + "FileService/downloadstorefile.do?fileid=" + response.fileid;
                                                    // 群发图片到公众号微信中
                                                    OtherBusiness.sendImageToOfficialAccount(imgUrl, new EvHttpResponseListener<SopSendMediaResult>() {
                                                        @Override
                                                        public void onSuccessful(SopSendMediaResult response) {
                                                            hideProgressDialog();
                                                            if (response != null) {
                                                                // errorno 0 means the image was sent; any other
                                                                // value shows the server's error text. A null
                                                                // response only hides the progress dialog.
                                                                if (response.getErrorno() == 0) {
                                                                    EvLog.d("群发图片到公众号", response.getResult().getMedia_id());
                                                                    EvToastUtil.showLong(AppNavgationActivity.this, "成功发送给公众号粉丝");
                                                                } else {
                                                                    EvToastUtil.showLong(AppNavgationActivity.this, response.getError());
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String msg, int code) {
                                                            hideProgressDialog();
                                                            EvToastUtil.showLong(AppNavgationActivity.this, msg);
                                                        }

                                                        // Left empty because onSuccessful and onFailure
                                                        // already hide the progress dialog.
                                                        @Override
                                                        public void onCompleted() {

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onFailure(String msg, int code) {
                                                    // An upload failure ends the chain, so the send
                                                    // request is never made.
                                                    hideProgressDialog();
                                                    EvLog.e(TAG, "文件上传失败:" + msg);
                                                    EvToastUtil.showLong(AppNavgationActivity.this, msg);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }
                                            });
                                        }
                                    }
                                })
                                .show();
                        LanveRixDarkModeUtil.configMaterialDialog(dlg, AppNavgationActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(String msg, int code) {
                hideProgressDialog();
                EvToastUtil.showLong(AppNavgationActivity.this, msg);
            }

            @Override
            public void onCompleted() {
                // Hides the progress dialog once more when the count request completes, in
                // addition to the hides in onSuccessful and onFailure.
                hideProgressDialog();
            }
        });
    }

    /**
     * 分享到微信
     * @param sceneType 微信好友: 0; 微信朋友圈:1
     * @param shareParams
     * @param title
     */
    protected void shareToWeChatWithType(int sceneType, Platform.ShareParams shareParams, String title) {
        // The share type selects which analytics event is recorded, with the title as its param
        // property. Image shares log poster events, web pages log link events, mini programs
        // always log the friend poster event whatever the scene, and any other type logs no event.
        int shareType = shareParams.getShareType();
        Properties eventProperties = new Properties();
        eventProperties.put("param", title);

        if (shareType == Platform.SHARE_IMAGE) {
            String eventId = sceneType == 0 ? "event_one_button_poster_share_friend" : "event_one_button_poster_share_circle";
            EvAnalysisUtil.event(this, eventId, eventProperties);
        } else if (shareType == Platform.SHARE_WEBPAGE) {
            String eventId = sceneType == 0 ? "event_link_share_friend" : "event_link_share_circle";
            EvAnalysisUtil.event(this, eventId, eventProperties);
        } else if (shareType == Platform.SHARE_WXMINIPROGRAM) {
            String eventId = "event_one_button_poster_share_friend";
            EvAnalysisUtil.event(this, eventId, eventProperties);
        }

        // 跳转到微信
        Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
        if (sceneType == 1) {
            wxPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
        }

        // A null platform is reported with a toast and nothing is shared.
        if (wxPlatform != null) {
            // A new listener is set on the platform object on every call before share, and it
            // reports success, failure or cancel as a toast.
            wxPlatform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // 分享成功
                    EvToastUtil.showLong(AppNavgationActivity.this, "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    EvToastUtil.showLong(AppNavgationActivity.this, "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    EvToastUtil.showLong(AppNavgationActivity.this, "分享取消");
                }
            });
            // 执行分享
            wxPlatform.share(shareParams);
        } else {
            EvToastUtil.showLong(this, "获取微信参数异常");
        }
    }

    /**
     * 定制权限申请
     */
    protected void requestStrongPermission(final Runnable runnable) {
        // 授权
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    // Storage only: the runnable runs directly inside the grant callback, and a
                    // denial is only logged, with no toast or settings dialog, unlike the
                    // microphone and camera requests below.
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        Log.e(TAG, "用户同意授权");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are not allowed.
                        Log.e(TAG, "用户拒绝授权");
                    }
                })
                .start();
    }

    /**
     * 申请录音权限
     * @param runnable
     */
    protected void requestSoundRecordPermission(final Runnable runnable) {
        // 授权
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE, Permission.Group.MICROPHONE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        // Here the runnable is posted to the UI thread, so it can touch views; the
                        // storage and camera helpers run it directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (runnable != null) {
                                    runnable.run();
                                }
                            }
                        });
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        // Every denial shows a toast; only permissions the user has denied for
                        // good lead to the settings dialog.
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相关功能可能无法使用~", Toast.LENGTH_SHORT).show();

                        // 这些权限被用户总是拒绝。
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 弹窗再次向用户索取权限
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * Camera plus storage, handled like the microphone request except that the runnable runs
     * directly in the grant callback.
     */
    protected void requestCameraPermission(final Runnable runnable) {
        // 授权
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .rationale(new RuntimeRationale())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户同意授权");
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Log.e(TAG, "用户拒绝授权");
                        Toast.makeText(AppNavgationActivity.this, "由于您拒绝授权，相机功能可能无法使用~", Toast.LENGTH_SHORT).show();

                        // 这些权限被用户总是拒绝。
                        if (AndPermission.hasAlwaysDeniedPermission(AppNavgationActivity.this, permissions)) {
                            // 弹窗再次向用户索取权限
                            Log.w(TAG, "!!!弹窗再次向用户索取权限");
                            showSettingDialog(AppNavgationActivity.this, permissions);
                        }
                    }
                })
                .start();
    }

    /**
     * 申请安装权限
     * @param filePath
     * @param fileName
     * @param runnable
     */
    protected void requestInstallPermission(String filePath, String fileName, final Runnable runnable) {
        // Install permission for the file at filePath/fileName; the runnable runs on grant, and a
        // denial does nothing.
        AndPermission.with(this)
                .install()
                .file(new File(filePath, fileName))
                .rationale(new InstallRationale())
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File file) {
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                })
                .onDenied(new Action<File>() {
                    @Override
                    public void onAction(File file) {
                        // The installation is not authorized.
                    }
                })
                .start();
    }

    /**
     * 弹出对话框
     *
     * @param context
     * @param permissions 之前被拒绝的权限
     */
    protected void showSettingDialog(Context context, List<String> permissions) {
        // Permission ids are turned into readable names and appended to the message as the list's
        // string form.
        List<String> permissionNames = Permission.transformText(context, permissions);
        String message = "为了您能够正常使用本软件，请授权以下权限\n" + permissionNames;

        // Outside touches do not close this dialog. The settings button dismisses it and opens the
        // permission settings; the neutral button opens the service protocol page and leaves this
        // dialog open; cancel only dismisses it.
        MaterialDialog dlg = new MaterialDialog.Builder(context)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .content(message)
                .canceledOnTouchOutside(false)
                .positiveText("设置")
                .negativeText("取消")
                .neutralText("用户协议与隐私政策")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        setPermission();
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String title = getString(R.string.service_protocol);
                        Bundle b = new Bundle();
                        b.putString("title", title);
                        b.putString("url", EvNetworkConfig.getServiceProtocolUrl());
                        b.putString("pagetag", "ServiceProtocolPage");
                        startActivity(EvTbsWebActivity.class, b);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        LanveRixDarkModeUtil.configMaterialDialog(dlg, this);
    }

    /**
     * Set permissions.
     */
    private void setPermission() {
        // Opens the app's permission settings; the return comes back to onActivityResult with
        // REQUEST_CODE_SETTING.
        AndPermission.with(this)
                .runtime()
                .setting()
                .start(REQUEST_CODE_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is only logged and nothing is requested again here, so a caller has to
        // ask again to learn the new permission state.
        if (requestCode == REQUEST_CODE_SETTING) {
            Log.w(TAG, "设置返回权限的结果:" + resultCode);
        }
    }
}
