/*
 * Rotating banner of order notices fetched in pages of 20. requestNotices sends upId or downId as
 * a cursor, chosen by mode, to RequestManager.getOrder. A response with status 1 has its data.list
 * parsed by setOrderNoticeData, which moves the cursors and queues the notices. showNextNotice
 * shows one every 5 seconds and, once the queue is empty, shows the pending image and asks for
 * newer notices again. Errors, other statuses and empty pages retry after 30 seconds, and a click
 * hands the shown notice's link to QiYuanActivity.start.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpResponse;
import com.mmc.base.http.error.HttpError;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.OrderNoticeData;
import oms.mmc.xiuxingzhe.http.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInformationView extends LinearLayout {
	private TextView noticeText;
	private ImageView pendingImage;
	private LinearLayout contentLayout;
	private LinearLayout noticeBackground;
	private Queue<OrderNoticeData> noticeQueue = new LinkedList<OrderNoticeData>();
	private int upId = 0;
	private int downId = 0;
	private List<OrderNoticeData> noticeData;
	private boolean reachedEnd = false;
	private Context context;
	/**
	 * Mode of the most recent request, read back when its response is parsed.
	 */
	private RequestManager.OrderNoticeMode requestMode;

    public NoticeInformationView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public NoticeInformationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Each call posts one more delayed UP request; nothing here removes it.
     */
    private void scheduleRefresh() {
    	// 30 秒后刷新一次
    	postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			requestNotices(RequestManager.OrderNoticeMode.UP);
    		}
    	}, 30000);
    }

    private void initView(Context context) {
    	this.context = context; 
    	
    	LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.xiuxing_qiuyuan_purchase_information, this, false);
        addView(view);
        
        pendingImage = (ImageView) view.findViewById(R.id.xiuxing_notice_content_panding);
        contentLayout = (LinearLayout) view.findViewById(R.id.xiuxing_notice_content);
        
        noticeText = (TextView) view.findViewById(R.id.xiuxing_qiuyuan_purchase_information);
        noticeBackground = (LinearLayout) view.findViewById(R.id.notice_bg);
        // Selection lets a marquee ellipsize, if the layout sets one, scroll.
        noticeText.setSelected(true);
        
        this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks do nothing until a notice with a non-empty link is showing; the tag is
				// set in showNextNotice.
				OrderNoticeData orderNoticeData = (OrderNoticeData) noticeText.getTag();
				if (orderNoticeData == null)
					return ;
				String link = orderNoticeData.getLink();
				if (TextUtils.isEmpty(link)) {
					return;
				}

                QiYuanActivity.start(NoticeInformationView.this.context, link);
			}
		});
    }
    
    private void showNoticeList() {
    	setNotices(noticeData);
    }
    
    private void showNextNotice() {
    	// An empty queue ends the 5-second chain: the pending image shows while newer notices are
    	// fetched, and a non-empty result restarts the chain through setNotices.
    	if (noticeQueue.size() == 0) {
    		showPending();
    		
    		// 重复
    		requestNotices(RequestManager.OrderNoticeMode.UP);
    		return ;
		}
    	
    	showContent();
    	
    	OrderNoticeData data = noticeQueue.poll();
    	// Fills the notice template with nickname, temple name and days; the result is parsed as
    	// HTML.
    	String text = String.format(context.getString(R.string.xiuxing_qiuyuan_order_notice_data_string),
    			data.getNickname(),
    			data.getTemple_name(),
    			data.getDays());
    	
    	noticeText.setTag(data);
    	noticeText.setText(Html.fromHtml(text));
    	
    	// Posted on the text view, this advances the rotation every 5 seconds.
    	noticeText.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			showNextNotice();
    		}
    	}, 5000);
    }
    
    private void showContent() {
    	pendingImage.setVisibility(GONE);
		contentLayout.setVisibility(VISIBLE);
    }
    
    private void showPending() {
    	pendingImage.setVisibility(VISIBLE);
		contentLayout.setVisibility(GONE);
    }
    
    public void setNotices(List<OrderNoticeData> data) {
    	// Replaces anything still queued and shows the first new notice at once.
    	noticeQueue.clear();
    	noticeQueue.addAll(data);
    	showNextNotice();
    }
    
    public void requestNotices(final RequestManager.OrderNoticeMode mode) {
    	int id = 0;
    	// Any other mode, including null, sends id 0.
    	if (mode == RequestManager.OrderNoticeMode.UP) {
    		id = upId;
    	} else if (mode == RequestManager.OrderNoticeMode.DOWN) {
    		id = downId;
    	}
    	
    	requestMode = mode;
    	
    	RequestManager.getOrder(context, id, mode, 20, new HttpCallback<String>() {
			@Override
			public void onFinish() {
				
			}

			@Override
			public void onError(HttpError error) {
				scheduleRefresh();
			}

			@Override
			public void onResponse(HttpResponse response) {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status", 0);
					// Any status other than 1 schedules a refresh.
					if (status != 1) {
						scheduleRefresh();
						return ;
					}
					JSONObject data = json.optJSONObject("data");
					// The list is passed on as raw JSON text for Gson to parse.
					String list = data.optString("list");
					setOrderNoticeData(list);
				} catch (JSONException e) {
					e.printStackTrace();
					scheduleRefresh();
				}
			}
		});
    }

    public void setOrderNoticeData(String data) {
    	Gson gson = new Gson();
		
		Type type = new TypeToken<List<OrderNoticeData>>() {}.getType();
		noticeData = gson.fromJson(data, type);

		// Empty page: UP with the end not yet reached asks for a DOWN page instead, and DOWN marks
		// the end. Otherwise a refresh is scheduled in 30 seconds, except for any other mode,
		// which returns with nothing scheduled.
		if (noticeData.size() == 0) { // 看请求阶段
			if (requestMode == RequestManager.OrderNoticeMode.UP) {
				// 向末尾请求
				if (!reachedEnd) {
					requestNotices(RequestManager.OrderNoticeMode.DOWN);
					return ;
				} else {
					// 不做处理，一会接着刷新
				}
			} else if (requestMode == RequestManager.OrderNoticeMode.DOWN) {
				// 不做处理，一会接着刷新
				reachedEnd = true;
			} else {
				return ;
			}
			scheduleRefresh();
			return ;
		}
		
		// The first non-empty page sets both cursors; afterwards UP pages move upId to their first
		// item and DOWN pages move downId to their last. Example: a first page with ids 50 to 31
		// gives upId 50 and downId 31.
		if (upId != 0 || downId != 0) {
			if (requestMode == RequestManager.OrderNoticeMode.UP) {
				// 向上滚动
				upId = noticeData.get(0).getId();
			} else if (requestMode == RequestManager.OrderNoticeMode.DOWN) {
				downId = noticeData.get(noticeData.size()-1).getId();
			}
		} else {
			upId = noticeData.get(0).getId();
			downId = noticeData.get(noticeData.size()-1).getId();
		}
		
		showNoticeList();
	}
    
    
}
