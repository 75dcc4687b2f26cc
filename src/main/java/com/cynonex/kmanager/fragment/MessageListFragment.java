/*
 * Shows a paged list of one message type in a pull-to-refresh container: pulling down reloads from
 * page 0, and pulling up fetches the next page. getMessageList is the one loader. It asks the
 * server, caches the reply locally, tops up a short page from the local store, and turns each
 * message into two adjacent list entries that share one MessageItem. Item taps and the swipe-menu
 * read and delete buttons call MessageBusiness, then patch lstMessages and notify the adapter.
 * While registered, EventBus events on the main thread clear the list, bump every item's count, or
 * switch an editing mode that blocks gestures and taps.
 */
package com.cynonex.kmanager.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.activity.DayOrderDetailActivity;
import com.cynonex.kmanager.activity.EvTbsWebActivity;
import com.cynonex.kmanager.activity.MobLinkActivity;
import com.cynonex.kmanager.adapter.MessageAdapter;
import com.cynonex.kmanager.api.MessageListResponse;
import com.cynonex.kmanager.base.AppBaseLazyFragment;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.bean.MessageData;
import com.cynonex.kmanager.bean.MessageItem;
import com.cynonex.kmanager.business.MessageBusiness;
import com.cynonex.kmanager.util.EvAnalysisUtil;
import com.cynonex.kmanager.view.MessageItemDecoration;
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

/*
 * 消息列表
 */
public class MessageListFragment extends AppBaseLazyFragment {

    /// 消息列表
    private ArrayList<MessageData> lstMessages = new ArrayList<>();

    /**
     * Wraps the list. It is also the base class's empty-content view, and each list request calls
     * its refreshComplete() in onCompleted, so the header or footer closes on both success and
     * failure.
     */
    private PtrClassicFrameLayout mRefreshContainer;
    // 是否没有更多数据
    private boolean mNoMoreDataFlag = false;
    // 当前页码
    private int mCurrentPage = 0;
    // 每页加载的消息个数
    private int mPageSize = 15;

    private SwipeMenuRecyclerView rvMessage;
    /**
     * The adapter is given lstMessages, and the code changes that list directly, so every change
     * here must be followed by a notify call.
     */
    private MessageAdapter messageAdapter;

    /**
     * Read from the "type_id" argument and passed to Integer.parseInt on every list request, so it
     * must be present and hold an integer string.
     */
    private String typeID;

    @Override
    protected void onCreateViewLazy(Bundle bundle) {
        super.onCreateViewLazy(bundle);
        setContentView(R.layout.fragment_messagelist);

        if (getArguments() != null) {
            typeID = getArguments().getString("type_id");
        }


        // Runs before the first load, because that load's callbacks touch mRefreshContainer and
        // messageAdapter.
        initializeForList();
        getMessageList(true);
        // Registration lasts until onDestroy, not until the view is destroyed, so events can
        // arrive while the view is gone, and a view made again finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * 实现父类获取数据为空时显示的View
     * @return 显示为空时的View，没有可为null
     */
    @Override
    protected View getEmptyContentView() {
        // The base class shows or hides this container for its empty state, so the whole pull area
        // is replaced, not just the list.
        return mRefreshContainer;
    }

    /**
     * 初始化消息列表
     */
    private void initializeForList()
    {
        mRefreshContainer = getContentView().findViewById(R.id.refresh_container);
        mRefreshContainer.setResistance(1.7f);
        mRefreshContainer.setRatioOfHeaderHeightToRefresh(1.2f);
        mRefreshContainer.setDurationToClose(200);
        mRefreshContainer.setDurationToCloseHeader(1000);
        mRefreshContainer.setPullToRefresh(false);
        mRefreshContainer.setKeepHeaderWhenRefresh(true);
        mRefreshContainer.setLastUpdateTimeRelateObject(this);
        mRefreshContainer.disableWhenHorizontalMove(true);// 判断PtrFrameLayout,是否可以拦截当前的Event事件
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, 0);
        mRefreshContainer.setHeaderView(header);
        mRefreshContainer.addPtrUIHandler(header);
        mRefreshContainer.disableWhenHorizontalMove(true);
        mRefreshContainer.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // While editing, load-more is blocked so paging cannot reshuffle rows under the
                // edit controls.
                if (isEditing) {
                    return false;
                }
                // Once a top-up from the local store comes back empty, mNoMoreDataFlag stops all
                // further pull-ups until a refresh or retry clears it.
                return !mNoMoreDataFlag && PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, header);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The page is raised before the request, so onSuccessful sees a non-zero page and
                // appends. For example, after page 0 a pull-up requests page 1.
                mCurrentPage++;
                getMessageList(false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer) {
                if (isEditing) {
                    return false;
                }
                return PtrDefaultHandler2.checkContentCanBePulledDown(frame, content, footer);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a 100 ms delay, resets the page to 0 and clears the no-more flag, so the
                // next success replaces the list and load-more works again.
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
        rvMessage = getContentView().findViewById(R.id.message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMessage.setLayoutManager(layoutManager);
        rvMessage.addItemDecoration(new MessageItemDecoration(ScreenUtils.dip2px(Objects.requireNonNull(getContext()), 12f)));

        messageAdapter = new MessageAdapter(getContext(), lstMessages,null);
        messageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int viewType, int position) {
                if (isEditing) {
                    return;
                }
                // 视图类型1的条目不响应点击
                if (viewType == MessageAdapter.CELL_TYPE_MESSAGE_HEADER) {
                    return;
                }
                // position indexes lstMessages directly. Header rows are filtered out above, and
                // an entry without an item is ignored.
                MessageItem messageItem = lstMessages.get(position).getMessageItem();
                if (messageItem == null) {
                    return;
                }
                String title = messageItem.getTitle();
                String type = messageItem.getType();
                String messageId = messageItem.getId();
                String url =messageItem.getUrl();

                Properties properties = new Properties();
                if (messageId != null) {
                    properties.put("param", messageId);
                }
                if (type != null) {
                    properties.put("param1", type);
                }
                // The type is joined into the event name, so type "2" logs
                // "event_message_lookdetail_2", and a null type logs
                // "event_message_lookdetail_null".
                EvAnalysisUtil.event(getContext(), "event_message_lookdetail_" + type, properties);
                // Runs before the url check, so a message with no url still gets the server read
                // call. With isLoading false, no progress dialog appears.
                readMessage(lstMessages.get(position),false);
                if(EvStringUtil.isEmpty(url)){
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", messageItem.getUrl());

                if (title != null) {
                    bundle.putString("title", messageItem.getTitle());
                }
                // The message's own ext wins. Only without one does a url containing kAppHideNav
                // get a default page param with the nav bar hidden.
                String ext = messageItem.getExt();
                if (EvStringUtil.isNotEmpty(ext)) {
                    bundle.putString("ext", ext);
                } else {
                    if (url.contains(MobLinkActivity.kAppHideNav)) {
                        EvPageParam pageParam = EvPageParam.getDefaultPageParam();
                        pageParam.isHideNavBar = true;
                        String pageParamString = EvGsonUtil.toJson(pageParam);
                        bundle.putString("ext", pageParamString);
                    }
                }

                EvBaseActivity activity = (EvBaseActivity)getActivity();
                if (activity != null) {
                    // Routes by type: "1" opens the day-order detail, "2" and "3" open the web
                    // page with the nav bar hidden, and anything else opens the web page with the
                    // bundle as built above.
                    if ("1".equalsIgnoreCase(type)) {
                        activity.startActivity(DayOrderDetailActivity.class, bundle);
                    } else if ("3".equalsIgnoreCase(type) || "2".equalsIgnoreCase(type)) {
                        // For types "2" and "3", this overwrites any ext set earlier, including
                        // the message's own.
                        EvPageParam pageParam = EvPageParam.getDefaultPageParam();
                        pageParam.isHideNavBar = true;
                        String pageParamString = EvGsonUtil.toJson(pageParam);
                        bundle.putString("ext", pageParamString);
                        activity.startActivity(EvTbsWebActivity.class, bundle);
                    } else{
                        activity.startActivity(EvTbsWebActivity.class, bundle);
                    }
                }
            }
        });
        messageAdapter.setMenuClickListener(new MessageAdapter.OnMenuButtonClickListener() {
            @Override
            public void onReadButtonClick(int position) {
                EvLog.e(TAG,"已读:" + position);
                // The menu position is used as an index into lstMessages. Entries without a
                // MessageItem do nothing.
                MessageData data = lstMessages.get(position);
                if (data.getMessageItem() == null) {
                    return;
                }
                readMessage(data,true);
            }

            @Override
            public void onDeleteButtonClick(int position) {
                EvLog.e(TAG,"删除:" + position);
                MessageData data = lstMessages.get(position);
                if (data.getMessageItem() == null) {
                    return;
                }
                deleteMessage(data);
            }
        });
        rvMessage.setAdapter(messageAdapter);
    }

    /**
     * Sends the read call for data's message. isLoading is true from the menu button, which wraps
     * the request in a progress dialog, and false from an item tap, which runs silently. On
     * success it adds one to the item's count and redraws only the row that indexOf(data) finds.
     */
    private void readMessage(final MessageData data, final boolean isLoading) {
        final MessageItem msg = data.getMessageItem();

        if (msg == null) {
            return;
        }

        final EvBaseActivity activity = (EvBaseActivity)getContext();
        if (isLoading && activity != null) {
            activity.showProgressDialog("正在加载...");
        }
        MessageBusiness.setMessageRead(msg.getId(), new EvHttpResponseListener<EvBaseResponse>() {
            @Override
            public void onSuccessful(EvBaseResponse evBaseResponse) {
                // The count change is made on the shared MessageItem, so both entries of the pair
                // see it, though only one row is notified.
                msg.setCount(msg.getCount() + 1);
                messageAdapter.notifyItemChanged(lstMessages.indexOf(data));
            }

            @Override
            public void onFailure(String errorMsg, int statusCode) {

            }

            @Override
            public void onCompleted() {
                if (isLoading && activity != null) {
                    activity.hideProgressDialog();
                }
            }
        });
    }

    private void deleteMessage(final MessageData data) {
        final MessageItem msg = data.getMessageItem();
        if (msg == null) {
            return;
        }
        final EvBaseActivity activity = (EvBaseActivity)getContext();
        ArrayList<Number> ids = new ArrayList<>();
        // The id must be a numeric string, since parseInt throws on anything else. The request
        // carries a list holding this single id.
        ids.add(Integer.parseInt(msg.getId()));
        if (activity != null) {
            activity.showProgressDialog("正在加载...");
        }
        MessageBusiness.deleteMessage(ids, new EvHttpResponseListener<EvBaseResponse>() {
            @Override
            public void onSuccessful(EvBaseResponse evBaseResponse) {
                // Each message was added as a dated entry followed by a null-date entry, so
                // removing index and then index-1 drops both rows of one message when data is the
                // second of its pair.
                int index = lstMessages.indexOf(data);
                lstMessages.remove(index);
                lstMessages.remove(index-1);
                messageAdapter.notifyDataSetChanged();
                EvToastUtil.showLong(getContext(), "消息删除成功");
                // Also deleting the local copy keeps a later top-up from the local store from
                // bringing the message back.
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

    // 获取消息列表
    private void getMessageList(final boolean isShowLoading) {
        if (isShowLoading) {
            showLoading();
        }
        MessageBusiness.getRecentMessageList(Integer.parseInt(typeID), mCurrentPage, mPageSize, new EvHttpResponseListener<MessageListResponse>() {
            @Override
            public void onSuccessful(MessageListResponse messageListResponse) {
                // Every server page is cached before display, so later short pages can be topped
                // up from the local store.
                MessageBusiness.saveMessageItemToLocalDB(messageListResponse.getData());
                // Page 0 replaces the list, and any later page appends to it.
                if(mCurrentPage == 0)
                {
                    lstMessages.clear();
                }

                // Two entries per message: one with the date, then one with null, both pointing at
                // the same MessageItem.
                for(MessageItem msg: messageListResponse.getData())
                {
                    lstMessages.add(new MessageData(msg.getDate(),msg));
                    lstMessages.add(new MessageData(null,msg));
                }
                if (messageListResponse.getData().size() < mPageSize) {
                    // 这一页的消息数量小于每页最大消息量，查询数据库下一页消息
                    String msgId = lstMessages.size()>0? lstMessages.get(lstMessages.size() - 1).getMessageItem().getId(): null;
                    // For example, with mPageSize 15 and 10 server messages, this asks the local
                    // store for up to 5 more after the cursor.
                    List<MessageItem> msgs = MessageBusiness.queryMessageList(typeID,msgId,mPageSize - messageListResponse.getData().size());
                    if (msgs.size() > 0) {
                        for (MessageItem msg : msgs) {
                            lstMessages.add(new MessageData(msg.getDate(), msg));
                            lstMessages.add(new MessageData(null, msg));
                        }
                    } else{
                        // A short server page with nothing left locally ends paging.
                        mNoMoreDataFlag = true;
                    }
                }
                // The empty or content state is chosen from the whole list, not this page, so an
                // empty later page keeps the existing rows visible.
                if(lstMessages.size() == 0)
                {
                    showEmpty();
                }
                else
                {
                    showContent();
                }
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg, int statusCode) {
                // The list keeps its current entries, and only the base retry state is shown.
                showRetry();
            }

            @Override
            public void onCompleted() {
                mRefreshContainer.refreshComplete();
            }
        });
    }

    /**
     * 重载控制无数据页面和无网络页面的重新加载
     */
    @Override
    protected void onRetryButtonClick() {
        EvLog.i(TAG, "重载onRetryButtonClick实现自定义业务逻辑");
        // Same reset as a pull-down refresh, but with no delay and with the loading state shown.
        mCurrentPage = 0;
        mNoMoreDataFlag = false;
        getMessageList(true);
    }

    /**
     * 当Fragment被复用时被调用
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
    }

    /**
     * 当Fragment用不到时被调用
     */
    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
    }

    /**
     * 当即将被展示时被调用
     */
    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        Log.d("cccc", "Fragment 显示 " + this);
    }

    /**
     * 当即将被隐藏时被调用
     */
    @Override
    protected void onFragmentStopLazy() {
        super.onFragmentStopLazy();
        Log.d("cccc", "Fragment 掩藏 " + this);
    }

    /**
     * Fragment对应的View被移除时
     */
    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        Log.d("cccc", "Fragment View将被销毁 " + this);
    }

    /**
     * Fragment被销毁时
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);
        // Matches the registration in onCreateViewLazy, so events stop only when the fragment
        // itself is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set only by the editing-status event. While true, it blocks refresh, load-more and item
     * taps.
     */
    private boolean isEditing = false;

    /**
     * EventBus calls methods with this name on the main thread, so the list and adapter can be
     * changed here directly.
     */
    public void onEventMainThread(AppEvent event) {
        if (event.eventType == AppEvent.EVENT_CLEAR_MESSAGE) {
            EvLog.e("接收到清空的通知:" + event);
            // Only the list is emptied. Paging fields stay as they are until the next refresh or
            // retry.
            lstMessages.clear();
            messageAdapter.notifyDataSetChanged();
            showEmpty();
        } else if (event.eventType == AppEvent.EVENT_READ_ALL_MESSAGE) {
            List<MessageData> array = new ArrayList<>();
            for(MessageData msg: lstMessages)
            {
                if (msg.getMessageItem() != null) {
                    MessageItem messageItem = msg.getMessageItem();
                    // Both entries of a pair hold the same MessageItem, so each message's count
                    // goes up by two in this loop.
                    messageItem.setCount(messageItem.getCount() + 1);
                }
                array.add(msg);

            }
            // Rebuilds lstMessages with the same entries in the same order before a full redraw.
            lstMessages.clear();
            lstMessages.addAll(array);
            messageAdapter.notifyDataSetChanged();
        } else if (event.eventType == AppEvent.EVENT_MESSAGE_EDITING_STATUS_CHANGED) {
            // "1" turns editing on, and any other value turns it off. event.data must not be null.
            boolean isEdit = event.data.equals("1");
            isEditing = isEdit;
            if (messageAdapter != null) {
                messageAdapter.setEditing(isEdit);
                // Resets the swipe-menu list's state when editing changes, before the adapter
                // redraws in the new mode.
                rvMessage.reset();
                messageAdapter.notifyDataSetChanged();
            }
        }
    }
}
