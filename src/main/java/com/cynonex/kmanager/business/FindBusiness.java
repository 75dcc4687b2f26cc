package com.cynonex.kmanager.business;

import com.cynonex.kmanager.api.ArticleDetailResponse;
import com.cynonex.kmanager.api.ArticleStatusListResponse;
import com.cynonex.kmanager.api.ArticleZanResponse;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.ArticleStatus;
import com.cynonex.kmanager.bean.ArticleStatusDao;
import com.cynonex.kmanager.db.EvDBManager;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the article endpoints, plus a local record of which articles each user has
 * read. Every request reads the token and the current store from AppShareDataManager when it is
 * sent.
 */
public class FindBusiness {

    /**
     * Receives the ids of recent articles that have no local read record. It gets an empty list
     * when the listing request fails.
     */
    public interface ArticleReadResponse {
        void unReadArr(List<Integer> arr);
    }

    /**
     * 查询文章详情
     * @param articleId
     * @param evHttpResponseListener
     */
    private static final String URL_ARTICLE = "/manager_app/article";

    /**
     * Fetches one article. Its id is appended to the path as a segment.
     */
    public static void getArticleInfo(String articleId, final EvHttpResponseListener<ArticleDetailResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();

        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        // mCurrentStore must be set before any request here is made, because its sec id is read
        // without a null check. Each auth header is left out when its value is null.
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }


        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_ARTICLE + "/" + articleId;


        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(baseUrl, evHttpResponseListener, ArticleDetailResponse.class, "", headerMap);

    }


    /**
     * 阅读文章
     * @param articleId
     * @param evHttpResponseListener
     */
    private static final String URL_READ_ARTICLE = "/manager_app/article/read";
    /**
     * Tells the server the article was read. The local read record is written separately, by
     * onReadArticle.
     */
    public static void readArticle(String articleId, final EvHttpResponseListener<EvBaseResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }


        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_READ_ARTICLE  ;

        Map<String, Object> bodys = new HashMap<String, Object>();

        bodys.put("articleId", articleId);

        String paramData = EvGsonUtil.toJson(bodys);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(baseUrl, evHttpResponseListener, EvBaseResponse.class, paramData, headerMap);

    }


    /**
     * 分享文章
     * @param articleId
     * @param evHttpResponseListener
     */
    private static final String URL_SHARE_ARTICLE = "/manager_app/article/share";

    public static void shareArticle(String articleId, final EvHttpResponseListener<EvBaseResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }


        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_SHARE_ARTICLE  ;

        Map<String, Object> bodys = new HashMap<String, Object>();

        bodys.put("articleId",articleId);

        String paramData = EvGsonUtil.toJson(bodys);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(baseUrl, evHttpResponseListener, EvBaseResponse.class, paramData, headerMap);

    }

    /**
     * 发布文章评论
     * @param comment
     * @param articleId
     * @param evHttpResponseListener
     */
    private static final String URL_ADD_ARTICLE_COMMENT = "/manager_app/article/add_comment";

    public static void postArticleComment(String comment,
                                          String articleId,
                                          final EvHttpResponseListener<EvBaseResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_ADD_ARTICLE_COMMENT;

        Map<String, Object> bodys = new HashMap<String, Object>();
        bodys.put("articleId", articleId);
        bodys.put("comment", comment);
        String paramData = EvGsonUtil.toJson(bodys);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(baseUrl, evHttpResponseListener,  EvBaseResponse.class, paramData, headerMap);

    }


    /**
     * 用户赞文章
     * @param articleId
     * @param cancel
     * @param evHttpResponseListener
     */
    private static final String URL_ZAN_ARTICLE = "/manager_app/article/zan";
    /**
     * When cancel is true, the request withdraws the like instead of adding one.
     */
    public static void userZan(String articleId,boolean cancel, final EvHttpResponseListener<ArticleZanResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }


        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_ZAN_ARTICLE  ;

        Map<String, Object> bodys = new HashMap<String, Object>();

        bodys.put("articleId",articleId);
        // The cancel key is sent only to withdraw a like. A like request carries articleId alone.
        if(cancel){
            bodys.put("cancel",'1');
        }

        String paramData = EvGsonUtil.toJson(bodys);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(baseUrl, evHttpResponseListener, ArticleZanResponse.class, paramData, headerMap);

    }

    /**
     * 查询最近5天的文章列表
     * @param evHttpResponseListener
     */
    private static final String URL_NEW_ARTICLE_LIST = "/manager_app/article/five_days_ago";

    /**
     * The endpoint decides the five-day window. The request is sent as POST and adds no parameters
     * of its own.
     */
    public static void getArticleListWithinPeriod(final EvHttpResponseListener<ArticleStatusListResponse> evHttpResponseListener) {

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/json");

        if (AppShareDataManager.getInstance().mAccessToken != null) {
            headerMap.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        }
        if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
            headerMap.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
        }

        String baseUrl = EvNetworkConfig.getBaseUrl() + URL_NEW_ARTICLE_LIST;

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(baseUrl, evHttpResponseListener, ArticleStatusListResponse.class, "", headerMap);

    }


    /**
     * Posts the unread-count event. If a callback is given, it also reports which recent articles
     * lack a local read record. Passing null only refreshes the event.
     */
    public static void updateArticleUnreadCnt(final ArticleReadResponse articleReadResponse) {

        getArticleListWithinPeriod(new EvHttpResponseListener<ArticleStatusListResponse>() {
            @Override
            public void onSuccessful(ArticleStatusListResponse articleStatusListResponse) {

                List<ArticleStatus> articleStatusList = articleStatusListResponse.getData();

                List<Integer> articleIds = new ArrayList<>();
                for (ArticleStatus articleStatus: articleStatusList) {
                    // Ids arrive as strings and are parsed here, so a non-numeric id throws
                    // NumberFormatException inside this callback.
                    articleIds.add(Integer.valueOf(articleStatus.getId()));
                }

                List<ArticleStatus> statusList = queryReadRecordFromDB(
                        articleIds,
                        AppShareDataManager.getInstance().mCurrentUser.getUid());

                AppEvent appEvent = new AppEvent();
                // unread article count event
                appEvent.eventType = AppEvent.EVENT_UPDATE_FIND_TAB;

                // queryReadRecordFromDB returns an empty list rather than null when the query
                // fails. A database error therefore makes every recent article count as unread.
                if (statusList != null) {
                    // Example: 5 recent articles with 3 local read records posts 2.
                    appEvent.data = articleIds.size() - statusList.size();
                } else {
                    appEvent.data = 0;
                }
                EventBus.getDefault().post(appEvent);

                if(articleReadResponse !=null){
                    List<Integer> unreadArticleIds = new ArrayList<>();
                    if(statusList!=null){
                        // An article counts as read only if some record carries the same numeric
                        // id.
                        for(Integer articleId:articleIds){
                            boolean isFound = false;
                            for(ArticleStatus articleStatus: statusList){
                                if(Integer.valueOf(articleStatus.getId()).equals(articleId)){
                                    isFound = true;
                                    break;
                                }
                            }
                            if(!isFound){
                                unreadArticleIds.add(articleId);
                                EvLog.d("FB_not_read"," " +articleId);
                            }
                        }
                    }else{
                        unreadArticleIds = articleIds;
                    }
                    EvLog.d("FB_readArr",EvGsonUtil.toJson(statusList));
                    EvLog.d("FB_unreadArr",EvGsonUtil.toJson(unreadArticleIds));
                    articleReadResponse.unReadArr(unreadArticleIds);
                }

            }

            @Override
            public void onFailure(String errorMess, int errorCode) {
                // On failure no event is posted, so the unread count shown elsewhere keeps its
                // previous value.
                if(articleReadResponse!=null){
                    articleReadResponse.unReadArr(new ArrayList<Integer>());
                }
            }

            @Override
            public void onCompleted() {
            }
        });

    }

    /**
     * Returns this user's read records among the given ids, ordered by Id descending. Any
     * exception is logged and yields an empty list.
     */
    private static List<ArticleStatus> queryReadRecordFromDB(List<Integer> articleIds,Integer uid){

        try {
            ArticleStatusDao articleStatusDao = EvDBManager.getInstance().getDaoSession().getArticleStatusDao();
            return  articleStatusDao.queryBuilder().where(ArticleStatusDao.Properties.Uid.eq(uid))
                    .where(ArticleStatusDao.Properties.Id.in(articleIds))
                    .orderDesc(ArticleStatusDao.Properties.Id).list();
        } catch (Exception e) {
            EvLog.d("queryReadRecordFromDB",e.getLocalizedMessage());
        }

        return new ArrayList<>();

    }

    private static void saveReadArticleToDB(final int articleId ,final String publishTime, final int uid){

        EvLog.d("FB_saveReadArticleToDB",articleId+" " +publishTime+" "+uid);

        try {
            final ArticleStatusDao articleStatusDao = EvDBManager.getInstance().getDaoSession().getArticleStatusDao();

            // The insert runs in a transaction. A failure is only logged, which leaves the article
            // unread locally, and the next onReadArticle tries to save it again.
            articleStatusDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    ArticleStatus dbArticleStatus = new ArticleStatus();

                    dbArticleStatus.setId(String.valueOf(articleId));
                    dbArticleStatus.setPublishTime(publishTime);
                    dbArticleStatus.setUid(String.valueOf(uid));
                    articleStatusDao.insertOrReplace(dbArticleStatus);

                }
            });
        } catch (Exception e) {
            EvLog.d("saveArticleStatusToLocalDB" ,e.getLocalizedMessage());
        }

    }

    /**
     * Marks an article read locally, once per user. If a record already exists, nothing is written
     * and no count refresh is sent, so a repeated open costs one query.
     */
    public static void onReadArticle(int articleId ,String publishTime, int uid){

        List<Integer> articleIds = new ArrayList<>();
        articleIds.add(Integer.valueOf(articleId));

        List<ArticleStatus> statusList = queryReadRecordFromDB(articleIds,uid);

        EvLog.d("FB_onReadArticle",EvGsonUtil.toJson(statusList));

        if(statusList==null || statusList.size()<=0){
            saveReadArticleToDB(articleId,publishTime, uid);
            // With a null callback only the unread-count event is refreshed. That still takes a
            // network request for the recent article list.
            updateArticleUnreadCnt(null);
        }

    }


}
