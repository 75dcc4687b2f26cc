/*
 * Runs the feedback screen: the user types a message, attaches photos from a grid and submits,
 * while quick-menu buttons open help pages instead. findViews seeds lstPhoto with an optional
 * snapshot path and a trailing empty entry that the grid shows as the add tile; the picker
 * callback and the delete listener keep lstPhoto and lstMedia in step. submitFeedBackAction
 * uploads each non-empty path through OtherBusiness.uploadFile and collects the returned file
 * URLs. When the completion count matches the photo count, it posts message 9999 to mHandler,
 * whose handleMessage calls submitFeedBack to send the text and the comma-joined URLs. With no
 * photos the message is posted at once.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.adapter.FeedBackPhotoAdapter;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.business.OtherBusiness;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.cynonex.kmanager.util.GlideEngine;
import com.cynonex.kmanager.view.GridSpacingItemDecoration;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvCommonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.byteam.superadapter.OnItemClickListener;

import skin.support.content.res.SkinCompatResources;

/**
 * 反馈界面
 */
public class FeedBackActivity extends AppNavigationActivity implements View.OnClickListener {

    /**
     * Maps a view tag string to a help page URL; filled in initData and looked up in onClick for
     * tagged quick-menu buttons.
     */
    private Map<String, String> quickMenu = new HashMap<String, String>();
    /**
     * Path passed in the "snap" extra, or null when absent; if non-empty it becomes the first grid
     * entry.
     */
    private String shotSnapFile = null;

    /**
     * Current picker selection, handed back through setSelectedData so the picker reopens with the
     * same items checked; it holds no entry for the snapshot path.
     */
    private List<LocalMedia> lstMedia = new ArrayList<>();
    /**
     * Paths shown in the grid; findViews and the picker callback both end it with an empty string
     * for the add tile, so the real photo count is size minus one.
     */
    private ArrayList<String> lstPhoto = new ArrayList<>();
    /**
     * Download URLs, one appended each time an upload succeeds; submitFeedBack compares its size
     * with the photo count before sending.
     */
    private ArrayList<String> lstUploadResult = new ArrayList<>();

    private EditText edtContent;
    private TextView tvContentLength;
    private Button btnSubmit;
    private FeedBackPhotoAdapter adapter;
    private RecyclerView cvSelected;
    /**
     * Uploads that have reached onCompleted in the current submit, whether they succeeded or
     * failed; reset at the start of each submit.
     */
    private int completedUploadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The extra is read before super.onCreate so the field already holds it when findViews
        // builds the photo list from it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String snapFile = bundle.getString("snap");
            if (snapFile != null) {
                shotSnapFile = snapFile;
            }
        }

        super.onCreate(savedInstanceState);
        // Records an analytics event each time the screen is created.
        EvAnalysisUtil.event(this, "event_mine_feedback", null);
    }

    @Override
    public void findViews() {
        super.findViews();
        // The content layout must be set before the getView lookups below can find their views.
        this.setCustomerContentLayout(R.layout.activity_feedback);
        vTopContainer = getView(R.id.top_container);
        tvQuestionTitle = getView(R.id.tv_question_tt);
        tvTutorialTitle = getView(R.id.tv_tutorial_tt);
        llQContainer = getView(R.id.ll_q_container);
        llTContainer = getView(R.id.ll_t_container);

        vFeedbackContainer = getView(R.id.feedback_container);
        tvFeedbackPreBar = getView(R.id.tv_feedback_pre_bar);
        tvFeedbackTitle = getView(R.id.tv_feedback_tt);
        vPicContainer = getView(R.id.pic_container);
        tvUploadPreBar = getView(R.id.tv_upload_pre_bar);
        tvUploadTitle = getView(R.id.tv_upload_tt);

        ivQuestion = getView(R.id.iv_question);
        ivTutorial = getView(R.id.iv_tutorial);
        ivArrowOne = getView(R.id.iv_arr_left_1);
        ivArrowTwo = getView(R.id.iv_arr_left_2);
        edtContent = getView(R.id.feedback_edt_content);
        tvContentLength = getView(R.id.feedback_tv_length);
        btnSubmit = getView(R.id.feedback_btn_submit);

        //本地图片显示
        cvSelected = getView(R.id.cv_photo);

        //判断是否传入了缩略图文件，有则优先添加进入
        if (shotSnapFile != null && shotSnapFile.length() > 0) {
            lstPhoto.add(shotSnapFile);
        }
        // Placeholder for the add tile; it must stay last because the click listener treats the
        // last position as "add".
        lstPhoto.add("");

        adapter = new FeedBackPhotoAdapter(FeedBackActivity.this, lstPhoto, R.layout.cell_feedback_photo_item);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int viewType, int position) {
                // Only the last position, the placeholder, opens the picker; taps on real photos
                // do nothing here.
                if (position == (lstPhoto.size() - 1)) {
                    //点击添加
                    // open multiple mode
                    PictureSelector.create(FeedBackActivity.this)
                            .openGallery(SelectMimeType.ofImage())
                            .isDisplayCamera(true)
                            .setMaxSelectNum(3)
                            .setSelectedData(lstMedia)
                            .setImageEngine(GlideEngine.createGlideEngine())
                            .forResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {

                                    // The picker result replaces the whole selection; a null
                                    // result is treated as an empty one.
                                    lstMedia = result;
                                    if (lstMedia == null) {
                                        lstMedia = new ArrayList<>();
                                    }

                                    // The list is rebuilt only from the picker result, so a
                                    // snapshot path that was first in the list is not carried
                                    // over.
                                    lstPhoto.clear();

                                    for (LocalMedia media : lstMedia) {
                                        // Stores the real file path, since submitFeedBackAction
                                        // later wraps each entry in a File for upload.
                                        lstPhoto.add(media.getRealPath());
                                    }
                                    // Re-appends the add tile after the picked photos, e.g. two
                                    // picks give two paths plus one empty entry.
                                    lstPhoto.add("");
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onCancel() {
                                    // 取消
                                }
                            });

                }
            }
        });
        adapter.setOnDeleteListener(new FeedBackPhotoAdapter.OnDeleteListener() {
            @Override
            public void onDeleteButtonClick(int position) {
                EvLog.w("FeedBackPhotoAdapter", "点击:" + position);
                // Position indexes lstPhoto; lstMedia loses the same index only while that index
                // is in range, e.g. with two picked photos deleting position 1 removes the second
                // entry from both lists.
                lstPhoto.remove(position);
                // 传入的缩略图没有对应的LocalMedia
                if (position < lstMedia.size()) {
                    lstMedia.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Four cells per row, spaced 5 dp apart by the decoration below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        cvSelected.setLayoutManager(gridLayoutManager);

        int spacing = ScreenUtils.dip2px(this, 5);
        cvSelected.addItemDecoration(new GridSpacingItemDecoration(4, spacing, false));

        cvSelected.setAdapter(adapter);
    }

    @Override
    public void initData() {
        super.initData();
        setNavgationTitle(getString(R.string.feed_back));
        setDefaultBack();

        // Clearing first leaves exactly these six tags in the map each time initData runs.
        quickMenu.clear();
        quickMenu.put("101", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/wenti");
        quickMenu.put("102", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/two");
        quickMenu.put("103", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/wenti77");
        quickMenu.put("201", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/sansong");
        quickMenu.put("202", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/zhufu");
        quickMenu.put("203", "http://open-doc.vendor.example/read/%E5%95%86%E6%88%B7%E9%80%9A/zhanghaokaitong");
    }

    @Override
    public void setListeners() {
        super.setListeners();
        // All eight quick-menu buttons share this activity's onClick, which tells them apart by id
        // or tag.
        getView(R.id.fb_btn_q0).setOnClickListener(this);
        getView(R.id.fb_btn_t0).setOnClickListener(this);
        getView(R.id.fb_btn_q1).setOnClickListener(this);
        getView(R.id.fb_btn_q2).setOnClickListener(this);
        getView(R.id.fb_btn_q3).setOnClickListener(this);

        getView(R.id.fb_btn_t1).setOnClickListener(this);
        getView(R.id.fb_btn_t2).setOnClickListener(this);
        getView(R.id.fb_btn_t3).setOnClickListener(this);

        edtContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            //在输入文字改变前调用，参数：s为改变前的字符序列，start,count为即将增加或者替换的文字的起始位置及长度，after为即将新增的文字长度
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            //在输入文字改变中调用，参数：start,before为即将或已经被替换的字符串的起始位置和长度，count为新增字符串的长度即需要的内存长度
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                // Remaining count is 100 minus the current length, e.g. 30 characters show
                // "70/100"; nothing here caps input, so longer text shows a negative number.
                int number = 100 - temp.toString().length();
                tvContentLength.setText(number + "/100");
            }

            //在输入文字改变后调用，参数：s为改变后的内容
            @Override
            public void afterTextChanged(Editable s) {
                editStart = edtContent.getSelectionStart();
                editEnd = edtContent.getSelectionEnd();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String contentString = edtContent.getText().toString();
                // Empty text shows a toast and stops before any upload or progress dialog starts.
                if (!EvCommonUtil.isNotNullOrZeroLenght(contentString)) {
                    EvToastUtil.showLong(FeedBackActivity.this, "请填写您的意见");
                    return;
                }
                //提交反馈信息
                submitFeedBackAction();

            }
        });
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();
        // Colours and drawables come from SkinCompatResources so they follow the active skin; this
        // method sets every themed view's look.
        vContent.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_base));
        vTopContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        tvQuestionTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        tvTutorialTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        ivQuestion.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_question));
        ivTutorial.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_tutorial));
        ivArrowOne.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_arrow));
        ivArrowTwo.setImageDrawable(SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_arrow));

        // Each TextView in the question container gets the small arrow, while the tutorial
        // container below gets the regular arrow.
        for (int i = 0; i < llQContainer.getChildCount(); i++) {
            View view = llQContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView txtSet = (TextView) view;
                txtSet.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
                Drawable iconDrawable = SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_arrow_small);
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first or the icon would not appear.
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                txtSet.setCompoundDrawables(null, null, iconDrawable, null);
            }
        }
        for (int i = 0; i < llTContainer.getChildCount(); i++) {
            View view = llTContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView txtSet = (TextView) view;
                txtSet.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
                Drawable iconDrawable = SkinCompatResources.getDrawable(this, R.mipmap.ic_feedback_arrow);
                iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
                txtSet.setCompoundDrawables(null, null, iconDrawable, null);
            }
        }

        vFeedbackContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        tvFeedbackPreBar.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_pre_bar));
        tvFeedbackTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));

        edtContent.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_msg_title));
        edtContent.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_home_confirm));

        vPicContainer.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
        tvUploadPreBar.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_pre_bar));
        tvUploadTitle.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
        cvSelected.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));

        btnSubmit.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_common_btn_submit));
        btnSubmit.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_btn));
    }

    /**
     * Assigned in findViews and styled in configSkinStyles.
     */
    View vTopContainer, vFeedbackContainer, tvFeedbackPreBar, tvUploadPreBar, vPicContainer;
    TextView tvQuestionTitle, tvTutorialTitle, tvFeedbackTitle, tvUploadTitle;
    ImageView ivQuestion, ivTutorial, ivArrowOne, ivArrowTwo;
    LinearLayout llQContainer, llTContainer;

    @Override
    public void onClick(View v) {
        EvLog.e(TAG, "点击快捷菜单");

        //使用教程
        if (v.getId() == R.id.fb_btn_t0) {
            // The tutorial and common-issue buttons are matched by id first and open their own
            // activities, so they never reach the tag lookup.
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.tutorial));
            bundle.putString("url", EvNetworkConfig.getUserTutorialUrl());
            startActivity(TutorialController.class, bundle);//使用教程
            return;
        }

        //常见问题
        if (v.getId() == R.id.fb_btn_q0) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.issue));
            bundle.putString("url", EvNetworkConfig.getIssueUrl());
            startActivity(IssueController.class, bundle);
            return;
        }

        //其他跳转到H5
        String tag = (String) v.getTag();
        // Other buttons are routed by their tag; a view without a tag does nothing.
        if (tag != null) {
            String url = quickMenu.get(tag);
            // A tag with no URL in quickMenu is ignored.
            if (EvStringUtil.isEmpty(url)) {
                return;
            }

            // The clicked button's own label becomes the web page title.
            String title = ((TextView) v).getText().toString();

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            // Extra "pagetag" value passed along to EvTbsWebActivity with the title and URL.
            bundle.putString("pagetag", "QuickMenuPage");
            startActivity(EvTbsWebActivity.class, bundle);
            return;
        }

    }


    /**
     * 提交反馈信息
     */
    private void submitFeedBackAction() {
        // The dialog stays up until submitFeedBack hides it on the upload-failure path or when the
        // feedback request completes.
        showProgressDialog("正在提交...");
        // More than one entry means at least one real photo besides the add tile.
        if (lstPhoto.size() > 1) {
            // Both are reset so a repeated submit counts and collects only its own uploads.
            completedUploadCount = 0;
            lstUploadResult.clear();
            for (String item : lstPhoto) {
                // The empty placeholder is skipped, e.g. three photos plus the tile start three
                // uploads.
                if (item != null && !item.trim().isEmpty()) {
                    OtherBusiness.uploadFile(new File(item), new EvHttpResponseListener<UploadFileResponse>() {
                        @Override
                        public void onSuccessful(UploadFileResponse response) {
                            // Builds the download URL from the configured base URL and the file id
                            // the server returned.
                            String fileUrl = EvNetworkConfig.getFileBaseUrl() + "FileService/downloadstorefile.do?fileid=" + response.fileid;
                            EvLog.e(TAG, "文件上传成功:" + fileUrl);
                            lstUploadResult.add(fileUrl);
                        }

                        @Override
                        public void onFailure(String message, int statusCode) {
                            EvLog.e(TAG, "文件上传失败:" + message);
                        }

                        @Override
                        public void onCompleted() {
                            EvLog.e(TAG, "文件上传结束");
                            completedUploadCount++;
                            // completedUploadCount counts uploads that reached onCompleted. When it equals the
                            // real photo count (size minus the placeholder), message 9999 starts
                            // the final submit. With 3 photos that happens on the third
                            // completion.
                            if (completedUploadCount == (lstPhoto.size() - 1)) {
                                //表示图片都上传完成
                                mHandler.sendEmptyMessage(9999);
                            }
                        }
                    });
                }
            }
        } else {
            //直接提交反馈信息
            mHandler.sendEmptyMessage(9999);
        }

    }

    private void submitFeedBack() {
        // Any failed upload leaves fewer URLs than photos, e.g. two successes out of three show a
        // toast, hide the dialog and send nothing.
        if (lstPhoto.size() > 1 && (lstUploadResult.size() != lstPhoto.size() - 1)) {
            EvToastUtil.showLong(FeedBackActivity.this, "图片上传失败,请稍后再试~");
            hideProgressDialog();
            return;
        }

        String accessToken = AppShareDataManager.getInstance().mAccessToken;
        // Concatenation with an empty string turns the uid into a String for the request.
        String uid = "" + AppShareDataManager.getInstance().mCurrentUser.getUid();
        String edtString = edtContent.getText().toString();

        // Joins the uploaded URLs with commas; with no photos the list is empty.
        String pics = EvStringUtil.listToStringSlipStr(lstUploadResult, ",");
        EvLog.e(TAG, "上传的图片:" + pics);

        OtherBusiness.submitFeedBack(accessToken, uid, edtString, pics, new EvHttpResponseListener<Object>() {
            @Override
            public void onSuccessful(Object response) {
                EvToastUtil.showLong(FeedBackActivity.this, "感谢您的反馈!");
                // Closes the screen only after the server accepts the feedback; on failure the
                // user stays to retry.
                finish();
            }

            @Override
            public void onFailure(String message, int statusCode) {
                EvToastUtil.showLong(FeedBackActivity.this, message);
            }

            @Override
            public void onCompleted() {
                // Hides the progress dialog whether the request succeeded or failed.
                hideProgressDialog();
            }
        });

    }

    /**
     * Created without an explicit Looper, so it delivers messages on the thread that builds the
     * activity; upload callbacks post 9999 here to run submitFeedBack there.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message message) {

            // Only what == 9999 triggers the submit; every message also goes on to the superclass
            // handler.
            if (message.what == 9999) {
                //提交反馈信息
                submitFeedBack();
            }

            super.handleMessage(message);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the request and result codes; the picker returns its result through its own
        // callback instead.
        EvLog.i(TAG, "!!!!!!!onActivityResult结果:" + requestCode + "-" + resultCode);
    }

}
