/*
 * Base activity that fixes each page to portrait with no title bar, draws content behind
 * transparent system bars and pads the content view back out, then runs the subclass's
 * EvInitialize hooks in a set order inside onCreate. Two helpers are owned here. A presentation
 * helper receives every toast, progress-dialog and soft-keyboard call. An empty-prompt manager
 * switches the placeholder between content, loading, retry and empty states. Each instance is
 * added to the activity manager and the default EventBus in onCreate and removed from both in
 * onDestroy.
 */
package com.lanverix.commonlib.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.lanverix.commonlib.R;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptListener;
import com.lanverix.commonlib.ui.view.placeholder.EvEmptyPromptManager;
import com.lanverix.commonlib.util.DimenUtil;
import com.lanverix.commonlib.util.EvActivityManager;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.LanveRixStatusBarUtil;
import com.lanverix.commonlib.util.ScreenInfoUtils;

import de.greenrobot.event.EventBus;

/**
 * Implementing the three interfaces means a subclass must supply the four EvInitialize hooks, and
 * callers can drive toasts, dialogs and placeholder states through this one class.
 */
public abstract class EvBaseActivity extends FragmentActivity
		implements EvLoadingStatuChange, EvInitialize, EvPresentionLayer {
	public final String TAG = this.getClass().getSimpleName();

	/**
	 * Created at the end of commonInitialize; every presentation method checks it for null, so
	 * calls made before that point are ignored without error.
	 */
	private EvPresentionLayer mPresentionLayerHelper = null;
	/**
	 * Built once by setupEmptyPromptUI from getPlaceHolder() and null until then, so showLoading,
	 * showRetry, showContent and showEmpty do nothing before onCreate reaches that step.
	 */
	protected EvEmptyPromptManager mEmptyPromptManager = null;

	/**
	 * Every path through commonInitialize leaves this true, because it is set unconditionally
	 * before the version branches.
	 */
	public Boolean isImmersive = false;

	protected String mPageTag = this.getClass().getSimpleName();

	public static boolean hasKitKat() {
		return true;
	}

	public static boolean hasLollipop() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content is attached, because requestWindowFeature fails once the
		// window has content; a subclass therefore sets its layout in findViews or later, not
		// before calling super.onCreate.
		commonInitialize();

		findViews();
		// Runs after findViews so the placeholder can refer to views the subclass has just looked
		// up, and before initData so initData can already call showLoading.
		setupEmptyPromptUI();
		initData();
		setListeners();
		configSkinStyles();

		EvActivityManager.getInstance().addActivity(this);
		// EventBus registration needs at least one subscriber method on the class; the default
		// onEventMainThread at the end of this class supplies one for subclasses that declare
		// none.
		EventBus.getDefault().register(this);

		EvLog.d(TAG, "[" + TAG + "] -> onCreate");
	}

	/**
	 * 隐藏底部的虚拟键
	 *
	 * @param activity
	 */
	protected static void hideBottomUIMenu(Activity activity) {
		// used for android 4.4 and upper
		View _decorView = activity.getWindow().getDecorView();
		// IMMERSIVE_STICKY lets the user swipe the bars back in for a moment, after which they
		// hide again without these flags being set a second time.
		_decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * 设置状态栏和底部虚拟键相关
	 */
	private void commonInitialize() {
		// requestWindowFeature(..) must be called before adding content to
		// window
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.isImmersive = true;

		LanveRixStatusBarUtil.setRootViewFitsSystemWindows(this, true);
		LanveRixStatusBarUtil.setTranslucentStatus(this);
		if (hasKitKat() && !hasLollipop()) {
			this.isImmersive = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		} else if (hasLollipop()) {
			// Content is laid out under both the status bar and the navigation bar, and the status
			// bar is made transparent; the padding applied by configEdgeInsets keeps views from
			// sitting beneath the navigation bar.
			final Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			this.isImmersive = true;
		}

		// ************** config navigationBar color ******************
		getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.transparent));

		// Called with false, so by default only the bottom edge of the content view is padded; a
		// subclass with its own title view can call it again with true.
		configEdgeInsets(false);

		// init
		if (mPresentionLayerHelper == null) {
			mPresentionLayerHelper = new EvPresentionLayerHelper(this);
		}
	}

	/**
	 * config app edgeinsets
	 * 
	 * @param hasTitleView
	 *            是否有是标题栏
	 */
	protected void configEdgeInsets(boolean hasTitleView) {
		// With a title view the content gets top padding equal to the status-bar height and right
		// padding equal to the navigation-bar value, with no bottom padding; otherwise only the
		// bottom is padded by that value. setPadding replaces the old padding rather than adding
		// to it, so the last call wins.
		if (hasTitleView) {
			getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0,
					ScreenInfoUtils.getStatusBarHeight(this), DimenUtil.getNavigationBarHeightIfRoom(this), 0);
		} else {
			getWindow().getDecorView().findViewById(android.R.id.content).setPadding(0, 0, 0,
					DimenUtil.getNavigationBarHeightIfRoom(this));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 1. 定义重试button对应的ID button必须声明ID,不然测试的时候抛异常 2. 重写onRetryButtonClick 方法
	 */
	private void setupEmptyPromptUI() {
		// An override of getPlaceHolder that returns null aborts onCreate here; the method is
		// called again below, so it should return the same object each time.
		if (getPlaceHolder() == null) {
			throw new IllegalArgumentException("重载getPlaceHolder，返回你需要实现空提示的根对象");
		}
		if (mEmptyPromptManager == null) {
			// The manager hands its retry view to this listener; only a Button with id
			// empty_btn_retry inside that view is wired to onRetryButtonClick, and a view without
			// one is left with no click listener.
			mEmptyPromptManager = EvEmptyPromptManager.generate(getPlaceHolder(), new EvEmptyPromptListener() {

				@Override
				public void setRetryEvent(View retryView) {
					Button retryButton = retryView.findViewById(R.id.empty_btn_retry);
					if (retryButton != null) {
						retryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EvBaseActivity.this.onRetryButtonClick();
							}
						});
					}
				}
			});
		}
		// 初始化状态显示内容
		mEmptyPromptManager.showContent();
	}

	/**
	 * retry button捕获的点击事件
	 */
	public void onRetryButtonClick() {
		// The default switches the placeholder to loading; an override that does not call super
		// skips that switch.
		EvLog.i(TAG, "重载onRetryButtonClick实现自定义业务逻辑");

		if (mEmptyPromptManager != null) {
			mEmptyPromptManager.showLoading();
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first; if it or either unregister call throws, the exception is
		// logged and the later steps in the try are skipped, but the closing log line still runs.
		try {
			super.onDestroy();
			EvActivityManager.getInstance().removeActivity(this);
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			EvLog.d(TAG, e.getLocalizedMessage());
		}
		EvLog.d(TAG, "[" + TAG + "] -> onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Any open progress dialog is dismissed when the page leaves the foreground, so it is not
		// left showing over the next screen.
		hideProgressDialog();
	}

	@Override
	public void showToast(String msg) {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.showToast(msg);
		}
	}

	@Override
	public void showProgressDialog() {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.showProgressDialog();
		}
	}

	@Override
	public void showProgressDialog(String msg) {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.showProgressDialog(msg);
		}
	}

	@Override
	public void hideProgressDialog() {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.hideProgressDialog();
		}
	}

	@Override
	public void showSoftKeyboard(View v) {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.showSoftKeyboard(v);
		}
	}

	@Override
	public void hideSoftKeyboard() {
		if (mPresentionLayerHelper != null) {
			mPresentionLayerHelper.hideSoftKeyboard();
		}
	}

	@Override
	public void showLoading() {
		if (mEmptyPromptManager != null) {
			mEmptyPromptManager.showLoading();
		}
	}

	@Override
	public void showRetry() {
		if (mEmptyPromptManager != null) {
			mEmptyPromptManager.showRetry();
		}
	}

	@Override
	public void showContent() {
		if (mEmptyPromptManager != null) {
			mEmptyPromptManager.showContent();
		}
	}

	@Override
	public void showEmpty() {
		if (mEmptyPromptManager != null) {
			mEmptyPromptManager.showEmpty();
		}
	}

	/**
	 * Convenience method for launching a android newly activity.
	 */
	public void startActivity(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		// A null bundle just means the Intent carries no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 *
	 * 启动activity
	 *
	 * @param activityClass
	 * @param requestCode
	 * @param bundle
	 */
	public void openActivityForResult(Class<?> activityClass, int requestCode, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/**
	 *
	 * 设置Activity result
	 *
	 * @param bundle
	 * @param isFinish
	 *            是否执行finsh函数
	 */
	public void setResultOk(Bundle bundle, boolean isFinish) {
		// An Intent is always passed back, empty when bundle is null, so the caller receives
		// RESULT_OK with non-null data.
		Intent it = new Intent();
		if (bundle != null) {
			it.putExtras(bundle);
		}
		this.setResult(RESULT_OK, it);
		if (isFinish) {
			this.finish();
		}

	}

	/**
	 * Convenience method for casting. This method simply casts the return value
	 * from findViewById to the type of the supplied variable. It will throw
	 * ClassCastExceptions if these objects are different. <br>
	 * <b>Example usage:</b>
	 *
	 * <pre>
	 * {@code
	 * class MyActivity extends Activity {
	 *     String text;
	 *     public void onCreate(Bundle savedInstanceState) {
	 *         text = getView(R.id.sometextview).getText().toString();
	 *     }
	 * }
	 * }
	 * </pre>
	 *
	 * @param id
	 *            the id of the view to get
	 * @return an View of the concrete view type
	 */
	@SuppressWarnings("unchecked")
	public final <E extends View> E getView(int id) {
		try {
			return (E) findViewById(id);
		} catch (ClassCastException ex) {
			Log.e(TAG, "Could not cast View to concrete class.", ex);
			throw ex;
		}
	}

	/**
	 * 空提示UI区域，默认是Activity的根contentview，可以自定义根对象
	 */
	public Object getPlaceHolder() {
		// By default the activity itself is handed to EvEmptyPromptManager.generate as the
		// placeholder root.
		return this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Only logs the new orientation; no layout is rebuilt here, and commonInitialize has
			// already requested portrait.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 切换为横屏
				EvLog.v(TAG, "onConfigurationChanged_ORIENTATION_LANDSCAPE 水平");
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 切换为竖屏
				EvLog.v(TAG, "onConfigurationChanged_ORIENTATION_PORTRAIT 垂直");
			}
		} catch (Exception ex) {

		}
	}

	// default
	public void onEventMainThread(EvEvent event) {

	}
}
