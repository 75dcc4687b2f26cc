/*
 * Calls the manager_app push-message endpoints and keeps a per-user copy of messages in a greenDAO
 * table. Every network method sends the same headers, built from AppShareDataManager's access
 * token and the current store's sec_id. getSec_id is called on mCurrentStore with no null check,
 * so a current store must be set before any of these requests runs. The local-database methods
 * scope each insert, delete and query to the current user's uid, using 0 when nobody is logged in.
 * They log exceptions and swallow them rather than throwing.
 */
package com.cynonex.kmanager.business;

import com.cynonex.kmanager.api.MessageHomeResponse;
import com.cynonex.kmanager.api.MessageListResponse;
import com.cynonex.kmanager.api.UnReadMessageResponse;
import com.cynonex.kmanager.bean.MessageItem;
import com.cynonex.kmanager.bean.MessageItemDao;
import com.cynonex.kmanager.db.EvDBManager;
import com.cynonex.kmanager.util.AppShareDataManager;
import com.cynonex.kmanager.util.EvNetworkConfig;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Static methods only; the network methods hand the caller's listener straight to EvHttpMamager
 * with no wrapping or signature check.
 */
public class MessageBusiness {

  /**
   * Paths relative to EvNetworkConfig.getBaseUrl(), joined by plain string concatenation.
   */
  private final static String URL_MESSAGE_HOME = "/manager_app/push/facade/type/info";
  private final static String URL_PUSH_MESSAGE = "/manager_app/push/messages";
  private final static String URL_READ_MESSAGE = "/manager_app/push/read";
  private final static String URL_DELETE_MESSAGE = "/manager_app/push/remove";
  private final static String URL_UNREAD_MESSAGE_COUNT = "/manager_app/push/message_count";
  private final static String URL_CLEAR_MESSAGE = "/manager_app/push/type_clear";
  private final static String URL_READALL_MESSAGE = "/manager_app/push/type_read";

  /**
   * The token goes both into the x-auth-token header and into the JSON body; each is added only
   * when the token is non-null.
   */
  public static void getMessageHomeData(EvHttpResponseListener<MessageHomeResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    // The x-auth-secid header is skipped when the store's sec_id is null, but the store itself is
    // dereferenced, so mCurrentStore must not be null here.
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      map.put("token", AppShareDataManager.getInstance().mAccessToken);
    }

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_MESSAGE_HOME;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, MessageHomeResponse.class, body, headers);
  }

  /**
   * Asks for one page of messages of a single type; page, pageSize and messageType go into the
   * body unchanged as message_page, message_size and type_id.
   */
  public static void getRecentMessageList(int messageType, int page, int pageSize, final EvHttpResponseListener<MessageListResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      map.put("token", AppShareDataManager.getInstance().mAccessToken);
    }
    map.put("message_page", page);
    map.put("message_size", pageSize);
    map.put("type_id", messageType);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_PUSH_MESSAGE;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, MessageListResponse.class, body, headers);
  }

  /**
   * Marks one message read by id; unlike the list calls, the body carries no token, only the
   * headers do.
   */
  public static void setMessageRead(String messageId, final EvHttpResponseListener<EvBaseResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("message_id", messageId);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_READ_MESSAGE;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class, body, headers);
  }

  /**
   * The id list is serialized as a JSON array under "messages"; an empty list is sent as it is.
   */
  public static void deleteMessage(List<Number> messageIds, final EvHttpResponseListener<EvBaseResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("messages", messageIds);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_DELETE_MESSAGE;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class, body, headers);
  }

  /**
   * The body is an empty string rather than a JSON object, so only the headers identify the user
   * and store.
   */
  public static void getUnReadMessageCount(final EvHttpResponseListener<UnReadMessageResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    String body = "";
    String url = EvNetworkConfig.getBaseUrl() + URL_UNREAD_MESSAGE_COUNT;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, UnReadMessageResponse.class, body, headers);
  }

  /**
   * Clears every message of one type on the server; removing the local copies is done separately
   * by clearTypeAllMessage.
   */
  public static void clearUserMessageList(int messageType, final EvHttpResponseListener<EvBaseResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("type_id", messageType);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_CLEAR_MESSAGE;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class, body, headers);
  }

  /**
   * Marks every message of one type read on the server; the local table is not changed.
   */
  public static void readAllMessageList(int messageType, final EvHttpResponseListener<EvBaseResponse> listener) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Content-Type", "application/json");
    if (AppShareDataManager.getInstance().mAccessToken != null) {
      headers.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
    }
    if (AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null) {
      headers.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());
    }

    Map<String, Object> map = new HashMap<String, Object>();
    map.put("type_id", messageType);

    String body = EvGsonUtil.toJson(map);
    String url = EvNetworkConfig.getBaseUrl() + URL_READALL_MESSAGE;
    EvHttpMamager.getInstance().sendAsyncPostJSONRequest(url, listener, EvBaseResponse.class, body, headers);
  }

  /**
   * A null or empty list returns at once, without opening the database.
   */
  public static void saveMessageItemToLocalDB(final List<MessageItem> messageItems) {
    if (messageItems == null || messageItems.size() == 0)
      return;
    try {
      final MessageItemDao dao = EvDBManager.getInstance().getDaoSession().getMessageItemDao();
      // runInTx puts all the inserts in one transaction, so a failure part-way rolls back the
      // whole batch before the catch below logs it.
      dao.getSession().runInTx(new Runnable() {
        @Override
        public void run() {
          // Rows saved with no user logged in are stored under uid 0.
          // The stored copy's count is 1 (the caller's item keeps its own count), and
          // insertOrReplace overwrites any row with the same key.
          int currentUserID = AppShareDataManager.getInstance().mCurrentUser != null ? AppShareDataManager.getInstance().mCurrentUser.getUid() : 0;
          for(int i=0;i<messageItems.size();i++) {
            MessageItem messageItem = messageItems.get(i);
            int count = messageItem.getCount();
            messageItem.setCount(1);
            messageItem.setUid(currentUserID);
            dao.insertOrReplace(messageItem);
            messageItem.setCount(count);
          }

        }
      });
    }
    catch (Exception ex) {
      EvLog.d("saveMessageItemToLocalDB", ex.getLocalizedMessage());
    }
  }

  /**
   * Deletes the row with this id only if it belongs to the current uid, so another user's copy of
   * the same message stays.
   */
  public static void deleteMessageItemToLocalDB(String messageID){
    try {
      MessageItemDao dao = EvDBManager.getInstance().getDaoSession().getMessageItemDao();
      int currentUserID = AppShareDataManager.getInstance().mCurrentUser != null ? AppShareDataManager.getInstance().mCurrentUser.getUid() : 0;

      // executeDeleteWithoutDetachingEntities removes rows in the database but leaves any already
      // loaded MessageItem objects in the session's cache.
      dao.queryBuilder().where(MessageItemDao.Properties.Id.eq(messageID))
          .where(MessageItemDao.Properties.Uid.eq(currentUserID))
          .buildDelete()
          .executeDeleteWithoutDetachingEntities();

    }
    catch (Exception ex) {
      EvLog.d("deleteMessageItemToLocalDB", ex.getLocalizedMessage());
    }
  }

  /**
   * Removes all local rows of one type for the current uid; any error is logged and swallowed.
   */
  public static void clearTypeAllMessage(String type) {
    try {
      MessageItemDao dao = EvDBManager.getInstance().getDaoSession().getMessageItemDao();
      int currentUserID = AppShareDataManager.getInstance().mCurrentUser != null ? AppShareDataManager.getInstance().mCurrentUser.getUid() : 0;

      dao.queryBuilder().where(MessageItemDao.Properties.Type.eq(type))
          .where(MessageItemDao.Properties.Uid.eq(currentUserID))
          .buildDelete()
          .executeDeleteWithoutDetachingEntities();

    }
    catch (Exception ex) {
      EvLog.d("clearTypeAllMessage", ex.getLocalizedMessage());
    }
  }

  /**
   * Pages through local messages of one type for the current uid, newest id first, returning at
   * most limit rows.
   */
  public static List<MessageItem> queryMessageList(String type, String fromID, int limit) {
    try {
      MessageItemDao dao = EvDBManager.getInstance().getDaoSession().getMessageItemDao();
      int currentUserID = AppShareDataManager.getInstance().mCurrentUser != null ? AppShareDataManager.getInstance().mCurrentUser.getUid() : 0;

      QueryBuilder<MessageItem> queryBuilder = dao.queryBuilder().where(MessageItemDao.Properties.Type.eq(type))
          .where(MessageItemDao.Properties.Uid.eq(currentUserID));

      // fromID is an exclusive cursor: with ids 10 down to 1 and limit 3, null gives 10, 9, 8, and
      // then fromID "8" gives 7, 6, 5.
      if (fromID != null) {
        queryBuilder = queryBuilder.where(MessageItemDao.Properties.Id.lt(fromID));
      }

      return queryBuilder.offset(0)
          .limit(limit)
          .orderDesc(MessageItemDao.Properties.Id)
          .list();
    }
    catch (Exception ex) {
      EvLog.d("queryMessageList", ex.getLocalizedMessage());
      // On any exception the caller gets an empty list rather than null, so the result can always
      // be iterated.
      return new ArrayList<>();
    }
  }

}
