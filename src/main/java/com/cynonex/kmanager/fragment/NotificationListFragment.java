/*
 * Shows a paged, pull-to-refresh list of notification messages for the one type named by the
 * "type_id" argument. getMessageList fetches a page from the server through MessageBusiness, saves
 * it to the local database and tops up short pages from that database. The shared lstMessages list
 * backs the adapter and is changed by fetches, by the read and delete callbacks and by EventBus
 * events. Pulling down resets to page 0 and reloads, while pulling up advances the page and
 * appends. An editing flag, set by an event, blocks both pulls and item clicks.
 */
package com.cynonex.kmanager.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.MobLinkActivity;
import com.cynonex.kmanager.adapter.NotificationAdapter;
import com.cynonex.kmanager.api.MessageListResponse;
import com.cynonex.kmanager.base.AppBaseLazyFragment;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.MessageData;
import com.cynonex.kmanager.bean.MessageItem;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.view.SpacesItemDecoration;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.base.EvPageParam;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.tubb.smrv.SwipeMenuRecyclerView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.byteam.superadapter.OnItemClickListener;

public class NotificationListFragment extends AppBaseLazyFragment {

    private PtrClassicFrameLayout mRefreshContainer;
    private SwipeMenuRecyclerView rvMessage;
    private NotificationAdapter messageAdapter;
    /**
     * The same instance is handed to NotificationAdapter, so every change here must be followed by
     * a notify call. Each entry wraps one MessageItem, with null as the first constructor
     * argument.
     */
    private ArrayList<MessageData> lstMessages = new ArrayList<>();

    /**
     * Set only when a short server page cannot be topped up from the local database. It blocks
     * load-more until a refresh or retry clears it.
     */
    private boolean mNoMoreDataFlag = false;
    /**
     * Zero-based page index. While it is 0, the next successful response replaces the list instead
     * of appending to it.
     */
    private int mCurrentPage = 0;
    private int mPageSize = 15;

    /**
     * True while the last editing event carried "1". It disables refresh, load-more and item
     * clicks.
     */
    private boolean isEditing = false;

    /**
     * Stays null if no arguments were given. getMessageList parses it with Integer.parseInt, so it
     * must be a numeric string.
     */
    private String typeID;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_notificationlist);
        if (getArguments() != null) {
            typeID = getArguments().getString("type_id");
        }
        // The list is built before the first fetch because the fetch callbacks use
        // mRefreshContainer and messageAdapter.
        initializeForList();

        getMessageList(true);

        // Unregistered in onDestroy, not when the view is destroyed, so events can still arrive
        // while the fragment is alive without a view.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View getEmptyContentView() {
        // The refresh container is the view handed to the base class as this fragment's content
        // for its empty-state handling.
        return mRefreshContainer;
    }

    private void initializeForList() {
        //下拉刷新初始
        final PtrClassicFrameLayout frame = getContentView().findViewById(R.id.refresh_container);
        mRefreshContainer = frame;
        frame.setResistance(1.7f);
        frame.setRatioOfHeaderHeightToRefresh(1.2f);
        frame.setDurationToClose(200);
        frame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts when the user lets go past the threshold, not
        // while still pulling.
        frame.setPullToRefresh(false);
        frame.setKeepHeaderWhenRefresh(true);
        frame.disableWhenHorizontalMove(true);
        frame.setLastUpdateTimeRelateObject(this);
        //自定义header
        final PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        frame.disableWhenHorizontalMove(true);
        frame.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footerView) {
                if (isEditing) {
                    return false;
                }
                // Load-more runs only when not editing, when more data may exist, and when the
                // content can no longer scroll up.
                return !mNoMoreDataFlag && PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, header);
            }

            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // The page is advanced before the request and is not rolled back in any failure
                // path here.
                mCurrentPage++;
                getMessageList(false);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                if (isEditing) {
                    return false;
                }
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The page and the no-more flag are reset 100 ms later, on the frame's handler,
                // and then page 0 is reloaded with the loading state.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentPage = 0;
                        mNoMoreDataFlag = false;
                        getMessageList(true);
                    }
                }, 100);
            }
        });

        // 1. Set up the message list.
        rvMessage = getContentView().findViewById(R.id.message_list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvMessage.setLayoutManager(manager);
        // Adds 12 dp of spacing between rows. requireNonNull throws if the fragment has no context
        // at this point.
        rvMessage.addItemDecoration(new SpacesItemDecoration(ScreenUtils.dip2px(Objects.requireNonNull(getContext()), 12)));
        // 2. Listen to item click.
        messageAdapter = new NotificationAdapter(getContext(), lstMessages, R.layout.layout_cell_notification);
        messageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int viewType, int position) {
                if (isEditing) {
                    return;
                }
                // The click position is used directly as an index into lstMessages.
                MessageItem msg = lstMessages.get(position).getMessageItem();
                if (msg == null) {
                    return;
                }

                String title = msg.getTitle();
                String type = msg.getType();
                String messageId = msg.getId();
                String url = msg.getUrl();

                // Properties is a Hashtable and rejects null values, which is why each put is
                // guarded.
                Properties prop = new Properties();
                if (messageId != null) {
                    prop.put("param", messageId);
                }
                if (type != null) {
                    prop.put("param1", type);
                }
                // The type is appended to the event name, for example type "2" gives
                // "event_message_lookdetail_2". A null type becomes the text "null".
                EvAnalysisUtil.event(getContext(), "event_message_lookdetail_" + type, prop);

                // The message is marked read, with no dialog, before the URL check, so a message
                // without a URL is still marked read.
                readMessage(lstMessages.get(position), false);

                if (EvStringUtil.isEmpty(url)) {
                    return;
                }

                Bundle data = new Bundle();
                data.putString("url", msg.getUrl());
                if (title != null) {
                    data.putString("title", msg.getTitle());
                }
                String ext = msg.getExt();
                // An ext value carried by the message takes priority. Otherwise, a URL containing
                // the kAppHideNav marker gets the default page parameters with the nav bar hidden,
                // serialized to JSON.
                if (EvStringUtil.isNotEmpty(ext)) {
                    data.putString("ext", ext);
                } else {
                    if (url.contains(MobLinkActivity.kAppHideNav)) {
                        EvPageParam pageParam = EvPageParam.getDefaultPageParam();
                        pageParam.isHideNavBar = true;
                        data.putString("ext", EvGsonUtil.toJson(pageParam));
                    }
                }

                EvBaseActivity activity = (EvBaseActivity) getActivity();
                if (activity != null) {
                    activity.startActivity(EvTbsWebActivity.class, data);
                }
            }
        });
        messageAdapter.setMenuClickListener(new NotificationAdapter.OnMenuButtonClickListener() {
            @Override
            public void onReadButtonClick(int position) {
                EvLog.e(TAG, "已读:" + position);
                MessageData messageData = lstMessages.get(position);
                if (messageData.getMessageItem() == null) {
                    return;
                }
                readMessage(messageData, true);
            }

            @Override
            public void onDeleteButtonClick(int position) {
                EvLog.e(TAG, "删除:" + position);
                MessageData messageData = lstMessages.get(position);
                if (messageData.getMessageItem() == null) {
                    return;
                }
                deleteMessage(messageData);
            }
        });
        rvMessage.setAdapter(messageAdapter);
    }

    private void readMessage(final MessageData messageData, boolean showDlgFlag) {
        final MessageItem msg = messageData.getMessageItem();
        if (msg == null) {
            return;
        }

        // The context is cast to EvBaseActivity, so a host of any other type throws
        // ClassCastException.
        final EvBaseActivity activity = (EvBaseActivity) getContext();
        if (showDlgFlag && activity != null) {
            activity.showProgressDialog("正在加载...");
        }

        MessageBusiness.setMessageRead(msg.getId(), new EvHttpResponseListener<EvBaseResponse>() {
            @Override
            public void onSuccessful(EvBaseResponse response) {
                // Read state is kept as a counter that goes up by one on each successful call. The
                // row is looked up again with indexOf because the list may have changed while the
                // request ran.
                msg.setCount(msg.getCount() + 1);
                messageAdapter.notifyItemChanged(lstMessages.indexOf(messageData));
            }

            @Override
            public void onFailure(String errorMsg, int statusCode) {

            }

            @Override
            public void onCompleted() {
                if (showDlgFlag && activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    private void deleteMessage(final MessageData messageData) {
        final MessageItem msg = messageData.getMessageItem();
        if (msg == null) {
            return;
        }
        final EvBaseActivity activity = (EvBaseActivity) getContext();
        ArrayList<Number> array = new ArrayList<>();
        // The id is parsed to int before any dialog is shown, so a non-numeric id throws here.
        array.add(Integer.parseInt(msg.getId()));

        if (activity != null) {
            activity.showProgressDialog("正在加载...");
        }
        MessageBusiness.deleteMessage(array, new EvHttpResponseListener<EvBaseResponse>() {
            @Override
            public void onSuccessful(EvBaseResponse response) {
                // The entry is removed by object rather than by position, because positions may
                // have shifted while the request ran.
                lstMessages.remove(messageData);
                messageAdapter.notifyDataSetChanged();
                EvToastUtil.showLong(getContext(), "消息删除成功");
                // The local copy is removed only after the server confirms the delete, so a later
                // top-up from the database will not bring it back.
                MessageBusiness.deleteMessageItemToLocalDB(msg.getId());
            }

            @Override
            public void onFailure(String errorMsg, int statusCode) {
                EvToastUtil.showLong(getContext(), "消息删除失败");
            }

            @Override
            public void onCompleted() {
                if (activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    /**
     * The flag is true for the first load, refresh and retry, which show the loading state. It is
     * false for load-more, which relies on the pull footer.
     */
    private void getMessageList(boolean showLoadingDlgFlag) {
        if (showLoadingDlgFlag) {
            showLoading();
        }
        MessageBusiness.getRecentMessageList(Integer.parseInt(typeID), mCurrentPage, mPageSize, new EvHttpResponseListener<MessageListResponse>() {
            @Override
            public void onSuccessful(MessageListResponse response) {
                EvLog.e(TAG, "获取消息列表成功:" + response.getData().size());

                // Every server page is cached locally before merging, which is what the top-up
                // query below reads from.
                MessageBusiness.saveMessageItemToLocalDB(response.getData());
                if (mCurrentPage == 0) {
                    lstMessages.clear();
                }

                for (MessageItem msg : response.getData()) {
                    lstMessages.add(new MessageData(null, msg));
                }

                // Fewer items than a page from the server: fill up from the local database
                if (response.getData().size() < mPageSize) {
                    // For example, with a page size of 15 and 10 items from the server, the id of
                    // the last listed entry becomes the cursor and up to 5 more items are read
                    // locally. If none come back, further loading stops. A full page of 15 never
                    // sets the flag.
                    String lastMessageId = null;
                    if (lstMessages.size() > 0) {
                        MessageData lastData = lstMessages.get(lstMessages.size() - 1);
                        // Every entry is built with a MessageItem, so getMessageItem is not null
                        // here.
                        lastMessageId = lastData.getMessageItem().getId();
                    }
                    List<MessageItem> array = MessageBusiness.queryMessageList(typeID, lastMessageId, mPageSize - response.getData().size());
                    if (array.size() > 0) {
                        for (MessageItem msg : array) {
                            lstMessages.add(new MessageData(null, msg));
                        }
                    } else {
                        mNoMoreDataFlag = true;
                    }
                }

                // The state is chosen from the whole list, not from this page, so an empty later
                // page keeps the content visible.
                if (lstMessages.size() == 0) {
                    showEmpty();
                } else {
                    showContent();
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg, int statusCode) {
                //加载失败刷新页面
                showRetry();
            }

            @Override
            public void onCompleted() {
                // Runs after either success or failure, so the header or footer animation always
                // stops.
                mRefreshContainer.refreshComplete();
            }
        });
    }

    @Override
    protected void onRetryButtonClick() {
        EvLog.i(TAG, "重载onRetryButtonClick实现自定义业务逻辑");
        // A retry resets paging the same way a pull-down refresh does.
        mCurrentPage = 0;
        mNoMoreDataFlag = false;
        getMessageList(true);
    }

    /**
     * The lazy lifecycle overrides below only call the base class and log.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();

        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();

        Log.d("cccc", "Fragment 显示 " + this);
    }

    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();

        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();

        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();

        Log.d("cccc", "Fragment View将被销毁 " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to onEventMainThread methods on the main thread, so the list and
     * adapter can be changed directly.
     */
    public void onEventMainThread(AppEvent event) {
        // Clearing affects only the in-memory list. Nothing in this handler touches the server or
        // the local database.
        if (event.eventType == AppEvent.EVENT_CLEAR_NOTIFICATION) {

            EvLog.e("接收到清空的通知:" + event);
            lstMessages.clear();
            messageAdapter.notifyDataSetChanged();
            showEmpty();
        } else if (event.eventType == AppEvent.EVENT_READ_ALL_NOTIFICATION) {

            // Each message's read counter is raised by one, and entries without a message are
            // kept. The copy, clear and addAll steps leave the same entries in the same order.
            List<MessageData> unreadMessageItemList = new ArrayList<>();
            for (MessageData msgData : lstMessages) {
                if (msgData.getMessageItem() != null) {
                    MessageItem msg = msgData.getMessageItem();
                    msg.setCount(msg.getCount() + 1);
                }
                unreadMessageItemList.add(msgData);
            }
            lstMessages.clear();
            lstMessages.addAll(unreadMessageItemList);
            messageAdapter.notifyDataSetChanged();
        } else if (event.eventType == AppEvent.EVENT_MESSAGE_EDITING_STATUS_CHANGED) {
            // "1" turns editing on and any other value turns it off. A null data value throws.
            isEditing = event.data.equals("1") ? true : false;
            if (messageAdapter != null) {
                messageAdapter.setEditing(event.data.equals("1"));
                // Before redrawing, the swipe list is reset so that every row is rebound with the
                // adapter's new editing mode.
                rvMessage.reset();
                messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
