/*
 * Shows one article in the web view and lays a bottom toolbar (like, share, comment list, write
 * comment) and a comment overlay over its container. The article arrives as JSON in the "article"
 * extra. Once the page finishes loading, the server copy replaces it and the like state, toolbar
 * and badge are refreshed from it. Reading, liking, sharing, commenting and time on page are
 * reported through FindBusiness and EvAnalysisUtil. The flags isSubmitUserZan and
 * isLoadingArticleInfo stop overlapping like and load requests.
 */
package com.cynonex.kmanager.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.api.ArticleDetailResponse;
import com.cynonex.kmanager.api.ArticleZanResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.base.AppNavigationActivity;
import com.cynonex.kmanager.bean.Article;
import com.cynonex.kmanager.business.FindBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.Properties;

import q.rorbin.badgeview.QBadgeView;

import skin.support.content.res.SkinCompatResources;

/**
 * 发现文章页面
 */

public class FindDetailController extends EvTbsWebActivity {
    /**
     * Time in milliseconds when the article was opened; onDestroy subtracts it from the leave
     * time, e.g. 61000 - 1000 reports 60000.
     */
    private long enterTime;
    /**
     * Toolbar view built in findViews; it stays null when vWebviewContiner is null, and
     * configSkinStyles and showToolBarContainer skip their work in that case.
     */
    private View commentView;            //留言工具框
    /**
     * Full-size overlay holding the comment input; tapping any part of it outside its children
     * hides it and the keyboard.
     */
    private View bgPostCommentView;      //背景View
    private View postCommentView;        //输入框
    private Button btnZan;
    private Button btnShare;
    private Button btnCommentList;      //评论列表
    private Button btnComment;          //添加评论
    private Button btnPostComment;      //提交评论
    private EditText tfComment;         //评论输入框
    private QBadgeView vBadge;

    private Article mArticle; //对象
    /**
     * Like state shown by btnZan; it comes from isHaveZan on load and from the like response, and
     * both refreshZanButton and configSkinStyles pick the icon from it.
     */
    private boolean isUserZan;          //是否已经点赞
    /**
     * True while a like request is in flight, so further taps on btnZan are ignored until
     * onSuccessful or onFailure clears it.
     */
    private boolean isSubmitUserZan;    //正在提交点赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The article is parsed before super.onCreate is called. An extra that is missing or fails
        // to parse leaves mArticle null, and then the read report, like, share, comment list and
        // load steps all do nothing.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String articleJson = bundle.getString("article");
            EvLog.e(TAG,articleJson);
            Article article = EvGsonUtil.toType(articleJson, Article.class);
            if(article != null) {
                mArticle = article;
            }
        }
        enterTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mArticle != null) {
            long leaveTime = System.currentTimeMillis();
            long time = leaveTime - enterTime;
            Properties properties = new Properties();
            properties.put("id", mArticle.getId());
            properties.put("time", time);
            EvAnalysisUtil.event(FindDetailController.this, "event_find_leavedetail", properties);
        }
        super.onDestroy();
    }

    /**
     * A comment-list return event re-fetches the article, so the badge count and like state pick
     * up changes made on that screen.
     */
    public void onEventMainThread(AppEvent event) {
        switch (event.eventType) {
            case AppEvent.EVENT_COMMENT_LIST_BACK:
                loadArticle();
                break;
        }
    }

    @Override
    public void configSkinStyles() {
        super.configSkinStyles();

        //设置动态皮肤样式
        if (commentView != null) {
            commentView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            postCommentView.setBackgroundColor(SkinCompatResources.getColor(this, R.color.dm_bg_first));
            btnComment.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_article_comment_btn));
            Drawable drawableLeft = SkinCompatResources.getDrawable(this, R.mipmap.ic_article_write);
            btnComment.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

            tfComment.setBackground(SkinCompatResources.getDrawable(this, R.drawable.bg_article_comment));

            btnComment.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
            tfComment.setTextColor(SkinCompatResources.getColor(this, R.color.dm_txt_first));
            btnPostComment.setTextColor(SkinCompatResources.getColor(this, R.color.dm_bg_blue_gold));

            // Same icon choice as refreshZanButton: the liked icon comes from the skin, the
            // unliked one straight from app resources.
            if (isUserZan) {
                btnZan.setBackground(SkinCompatResources.getDrawable(this, R.mipmap.ic_article_praise_h));
            } else {
                btnZan.setBackground(getResources().getDrawable(R.mipmap.ic_article_praise_n));
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        //底部工具条
        if (vWebviewContiner != null) {
            // The toolbar is a 48dp strip pinned to the bottom of the container and stays
            // invisible until showToolBarContainer runs after a successful load.
            commentView = LayoutInflater.from(this).inflate(R.layout.layout_article_tool_bar, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(this, 48), Gravity.BOTTOM);
            params.bottomMargin = ScreenUtils.dip2px(this, 0);
            params.rightMargin = ScreenUtils.dip2px(this, 0);
            params.leftMargin = ScreenUtils.dip2px(this, 0);
            commentView.setLayoutParams(params);
            commentView.setVisibility(View.INVISIBLE);
            vWebviewContiner.addView(commentView);

            btnZan = commentView.findViewById(R.id.btn_zan);
            btnShare = commentView.findViewById(R.id.btn_share);
            btnCommentList = commentView.findViewById(R.id.btn_comment_list);
            View vCommentListWrap = commentView.findViewById(R.id.btn_comment_list_wrap);
            btnComment = commentView.findViewById(R.id.btn_comment);

            if(vCommentListWrap != null) {
                vBadge = new QBadgeView(this);
                // The badge is bound to the wrapper around the comment-list button. It starts with
                // number -1 and GONE, and updateBadge later shows it with a count.
                vBadge.bindTarget(vCommentListWrap).setBadgeNumber(-1);
                vBadge.setGravityOffset(0, 0, true);
                vBadge.setShowShadow(false);
                vBadge.setBadgeGravity(Gravity.END | Gravity.TOP);
                vBadge.setVisibility(View.GONE);
            }
        }

        //底部背景评论条
        if (vWebviewContiner != null) {
            // The overlay is added after the toolbar, so the FrameLayout draws it on top and it
            // covers the toolbar while the comment input is open.
            bgPostCommentView = LayoutInflater.from(this).inflate(R.layout.layout_article_post_comment, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
            params.bottomMargin = ScreenUtils.dip2px(this, 0);
            bgPostCommentView.setLayoutParams(params);
            bgPostCommentView.setVisibility(View.INVISIBLE);
            vWebviewContiner.addView(bgPostCommentView);
            postCommentView = bgPostCommentView.findViewById(R.id.tv_bg_post_comment);
        }

        //评论内容
        if (vWebviewContiner != null) {
            // These lookups use bgPostCommentView, which the block above creates under the same
            // condition.
            btnPostComment = bgPostCommentView.findViewById(R.id.btn_post);
            tfComment = bgPostCommentView.findViewById(R.id.tv_comment);
        }
    }

    @Override
    public void initData() {
        super.initData();
        //上报阅读数据
        if (mArticle != null) {
            EvLog.e(TAG, "阅读文章:" + mArticle.getId());
            // Reports that the article was read; all three callbacks are empty, so the outcome has
            // no effect on the screen.
            FindBusiness.readArticle("" + mArticle.getId(), new EvHttpResponseListener<EvBaseResponse>() {
                @Override
                public void onSuccessful(EvBaseResponse response) {

                }

                @Override
                public void onFailure(String errorInfo, int status) {

                }

                @Override
                public void onCompleted() {

                }
            });
        } else {
            EvLog.e(TAG, "未获取到文章");
        }
    }

    @Override
    public void setListeners() {
        super.setListeners();

        btnZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mArticle != null && !isSubmitUserZan) {
                    isSubmitUserZan = true;
                    // The current isUserZan is sent with the id. If the response data is "-1" the
                    // state becomes unliked, if "-2" it becomes liked, if null it flips, and any
                    // other value leaves it unchanged. Failure only releases the guard.
                    FindBusiness.userZan("" + mArticle.getId(), isUserZan, new EvHttpResponseListener<ArticleZanResponse>() {
                        @Override
                        public void onSuccessful(ArticleZanResponse response) {
                            if (response.getData() != null) {
                                if (response.getData().equalsIgnoreCase("-1")) {
                                    isUserZan = false;
                                } else if (response.getData().equalsIgnoreCase("-2")) {       //已经赞过这篇文章
                                    isUserZan = true;
                                }
                            } else {
                                isUserZan = !isUserZan;
                            }
                            refreshZanButton();
                            isSubmitUserZan = false;
                        }

                        @Override
                        public void onFailure(String errorInfo, int status) {
                            isSubmitUserZan = false;
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mArticle == null) return;
                //如果有H5 地址，分享H5 地址，如果没有H5地址分享 视频地址
                boolean isVideo = !(mArticle.getContentUrl() != null && mArticle.getContentUrl().length() > 0);
                String shareUrl = isVideo ? mArticle.getVideoUrl() : mArticle.getContentUrl();
                //封面url
                String thumbUrl = null;
                if(mArticle.getImageUrl() != null) {
                    // The cover is the first comma-separated entry of imageUrl, kept only if it is
                    // non-empty and does not end with "fileid=".
                    String[] temps = mArticle.getImageUrl().split(",");
                    if(temps.length > 0) {
                        String temp = temps[0];
                        if(temp != null && temp.length() > 0 && !temp.endsWith("fileid=")) {
                            thumbUrl = temps[0];
                        }
                    }
                }

                if(thumbUrl == null && mArticle.getVideoUrl() != null) {
                    // With no usable cover, the video url up to its first "?" gets a frame suffix
                    // with getVideoOffset, e.g. "v.mp4?t=1" gives "v.mp4?vframe/jpg/offset/" plus
                    // the offset.
                    String[] temps = mArticle.getVideoUrl().split("[?]");
                    //没有封面时取视频指定位置的帧作为封面
                    if(temps.length > 0) {
                        thumbUrl = temps[0] + "?vframe/jpg/offset/" + mArticle.getVideoOffset();
                    }else{
                        thumbUrl = mArticle.getVideoUrl() + "?vframe/jpg/offset/" + mArticle.getVideoOffset();
                    }

                }
                EvLog.d("btnShare", shareUrl + thumbUrl);
                // No share dialog opens when both content and video urls are empty.
                if(shareUrl == null || shareUrl.length() == 0) return;
                //如果有H5 地址，分享H5 地址，如果没有H5地址，分享 视频地址
                showH5ToWechat(shareUrl, thumbUrl, mArticle.getTitle(), mArticle.getDescription(), isVideo, new AppNavigationActivity.OnShareToWechatListener() {
                    @Override
                    public void onClickShare(int isWechatMoment) {
                        //上报分享数据
                        Properties properties = new Properties();
                        properties.put("param", mArticle.getId());
                        EvAnalysisUtil.event(FindDetailController.this, "event_find_share", properties);
                        FindBusiness.shareArticle(""+mArticle.getId(), new EvHttpResponseListener<EvBaseResponse>() {
                            @Override
                            public void onSuccessful(EvBaseResponse response) {

                            }

                            @Override
                            public void onFailure(String errorInfo, int status) {

                            }

                            @Override
                            public void onCompleted() {

                            }
                        });
                    }
                });
            }
        });

        //评论列表
        btnCommentList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mArticle != null) {
                    // The comment list is a web page whose url is built from the article id and
                    // passed to CommentListActivity as "url".
                    String url = EvNetworkConfig.getArticleCommentUrl(mArticle.getId());

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    startActivity(CommentListActivity.class, bundle);
                }
            }
        });

        //添加评论
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the overlay and focuses the input before asking for the soft keyboard,
                // since showSoftInput works on the focused view.
                bgPostCommentView.setVisibility(View.VISIBLE);
                tfComment.setFocusable(true);
                tfComment.setFocusableInTouchMode(true);
                tfComment.requestFocus();

                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(tfComment, 0);

            }
        });
        bgPostCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgPostCommentView.setVisibility(View.INVISIBLE);
                tfComment.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tfComment.getWindowToken(), 0);
            }
        });

        btnPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only space characters are stripped before the emptiness check, so "   " is
                // rejected with a toast and the request is skipped.
                if(tfComment.getText().toString().replaceAll(" ", "").isEmpty()) {
                    EvToastUtil.showLong(FindDetailController.this, "请输入评论");
                }else {
                    showProgressDialog();
                    // A progress dialog covers the request. On success the overlay closes, the
                    // text is cleared and the keyboard hidden, and the toast says the comment
                    // becomes public once selected. On failure the dialog closes, the server's
                    // error is shown and the typed text is kept.
                    FindBusiness.postArticleComment(tfComment.getText().toString(), ""+mArticle.getId(), new EvHttpResponseListener<EvBaseResponse>() {
                        @Override
                        public void onSuccessful(EvBaseResponse response) {
                            hideProgressDialog();
                            bgPostCommentView.setVisibility(View.INVISIBLE);
                            tfComment.clearFocus();
                            tfComment.setText("");
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(tfComment.getWindowToken(), 0);
                            EvToastUtil.showLong(FindDetailController.this, "评论被精选后公开");
                        }

                        @Override
                        public void onFailure(String errorInfo, int status) {
                            hideProgressDialog();
                            EvToastUtil.showLong(FindDetailController.this, errorInfo);
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
                }
            }
        });


        // The input shows a single line, and a hardware Enter key event is consumed so it adds no
        // line break. IME actions that come without a key event return false and get default
        // handling.
        tfComment.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        tfComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });

    }


    /**
     * 显示Badge
     *
     * @param commentCount 未读评论数
     */
    private void updateBadge(int commentCount) {
        // A count shows only when it is positive and the toolbar is visible. Otherwise the badge
        // is reset to -1 and hidden, e.g. a count of 0 hides it.
        if(commentCount > 0 && (commentView.getVisibility() == View.VISIBLE)) {
            if(vBadge != null) {
                vBadge.setBadgeNumber(commentCount);
                vBadge.setVisibility(View.VISIBLE);
            }
        }else{
            if(vBadge != null) {
                vBadge.setBadgeNumber(-1);
                vBadge.setVisibility(View.INVISIBLE);
            }
        }
    }



    @Override
    public void onRetryButtonClick() {
        super.onRetryButtonClick();
    }

    @Override
    protected void didPageFinished(WebView view, String url) {
        // Article data is fetched only after the page has finished loading, which is also when the
        // toolbar first becomes visible.
        super.didPageFinished(view, url);
        // 加载文章
        loadArticle();
    }


    /**
     * Set while getArticleInfo is in flight, so a page-finished call and a comment-list event
     * arriving together start only one request.
     */
    private boolean isLoadingArticleInfo;

    /**
     * 加载文章
     */
    private void loadArticle() {
        if (mArticle != null) {
            if (isLoadingArticleInfo) {
                return;
            }
            isLoadingArticleInfo = true;
            FindBusiness.getArticleInfo(mArticle.getId() + "", new EvHttpResponseListener<ArticleDetailResponse>() {
                @Override
                public void onSuccessful(ArticleDetailResponse response) {
                    // The server copy replaces the intent copy, so later ids, counts and share
                    // urls come from it. showToolBarContainer runs before updateBadge because the
                    // badge checks that the toolbar is visible.
                    mArticle = response.getData();
                    isUserZan = response.getData().isHaveZan();
                    refreshZanButton();
                    showToolBarContainer();
                    updateBadge(mArticle.getComment_count());
                }

                @Override
                public void onFailure(String errorInfo, int status) {

                }

                @Override
                public void onCompleted() {
                    // The guard is cleared in onCompleted rather than in each outcome branch.
                    isLoadingArticleInfo = false;
                }
            });
        }
    }

    /**
     * 显示底部工具条
     */
    private void showToolBarContainer() {
        if (commentView != null) {
            commentView.setVisibility(View.VISIBLE);

            // Gives the web container a 48dp bottom margin, the toolbar's height, so the page's
            // bottom is not hidden under the toolbar.
            View container = this.findViewById(R.id.web_container);
            if (container != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.bottomMargin = ScreenUtils.dip2px(this, 48);
                container.setLayoutParams(params);
            }
        }
    }

    private void refreshZanButton() {
        // btnZan is null when findViews built no toolbar, so there is nothing to update.
        if (btnZan == null) return;
        if (isUserZan) {
            btnZan.setBackground(SkinCompatResources.getDrawable(this, R.mipmap.ic_article_praise_h));
        } else {
            btnZan.setBackground(getResources().getDrawable(R.mipmap.ic_article_praise_n));
        }
    }


}
