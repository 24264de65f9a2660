/*
 * Lists the music entries that dbManager returns for type 2 in an ActionSlideExpandableListView,
 * one row per Mp3Vo, with an empty view and a back button that pops this fragment from
 * SongKeActivity. Each row's expanded buttons work as follows: A adds the song to list 1, B asks
 * for confirmation and then removes it from list 2, C asks for confirmation and then deletes it
 * with deleteSongFully, and D shares it. Tapping a row opens SongKePlayActivity at that position
 * in play list 2, but only when an SD card is present. musicList, adapter, emptyView and dbManager
 * are inherited from SongKeListFragment, and onCreate must fill musicList before onViewCreated
 * wraps it in the adapter.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.slideexpandable.library.ActionSlideExpandableListView;
import oms.mmc.util.NetworkUtil;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.SongKePlayActivity;
import oms.mmc.xiuxingzhe.bean.ExpandableViewHolder;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 修性者--晚课Fragment
 */
public class MyWankeFragment extends SongKeListFragment{
	
	/**
	 * The screen title, set to the "my wanke" string in onViewCreated.
	 */
	private TextView titleView;
	private ActionSlideExpandableListView listView;
	
	public static MyWankeFragment newInstance() {
		MyWankeFragment fragment = new MyWankeFragment();
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Type 2 is also the lesson number passed to removeFromLesson and the playListIndex used
		// for playback on this screen. MyZaokeFragment uses 1 for all three.
		musicList = dbManager.getMusicByType(2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.single_expandable_list, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ActionSlideExpandableListView) view.findViewById(R.id.expandable_list);
		// The adapter holds the same musicList instance rather than a copy, so positions reported
		// by the list view index straight into musicList.
		adapter = new MyWankeAdapter(
				getActivity(),
				musicList
				);
		//-----空列表视图
		emptyView = createEmptyView(getString(R.string.xiuxing_songke_empty_wanke));
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		
		// 设置列表项点击事件，上下滑动
		listView.setActionListener(new ActionSlideExpandableListView.OnActionClickListener(){
			@Override
			public void onClick(View itemView, View clickedView, final int position) {
				// Adding to the morning list (type 1) happens at once, with no confirmation.
				if(clickedView.getId() == R.id.buttonA){
					//---添加到早课列表
					addToLesson(musicList.get(position), 1);
				}else if(clickedView.getId() == R.id.buttonB){
					//---从列表中删除
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:{
								// position is final so that this callback, which runs after the
								// dialog closes, removes the row the user pressed.
								removeFromLesson(position, 2);
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:{
								break;
							}
							}
						}
					};
					String msg = getActivity().getString(R.string.xiuxing_songke_remove_wanke_tip);
					// The song name is substituted into the message with ".mp3" removed; for
					// example, "abc.mp3" becomes "abc".
					msg = String.format(msg, musicList.get(position).getName().replace(".mp3", "") );
					new CustomDialog.Builder(getActivity())
					.setMessage(msg)
					.setPositiveButton(R.string.xiuxing_confirm, dialogClickListener)
					.setNegativeButton(R.string.xiuxing_cancel, dialogClickListener)
					.show();
				}else if(clickedView.getId() == R.id.buttonC){
					//---删除
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:{
								// musicList is read when the user confirms, not when the dialog
								// was opened.
								deleteSongFully(musicList.get(position));
								break;
							}
							case DialogInterface.BUTTON_NEGATIVE:{
								break;
							}
							}
						}
					};
					String msg = getActivity().getString(R.string.xiuxing_music_delete_content);
					msg = String.format(msg, musicList.get(position).getName().replace(".mp3", "") );
					new CustomDialog.Builder(getActivity())
					.setMessage(msg)
					.setPositiveButton(R.string.xiuxing_confirm, dialogClickListener)
					.setNegativeButton(R.string.xiuxing_cancel, dialogClickListener)
					.show();
				}else if(clickedView.getId() == R.id.buttonD){
					//---分享
					shareSong(musicList.get(position));
				}
			}
		},  R.id.buttonA, R.id.buttonB, R.id.buttonC, R.id.buttonD);
		view.findViewById(R.id.xx_songke_activity_left_btn).setOnClickListener(backClickListener);
		titleView = (TextView) view.findViewById(R.id.xx_songke_activity_title);
		titleView.setText(getString(R.string.xiuxing_songke_my_wanke));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(NetworkUtil.hasSdCard()){
					Intent intent = new Intent(getActivity(), SongKePlayActivity.class);
			        PlayVo playVo = new PlayVo();
			        // playIndex is the tapped row; playListIndex 2 selects this list for the
			        // player.
			        playVo.playIndex = position;
			        playVo.playListIndex = 2;
			        intent.putExtra("playVo", playVo);
			        startActivity(intent);
				}else{
					Navigator.showToast(getActivity(), R.string.sd_not_exist);
				}
				
			}
		});
	}
	
	/**
	 * The id check limits this listener to the title bar's back button, which pops this fragment
	 * from the host SongKeActivity.
	 */
	private android.view.View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.xx_songke_activity_left_btn){
				((SongKeActivity)getActivity()).popFragment();
			}
		}
	};
	
	/**
	 * 我的晚课适配器
	 *
	 */
	public class MyWankeAdapter extends BaseAdapter{

		List<Mp3Vo> items;
		LayoutInflater inflater;
		public MyWankeAdapter(Context context, List<Mp3Vo> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpandableViewHolder holder;
	        // A new row is inflated only when no recycled view is offered. Its child views are
	        // cached in an ExpandableViewHolder tag so later binds skip findViewById.
	        if (convertView == null) {

	            convertView = inflater.inflate(R.layout.expandable_list_item,
	                    null);

	            holder = new ExpandableViewHolder();

	            holder.textview = (TextView) convertView
	                    .findViewById(R.id.expandable_list_item_title);
	            holder.btnA = (Button) convertView.findViewById(R.id.buttonA);
	            holder.btnB = (Button) convertView.findViewById(R.id.buttonB);
	            holder.btnC = (Button) convertView.findViewById(R.id.buttonC);
	            holder.btnD = (Button) convertView.findViewById(R.id.buttonD);
	            
	            // The expand toggle is stored in the holder too, although this adapter never
	            // changes it.
	            holder.btnMore = (Button) convertView.findViewById(R.id.expandable_toggle_button);

	            convertView.setTag(holder);
	        } else {
	            holder = (ExpandableViewHolder) convertView.getTag();
	        }


	        String itemname = "";
	        // In network mode 0 the file name is shown as stored. Any other mode passes it through
	        // TextConverter.convert first.
	        if(getAppContext().getNetworkMode() == 0){
	        	itemname = items.get(position).getName().replace(".mp3", "");
			}else{
				
				itemname = TextConverter.convert(items.get(position).getName().replace(".mp3", ""));
			}
	        
	        // Numbering is one-based, because position+1 is added before the string concatenation;
	        // for example, position 0 with "abc.mp3" gives "1.abc".
	        holder.textview.setText(position+1+"."+itemname);
	        // Labels and icons are set on every bind, so a recycled row always carries this
	        // screen's add-to-zaoke and remove-from-wanke buttons.
	        holder.btnA.setText(getString(R.string.xiuxing_songke_add_zaoke));
	        holder.btnB.setText(getString(R.string.xiuxing_songke_remove_wanke));
	        holder.btnA.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xx_songke_add_zaoke, 0, 0);
	        holder.btnB.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.xx_songke_remove_wanke, 0, 0);
	        return convertView;
		}
		
	}

}
