/*
 * Renders a wall of scenes, one per selected Buddha image, each drawn from the record LiFoDao
 * loads for the adapter's key and the entry's index. getView builds a new LifoSceneView for each
 * position and picks the image, the halo animations, the flower, fruit and incense pictures or
 * frame animations, and the incense smoke from that record. Expiry checks compare each offering's
 * time with startTime, which is captured once in the constructor. Clicks on the six buttons and
 * touches on the whole scene go to listeners that the caller can replace. Both listeners default
 * to objects that do nothing.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.LiFoVo;
import oms.mmc.xiuxingzhe.database.LiFoDao;
import oms.mmc.xiuxingzhe.util.BitmapUtils;
import oms.mmc.xiuxingzhe.util.TimeUtil;
import oms.mmc.xiuxingzhe.view.LifoSceneView;

/**
 * 佛像墙适配器类
 */
public class FoxiangAdapter extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private Animation circleAnim;
	private Animation rotateAnim;
	private Animation rotateAnim2;
	/**
	 * Indexed by the integer parsed from each names entry, and its length of 14 also caps
	 * getCount.
	 */
	public Integer[] foxiangIds = {R.drawable.xiuxing_foxiang_nile,
			R.drawable.xiuxing_foxiang_weituo,
			R.drawable.xiuxing_foxiang_anituofo,
			R.drawable.xiuxing_foxiang_shijiamoni,
			R.drawable.xiuxing_foxiang_yaoshi,
			R.drawable.xiuxing_foxiang_darirulai,
			R.drawable.xiuxing_foxiang_dashezhi,
			R.drawable.xiuxing_foxiang_guanyin,
			R.drawable.xiuxing_foxiang_wensu,
			R.drawable.xiuxing_foxiang_puxian,
			R.drawable.xiuxing_foxiang_budongzun,
			R.drawable.xiuxing_foxiang_xukongzang,
			R.drawable.xiuxing_foxiang_zhunti,
			R.drawable.xiuxing_foxiang_dizang};
	/**
	 * Flower, fruit and incense pictures are indexed by the offering position stored in the
	 * record; index 0 is the empty slot shown before anything is offered.
	 */
	private Integer[] huapingIds = 
			{R.drawable.xiuxing_huaping,
			R.drawable.xiuxing_huaping_diyongjinlian,
			R.drawable.xiuxing_huaping_huangjiang,
			R.drawable.xiuxing_miangui,
			R.drawable.xiuxing_huaping_jidanhua,
			R.drawable.xiuxing_huaping_wenshu,
			R.drawable.xiuxing_huaping_hehua,
			R.drawable.xiuxing_huaping_yulan,
			R.drawable.xiuxing_huaping_mantuoluo
			};
	private Integer[] fruitIds = 
			{R.drawable.xiuxing_fruit_panzi,
			R.drawable.xiuxing_fruit_chengzi,
			R.drawable.xiuxing_fruit_apple,
			R.drawable.xiuxing_fruit_lizhi,
			R.drawable.xiuxing_fruit_taozi,
			R.drawable.xiuxing_fruit_putao,
			R.drawable.xiuxing_fruit_renshen,
			R.drawable.xiuxing_fruit_yintao,
			R.drawable.xiuxing_fruit_xueli,
			R.drawable.xiuxing_fruit_fotou
			};
	private Integer[] xiangIds = 
			{R.drawable.xiuxing_xiang,
			R.drawable.xiuxing_xiang_pingan,
			R.drawable.xiuxing_xiang_zhihui,
			R.drawable.xiuxing_xiang_xiaozai,
			R.drawable.xiuxing_xiang_zengyuan,
			R.drawable.xiuxing_xiang_zengfu,
			R.drawable.xiuxing_xiang_qiuzi,
			R.drawable.xiuxing_xiang_zengcai
			};
	
	/**
	 * Numeric strings, each used both as the record id and as the index into foxiangIds and
	 * nameList.
	 */
	private List<String> names;
	private boolean useBitmap;	//是否以缩放位图显示佛像并显示佛像名称
	private String key;
	private LiFoDao dataManager;
	private String[] nameList;
	/**
	 * All expiry checks in getView use this fixed time, so an offering that runs out while the
	 * adapter lives is only shown as expired once a new adapter is created.
	 */
	private long startTime;
	
	public FoxiangAdapter(Context context,List<String> names,boolean useBitmap,String key){
		this.context = context;
		this.names = names;
		this.useBitmap = useBitmap;
		this.key = key;
		dataManager = LiFoDao.getInstance(context);
		// Parallel to foxiangIds: nameList[i] is the display name for foxiangIds[i].
		nameList = context.getResources().getStringArray(R.array.xiuxing_fo_name);
		startTime = System.currentTimeMillis();
	}
	
	public static interface OnItemClickListener {
		void onClick(View v);
	}

	/**
	 * No-op defaults let getView wire the listeners without null checks before any setter is
	 * called.
	 */
	private OnItemClickListener clickListener = new OnItemClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	private OnItemTouchListener touchListener =new OnItemTouchListener() {
		@Override
		public void onItemTouch(View v, MotionEvent event) {
		}
	};
	public static interface OnItemTouchListener {
		void onItemTouch(View v, MotionEvent event);
	}
	
	public void setOnItemTouchListener(OnItemTouchListener listener) {
		this.touchListener = listener;
	}


	/**
	 * Shows one scene per name plus one extra empty slot, up to the 14 images. For example, 3
	 * names give 4 scenes, while 14 or more names give 14.
	 */
	@Override
	public int getCount() {
		if(names.size() >= foxiangIds.length){
			return foxiangIds.length;
		}else{
			return names.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		FoxiangViewHolder holder = new FoxiangViewHolder();
		LiFoVo vo;
		// The extra slot past the last name loads its record with id -1.
		if(position < names.size()){
			vo = dataManager.loadLiFoVo(key, Integer.valueOf(names.get(position)));
		}else{
			vo = dataManager.loadLiFoVo(key, -1);
		}
		// convertView is never reused; every call inflates a fresh scene, so no animation or
		// visibility state carries over from another position.
		convertView = new LifoSceneView(context);
		holder.lights1 = convertView.findViewById(R.id.lights_1);
		holder.lights2 = convertView.findViewById(R.id.lights_2);
		holder.flowerLeft = (ImageButton) convertView.findViewById(R.id.flower_left);
		holder.foxiangButton = (ImageButton) convertView.findViewById(R.id.foxiang);
		holder.flowerRight = (ImageButton) convertView.findViewById(R.id.flower_right);
		holder.fruitLeft = (ImageButton) convertView.findViewById(R.id.fruit_left);
		holder.fruitRight = (ImageButton) convertView.findViewById(R.id.fruit_right);
		holder.xiangButton = (ImageButton) convertView.findViewById(R.id.xianglu);
		holder.smog1 = convertView.findViewById(R.id.xiangsmog_1);
		holder.smog2 = convertView.findViewById(R.id.xiangsmog_2);
		holder.smog3 = convertView.findViewById(R.id.xiangsmog_3);
		holder.circleImage = (ImageView) convertView.findViewById(R.id.circle_image);
		holder.guangRotate = (ImageView) convertView.findViewById(R.id.guang_rotate);
		holder.guangRotate2 = (ImageView) convertView.findViewById(R.id.guang_rotate_2);
		holder.nameText = (TextView) convertView.findViewById(R.id.lifo_foxiang_name);
		// A request state of 0 shows the placeholder image with all three halo views hidden. Any
		// other state shows the image at foxiangIds[names[position]] and restarts the three halo
		// animations.
		if(useBitmap){
			Bitmap foxiang_bitmap;
			if(vo.getRequestState() == 0){
				foxiang_bitmap = decodeRaw(R.drawable.xiuxing_lifo_gonqingfoxiang);
				holder.circleImage.setVisibility(View.GONE);
				holder.guangRotate.setVisibility(View.GONE);
				holder.guangRotate2.setVisibility(View.GONE);
			}else{
				foxiang_bitmap = decodeRaw(this.foxiangIds[Integer.valueOf(names.get(position))]);
				holder.circleImage.setVisibility(View.VISIBLE);
				holder.guangRotate.setVisibility(View.VISIBLE);
				holder.guangRotate2.setVisibility(View.VISIBLE);
				circleAnim = AnimationUtils.loadAnimation(context, R.anim.lifo_circle_anim);
				holder.circleImage.startAnimation(circleAnim);
				rotateAnim = AnimationUtils.loadAnimation(context, R.anim.xiuxing_set_rotate);
				holder.guangRotate.startAnimation(rotateAnim);
				rotateAnim2 = AnimationUtils.loadAnimation(context, R.anim.xiuxing_set_rotate2);
				holder.guangRotate2.startAnimation(rotateAnim2);
			}
			// The decoded image is scaled by BitmapUtils with the arguments 100 and 130 before
			// being set as the button background.
			BitmapDrawable bd = BitmapUtils.scaleBitmap(foxiang_bitmap,100,130);
			holder.foxiangButton.setBackgroundDrawable(bd);
			// Only positions with a name get a caption, so the extra empty slot has none.
			if(position < names.size()){
				holder.nameText.setText(nameList[Integer.valueOf(names.get(position))]);
			}
		}else{
			if(vo.getRequestState() == 0){
				holder.foxiangButton.setBackgroundResource(R.drawable.xiuxing_lifo_gonqingfoxiang);
				holder.circleImage.setVisibility(View.GONE);
				holder.guangRotate.setVisibility(View.GONE);
				holder.guangRotate2.setVisibility(View.GONE);
			}else{
				holder.foxiangButton.setBackgroundResource(this.foxiangIds[Integer.valueOf(names.get(position))]);
				holder.circleImage.setVisibility(View.VISIBLE);
				holder.guangRotate.setVisibility(View.VISIBLE);
				holder.guangRotate2.setVisibility(View.VISIBLE);
				circleAnim = AnimationUtils.loadAnimation(context, R.anim.lifo_circle_anim);
				holder.circleImage.startAnimation(circleAnim);
				rotateAnim = AnimationUtils.loadAnimation(context, R.anim.xiuxing_set_rotate);
				holder.guangRotate.startAnimation(rotateAnim);
				rotateAnim2 = AnimationUtils.loadAnimation(context, R.anim.xiuxing_set_rotate2);
				holder.guangRotate2.startAnimation(rotateAnim2);
			}
		}
		//供品动画实现
		if((vo.getFlowerPosition() == 0 && vo.getRequestState() != 0) || (vo.getFlowerPosition() > 0 && startTime-vo.getFlowerTime()>TimeUtil.hoursToMillis(vo.getFlowerLimi()))){
			// The flower frame animation plays when the slot is empty but the image has been
			// requested, or when an offering exists and its time has run out. For example, if
			// hoursToMillis(limit) is 86400000 and the offering was made 90000000 ms before
			// startTime, then 90000000 > 86400000 and the animation plays.
			holder.flowerLeft.setBackgroundResource(R.drawable.xiuxing_lifo_flower_anim);
			holder.flowerRight.setBackgroundResource(R.drawable.xiuxing_lifo_flower_anim);
			holder.flowerLeftAnim = (AnimationDrawable) holder.flowerLeft.getBackground();
			holder.flowerRightAnim = (AnimationDrawable) holder.flowerRight.getBackground();
			holder.flowerLeftAnim.start();
			holder.flowerRightAnim.start();
		}else{
			// Otherwise the stored flower position picks the static picture shown on both sides.
			holder.flowerLeft.setBackgroundResource(this.huapingIds[vo.getFlowerPosition()]);
			holder.flowerRight.setBackgroundResource(this.huapingIds[vo.getFlowerPosition()]);
		}
		
		//水果动画实现
		if((vo.getFruitPositon() == 0 && vo.getRequestState() != 0) || (vo.getFruitPositon() > 0 && startTime-vo.getFruitTime() > TimeUtil.hoursToMillis(vo.getFruitLimi()))){
			// Uses the same empty-or-expired rule as the flowers, applied to the fruit position,
			// time and limit.
			holder.fruitLeft.setBackgroundResource(R.drawable.xiuxing_lifo_fruit_anim);
			holder.fruitRight.setBackgroundResource(R.drawable.xiuxing_lifo_fruit_anim);
			holder.fruitLeftAnim = (AnimationDrawable) holder.fruitLeft.getBackground();
			holder.fruitRightAnim = (AnimationDrawable) holder.fruitRight.getBackground();
			holder.fruitLeftAnim.start();
			holder.fruitRightAnim.start();
		}else{
			// Otherwise the stored fruit position picks the static picture shown on both sides.
			holder.fruitLeft.setBackgroundResource(this.fruitIds[vo.getFruitPositon()]);
			holder.fruitRight.setBackgroundResource(this.fruitIds[vo.getFruitPositon()]);
		}
	
		//线香动画实现
		if((vo.getXiangPosition() == 0 && vo.getRequestState() != 0) || (vo.getXiangPosition() > 0 && startTime-vo.getXiangTime() > TimeUtil.hoursToMillis(vo.getXiangLimi()))){
			// The same empty-or-expired rule drives the incense burner animation.
			holder.xiangButton.setBackgroundResource(R.drawable.xiuxing_lifo_xiang_anim);
			holder.xiangAnim = (AnimationDrawable) holder.xiangButton.getBackground();
			holder.xiangAnim.start();
		}else{
			// Otherwise the stored incense position picks the static incense picture.
			holder.xiangButton.setBackgroundResource(this.xiangIds[vo.getXiangPosition()]);
		}
		//线香冒烟图片实现
		if((vo.getXiangPosition() != 0)&&(vo.getXiangPosition() <= 0 || startTime-vo.getXiangTime() <= TimeUtil.hoursToMillis(vo.getXiangLimi()))){
			// Smoke is shown only while incense is present and not yet expired. This is the
			// opposite of the expiry half of the incense rule above, so a position of 0 or an
			// expired stick hides all three smoke views.
			holder.smog1.setVisibility(View.VISIBLE);
			holder.smog2.setVisibility(View.VISIBLE);
			holder.smog3.setVisibility(View.VISIBLE);
		}else{
			holder.smog1.setVisibility(View.INVISIBLE);
			holder.smog2.setVisibility(View.INVISIBLE);
			holder.smog3.setVisibility(View.INVISIBLE);
		}
		
		// Returning true consumes every touch on the scene, so its only handling is whatever the
		// touch listener does.
		convertView.setOnTouchListener(new View.OnTouchListener() {							
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FoxiangAdapter.this.touchListener.onItemTouch(v, event);
				return true;
			}
		});
		// All six buttons share this adapter as their click handler; the receiver tells them apart
		// by the clicked view.
		holder.flowerLeft.setOnClickListener(this);
		holder.flowerRight.setOnClickListener(this);
		holder.fruitLeft.setOnClickListener(this);
		holder.fruitRight.setOnClickListener(this);
		holder.xiangButton.setOnClickListener(this);
		holder.foxiangButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		clickListener.onClick(v);
	}

	/**
	 * Decodes the resource at full size from its raw stream, and closes the stream in finally even
	 * when decoding throws; an error from close is ignored.
	 */
	private Bitmap decodeRaw(int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Filled once for each fresh scene view; it is never stored as a tag, so it lives only for the
	 * duration of the getView call.
	 */
	class FoxiangViewHolder{
		View lights1;
		View lights2;
		ImageButton flowerLeft;
		ImageButton flowerRight;
		ImageButton fruitLeft;
		ImageButton fruitRight;
		ImageButton xiangButton;
		ImageButton foxiangButton;
		View smog1;
		View smog2;
		View smog3;
		ImageView circleImage;
		ImageView guangRotate;
		ImageView guangRotate2;
		TextView nameText;
		//定义帧动画对象
		AnimationDrawable flowerLeftAnim = null;
		AnimationDrawable flowerRightAnim = null;
		AnimationDrawable fruitLeftAnim = null;
		AnimationDrawable fruitRightAnim = null;
		AnimationDrawable xiangAnim = null;
	}
	
}
