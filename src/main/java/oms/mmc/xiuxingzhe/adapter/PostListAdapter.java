/*
 * Binds posts to rows showing the title, date, comment count, praise count and state, the author's
 * face and name, a line of praising users and a grid of attached images. Clicking praise flips the
 * post's praise state and count locally and redraws at once. It then sends the change through
 * AppContext.likeTopic with a PraiseCallback, which either restores the earlier values or copies
 * the server's result onto the same Post. Image views are created on each bind with ids taken from
 * an incrementing counter, and RelativeLayout rules refer to those ids to lay the images out two
 * per row.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.DensityUtils;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 帖子列表数据绑定
 */
public class PostListAdapter extends BaseAdapter {
	private List<Post> posts;
	private LayoutInflater inflater;
	private int layoutResId;
	/**
	 * When false, the face layout and name are hidden and no avatar is loaded.
	 */
	private boolean showFace = true;
	private Context context;
	private Bitmap defaultPortrait;
	private BitmapManager bitmapManager;
	/**
	 * Counter that supplies ids for the image views made in getView. Each image takes the next
	 * value, and the layout rules find earlier images by subtracting from it.
	 */
	private int nextViewId = 2133131248;

	public PostListAdapter(Context context, List<Post> posts, int layoutResId, boolean showFace, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.posts = posts;
		this.showFace = showFace;
		// Decoded once and passed to BitmapManager as the fallback for every remote avatar.
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	public Post getPost(int position){
		return posts.get(position);
	}
	
	public void refresh(){
	}

	/** Drops the placeholder portrait once the list goes away. */
	public void release() {
		defaultPortrait = null;
	}
	
	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return getPost(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Both the praise button and the face carry the Post as their tag, which the first line of
	 * onClick relies on.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Post post = (Post) view.getTag();
			if (view.getId() == R.id.xiuxing_post_item_praise) {
				// Example: a praised post (1) with count 5 becomes 0 and 4, and an unpraised post
				// with count 5 becomes 1 and 6.
				int isDig = post.getIsPraise();
                int count = post.getPraiseCount();
                if(isDig == 1){
                	isDig = 0;
                	count --;
                }else{
                	isDig = 1;
                	count ++;
                }
                AppContext appContext = (AppContext) context.getApplicationContext();
                // The callback is built here, before the setters run, so it captures the
                // pre-toggle values. Moving the setters above this line would make a failure
                // restore the new values.
                appContext.likeTopic(context, post.getId(), isDig, new PraiseCallback(post));
                post.setIsPraise(isDig);
                post.setPraiseCount(count);
                // Redraws at once so the new state shows without waiting for the server.
                notifyDataSetChanged();
			}
			else if(view.getId() == R.id.xiuxing_post_item_face){
				Navigator.openUserCenter(context, post.getAuthorId(), post.getAuthor());
			}
		}
	};
	
	/**
	 * Receives the result of a praise toggle. It is created before the local flip and keeps the
	 * state from before it, which a failure puts back. A non-null result copies the server's
	 * state, count and praise list onto the post; a null result keeps the local values.
	 */
	class PraiseCallback implements SelectionListener<PraiseAction>{
		Post original;
		Post current;
		int originalPraise;
		int originalCount;
		
		public PraiseCallback(Post post){
			original = post;
			current = post;
			originalPraise = post.getIsPraise();
			originalCount = post.getPraiseCount();
		}
		@Override
		public void onItemChanged(int index) {
			// Restores both saved values whatever index is passed.
			current.setIsPraise(originalPraise);
			current.setPraiseCount(originalCount);
			notifyDataSetChanged();
		}

		@Override
		public void onItemSelected(PraiseAction item) {
			if(item != null){
				current.setIsPraise(item.getIsDig());
				current.setPraiseCount(item.getCount());
				current.setPraiseList(item.getPraiseList());
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * A name view in the praise line carries a Praise and opens that user's center. The whole
	 * praise layout carries the Post and opens its full praise list.
	 */
	protected View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.xiuxing_praise_name_layout_name){
				Praise praise = (Praise) v.getTag();
				Navigator.openUserCenter(context, praise.getUserName(), praise.getNickName());
			}
			else if(v.getId() == R.id.xiuxing_post_item_praise_layout){
				Post post = (Post) v.getTag();
				Navigator.openPraiseList(context, post);
			}
		}
	};
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PostViewHolder vh = null;
		View convertViews = convertView;
		// A new row is inflated without a parent, and every child lookup is cached in the holder
		// kept as the row tag.
		if (convertView == null) {
			convertViews = inflater.inflate(layoutResId, null);
			vh = new PostViewHolder();
			vh.title = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_title);
			vh.content = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_content);
			vh.comment = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_comment);
			vh.praise = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_praise);
			vh.date = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_data);
			vh.name = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_name);
			vh.imageLayout = (RelativeLayout) convertViews.findViewById(R.id.xiuxing_post_item_image_layout);
			vh.face = (ImageView) convertViews.findViewById(R.id.xiuxing_post_item_face);
			vh.flag = (ImageView) convertViews.findViewById(R.id.xiuxing_shequ_main_recom_person_flag);
			vh.faceLayout = convertViews.findViewById(R.id.xiuxing_post_item_face_layout);
			vh.praiseLayout = convertViews.findViewById(R.id.xiuxing_post_item_praise_layout);
			vh.praiseItemLayout = (LinearLayout) convertViews.findViewById(R.id.xiuxing_post_item_praise_item_layout);
			vh.praiseEnd = (TextView) convertViews.findViewById(R.id.xiuxing_post_item_praise_end);
			convertViews.setTag(vh);
		} else {
			vh = (PostViewHolder) convertView.getTag();
			convertViews = convertView;
		}
		Post post = posts.get(pos);
		vh.title.setText(post.getTitle());
		vh.title.setTag(post);
		vh.date.setText(StringUtils.formatDate(post.getPubDate()));
		vh.comment.setText(post.getCommentCount() + "");
		// A positive count shows the number; zero or less shows the praise label instead.
		vh.praise.setText(post.getPraiseCount() > 0 ? String.valueOf(post.getPraiseCount()) : context.getString(R.string.xiuxing_praise));
		vh.praise.setTag(post);
		vh.praise.setOnClickListener(itemClickListener);
		// Only the values 1 and 0 change the icon and colour. Any other value leaves whatever a
		// recycled row last showed.
		if(post.getIsPraise() == 1){
			vh.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise_pre, 0, 0, 0);
			vh.praise.setTextColor(context.getResources().getColor(R.color.xiuxing_post_praise));
		}else if(post.getIsPraise() == 0){
			vh.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise, 0, 0, 0);
			vh.praise.setTextColor(context.getResources().getColor(R.color.oms_mmc_gray));
		}
		if(post.getAuthorType() == 2){
			vh.flag.setVisibility(View.VISIBLE);
		}else{
			vh.flag.setVisibility(View.GONE);
		}
		vh.content.setText(post.getBody());
		// An empty author name falls back to the default name string.
		vh.name.setText(StringUtils.isEmpty(post.getAuthor()) ? context.getString(R.string.xxz_default_name) : post.getAuthor());
		if (showFace) {
			// getFace() must not be null whenever showFace is true.
			String image = post.getFace().getThumbnail();
			if (StringUtils.isEmpty(image)) {
				vh.face.setImageResource(R.drawable.xiuxing_default_portrait_mini);
			} else {
				bitmapManager.display(image, vh.face, defaultPortrait);
			}
			vh.face.setTag(post);
			vh.face.setOnClickListener(itemClickListener);
			vh.faceLayout.setVisibility(View.VISIBLE);
			vh.name.setVisibility(View.VISIBLE);
		} 
		else {
			vh.faceLayout.setVisibility(View.GONE);
			vh.name.setVisibility(View.GONE);
		}
		
		// The praise line is cleared before each rebuild so a recycled row never keeps another
		// post's names.
		vh.praiseItemLayout.removeAllViews();
		if(post.getPraiseList() != null && post.getPraiseList().size() > 0){
			vh.praiseLayout.setVisibility(View.VISIBLE);
			for(int i = 0; i < post.getPraiseList().size(); i ++){
				Praise praise = (Praise) post.getPraiseList().get(i);
				View layout = inflater.inflate(R.layout.xiuxing_praise_name_layout, null);
				TextView nameView = (TextView) layout.findViewById(R.id.xiuxing_praise_name_layout_name);
				TextView diviView = (TextView) layout.findViewById(R.id.xiuxing_praise_name_layout_divi);
				// getNickName() must not return null, because length() is called on it next.
				String name = praise.getNickName();
				// Names longer than 8 characters keep their first 7 and gain "..". A 10-character
				// name becomes 7 characters plus the dots, 9 in all.
				if(name.length() > 8){
					name = name.substring(0, 7) + "..";
				}
				nameView.setText(name);
				// The divider is hidden after the last name, so dividers appear only between
				// names.
				if(i == post.getPraiseList().size() - 1){
					diviView.setVisibility(View.GONE);
				}else{
					diviView.setVisibility(View.VISIBLE);
				}

				nameView.setTag(praise);
				nameView.setOnClickListener(praiseClickListener);
				vh.praiseItemLayout.addView(layout);
			}
			// With more than 2 praises, the ending string is formatted with the total count. With
			// 2 or fewer, the second ending string is used and takes no count.
			if(post.getPraiseCount() > 2){
				String text = String.format(context.getString(R.string.xiuxing_praise_text_end), post.getPraiseCount());
				vh.praiseEnd.setText(text);
			}else{
				vh.praiseEnd.setText(context.getString(R.string.xiuxing_praise_text_end2));
			}
		}else{
			vh.praiseLayout.setVisibility(View.GONE);
		}
		// The tag and listener are set even when the layout is hidden, so they are ready if it is
		// shown on a later bind.
		vh.praiseLayout.setTag(post);
		vh.praiseLayout.setOnClickListener(praiseClickListener);
		
		List<Attachment> images = post.getImagesUrl();
		// Old images are cleared on each bind. A null or empty list leaves the layout empty, and
		// the empty case returns early.
		vh.imageLayout.removeAllViews();
		if (images != null) {
			if (images.size() == 0) {
				return convertViews;
			}
			// A 4dp margin and a 100dp width are converted to pixels for the current screen
			// density.
			int margin = DensityUtils.dipToPx(context, 4);
			int width = 100;
			width = DensityUtils.dipToPx(context, width);
			int index = 0;
			for (Attachment imageUrl : images) {
				ImageView img = new ImageView(context);
				// The pre-increment makes nextViewId equal to this image's id, which the rules
				// below subtract from.
				img.setId(++nextViewId);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img.setImageDrawable(Constants.placeholderDrawable());
				vh.imageLayout.addView(img);
				// addView without explicit params gives the view the RelativeLayout's default
				// LayoutParams, which is why the cast holds and the values can be changed
				// afterwards.
				RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img.getLayoutParams();
				rp.width = width;
				rp.topMargin = margin;
				rp.rightMargin = margin;
				// two images per row: place below the image two back, right of the previous one
				int column = index % 2;
				int row = index / 2;
				if (row > 0) {
					rp.addRule(RelativeLayout.BELOW, nextViewId - 2);
				}
				if (column > 0) {
					rp.addRule(RelativeLayout.RIGHT_OF, nextViewId - 1);
				}
				boolean large = false;
				// With several images each one is a square of the computed width. A single image
				// gets a height of 300 raw pixels and is loaded with large set to true.
				if(images.size() > 1){
					rp.height = width;
					large = false;
				}else{
					rp.height = 300;
					large = true;
				}
				// The thumbnail is preferred, then the original URL. With neither, the view is
				// hidden but stays in the layout with its id.
				String thumbnail = imageUrl.getThumbnail();
				String original = imageUrl.getOriginal();
				if (!StringUtils.isEmpty(thumbnail)) {
					bitmapManager.display(thumbnail,img, null, large);
				} else if (!StringUtils.isEmpty(original)) {
					bitmapManager.display(original,img, null, large);
				} else {
					img.setVisibility(View.GONE);
				}
				index++;
			}
		}
		return convertViews;
	}

	static class PostViewHolder {

		public TextView comment;
		public TextView date;
		public TextView name;
		public RelativeLayout imageLayout;
		public ImageView face;
		public TextView title;
		public TextView content;
		public TextView praise;
		private View praiseLayout;
		private View faceLayout;
		private LinearLayout praiseItemLayout;
		private TextView praiseEnd;
		private ImageView flag;

	}
}
