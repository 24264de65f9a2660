/*
 * System-message tab page on top of BaseListFragment. loadPage supplies the data, createAdapter
 * renders it with MessageAdapter, and onItemClick2 routes taps to onMessageClicked. The list lives
 * in the MessageStats cache: loadPage reads it, optionally puts the app context's default messages
 * in front, and saves it back. A tap marks the cached entry read and opens the screen for the
 * message's type. Image loading through imageCache is paused during flings and while the fragment
 * is paused.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.MessageAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Message;
import oms.mmc.xiuxingzhe.bean.MessageList;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.messaging.MessageStats;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * <p>
 * 站内消息列表
 * <p>
 */

// 站内信件
public class MessageListFragment
    extends BaseListFragment
{

    /**
     * Image loader handed to the adapter. It is paused and resumed by the scroll and lifecycle
     * handlers below.
     */
    private BitmapManager imageCache;

    /**
     * Lets onActivityCreated trigger its first load only once per fragment instance.
     */
    boolean loaded = false;

    @Override
    public BaseAdapter createAdapter(List dataList)
    {
        return new MessageAdapter(getActivity(), dataList, R.layout.xiuxing_msg_message_item, imageCache);
    }

    @Override
    public MessageData<MessageList> loadPage(final int offset, final int count, final boolean doDefaultLoad)
    {
        // Starts from the cached list, or from an empty MessageList when nothing is cached.
        MessageList cacheData = oms.mmc.xiuxingzhe.messaging.MessageStats.getCachedMessageList(getAppContext());
        MessageList newMsgList;
        if (cacheData == null)
        {
            newMsgList = new MessageList();
        }
        else
        {
            newMsgList = cacheData;
        }

        try
        {
            // 如果是自动加载模式，则需要加入默认消息
            if (doDefaultLoad)
            {
                // On a default load, the app context's messages are inserted at index 0, so they
                // appear above the cached ones. When there are none, the cached list is used as
                // is.
                MessageList defaultMsgs = getAppContext().getMessages();
                if (defaultMsgs != null)
                {
                    newMsgList.getList().addAll(0, defaultMsgs.getList());
                }
            }

            // The result is built before saving. If saving throws, the catch branch returns an
            // error result in place of this one.
            MessageData<MessageList> ret = new MessageData<MessageList>(newMsgList);

            // 存储消息
            oms.mmc.xiuxingzhe.messaging.MessageStats.saveMessageList(getAppContext(), newMsgList);

            return ret;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An error is wrapped in a MessageData holding the exception, so the caller gets a
            // result object in both outcomes.
            return new MessageData<MessageList>(e);
        }
    }

    public void onMessageClicked(int position, Message message)
    {
        Logger.d("[msg] current Message= " + message);
        // 改变当前列表的状态，并刷新列表
        if (message.isRead != 1)
        {
            // Only an unread message changes the cache. The clicked position is used directly as
            // the index into the cached list, that entry's isRead is set to 1, and the list is
            // saved. An empty or missing cache is left alone.
            MessageList cacheData = oms.mmc.xiuxingzhe.messaging.MessageStats.getCachedMessageList(getAppContext());
            if (cacheData != null && cacheData.getList().size() != 0)
            {
                cacheData.getList().get(position).isRead = 1;
                oms.mmc.xiuxingzhe.messaging.MessageStats.saveMessageList(getAppContext(), cacheData);
            }
        }

        // 根据不同的消息类型跳转到新的UI界面
        if (message.type == 1)
        {
            // Type 1 opens a post and type 2 opens a campaign, both by messageId. Type 3 clears
            // the notice count and then acts on message.action. Any other type only refreshes the
            // list.
            Navigator.openPostDetail(getActivity(), message.messageId);
        }
        else if (message.type == 2)
        {
            Navigator.openCampaignDetailById(getActivity(), message.messageId);
        }
        else if (message.type == 3)
        {
            oms.mmc.xiuxingzhe.messaging.MessageStats.saveNoticeCount(getAppContext(), 0);

            if (message.action == 1)
            {
                // For action 1, content carries the post id as text, which is converted with
                // StringUtils.toInt.
                Navigator.openPostDetail(getActivity(), StringUtils.toInt(message.content));
            }
            else if (message.action == 3)
            {
                Navigator.openModifyUserInfo(getActivity(), false);
            }
            else if (message.action == 2)
            {
                Navigator.openCampaignDetailById(getActivity(), 1000);
            }
        }

        // Runs after every tap so the list redraws from its current data.
        notifyDataChanged();
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        super.onScrollStateChanged(view, scrollState);
        // Image loading pauses only during a fling and resumes for idle or touch scrolling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            imageCache.pause();
        }
        else
        {
            imageCache.resume();
        }
    }

    @Override
    public void onItemClick2(int position, BaseEntity entity)
    {
        onMessageClicked(position, (Message) entity);
    }

    @Override
    public View createErrorView(LayoutInflater inflater)
    {
        View view = inflater.inflate(R.layout.xiuxing_listview_empty_layout, null);
        TextView emptyText = (TextView) view.findViewById(R.id.xiuxing_listview_empty_text);
        TextView emptyText2 = (TextView) view.findViewById(R.id.xiuxing_listview_empty_text_2);
        Button button = (Button) view.findViewById(R.id.refresh);
        ImageView icon = (ImageView) view.findViewById(R.id.xiuxing_listview_empty_icon);
        // The error view fills its parent, shows the "no messages" texts, hides the refresh button
        // and starts out GONE.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        emptyText.setText(getString(R.string.xiuxing_list_empty_message));
        emptyText2.setText(getString(R.string.xiuxing_list_empty_message2));
        emptyText.setGravity(Gravity.CENTER);
        button.setVisibility(View.GONE);
        icon.setBackgroundResource(R.drawable.xiuxing_listview_empty_icon2);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // First load when the activity is created. Later reloads come from onResume.
        if (!loaded)
        {
            loaded = true;
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // imageCache is assigned before super.onCreate runs, because createAdapter and the scroll
        // and lifecycle handlers all read it.
        this.imageCache = getImageCache();
        this.imageCache.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.imageCache.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.imageCache.resume();
        // Every resume reloads the page and then resets the stored notice count to 0.
        loadNextPage();
        MessageStats.saveNoticeCount(getAppContext(), 0);
    }

}
