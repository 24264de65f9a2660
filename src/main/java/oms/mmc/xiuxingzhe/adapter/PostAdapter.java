/*
 * Renders a feed of Post rows with title, body, author, avatar, category, comment count, a praise
 * button and the names of users who praised the post. Two shared click listeners take their data
 * from view tags. postClickListener handles the praise toggle, the avatar and the category label.
 * praiseClickListener handles a praiser's name and the praise area as a whole. A praise tap
 * updates the Post at once and redraws. The request carries a PraiseCallback that either copies
 * the server's praise state, count and list onto the post, or restores the state captured before
 * the tap.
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
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * post 适配器
 */
public class PostAdapter extends BaseAdapter {

	private Context context;
	private List<Post> posts;

	// 布局
	private LayoutInflater inflater;
	private int layoutId;

	// 默认图片
	private Bitmap defaultPortrait;
	// 图片加载器
	private BitmapManager bitmapManager;

	/**
	 * Shared by every row; the tapped view's tag must hold that row's Post.
	 */
	View.OnClickListener postClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			Post post = (Post) view.getTag();
			if (view.getId() == R.id.xiuxing_post_item_praise) {
				// The new state comes from the current one. Example: isPraise 1 with 5 praises
				// becomes state 0 and count 4. Any other isPraise value becomes 1, and the count
				// goes up by one.
				int isPraise = post.getIsPraise();
				int praiseState = 0;
				int praiseCount = post.getPraiseCount();
				if (isPraise == 1) {
					praiseState = 0;
					praiseCount--;
				} else {
					praiseState = 1;
					praiseCount++;
				}

				AppContext appContext = (AppContext) PostAdapter.this.context.getApplicationContext();
				// The callback is built before the post is changed below, so it captures the
				// pre-tap state for a rollback.
				appContext.likeTopic(context, post.getId(), praiseState, new PraiseCallback(post));

				post.setIsPraise(praiseState);
				post.setPraiseCount(praiseCount);
				PostAdapter.this.notifyDataSetChanged();

			} else if (view.getId() == R.id.xiuxing_post_item_face) {
				Navigator.openUserCenter(PostAdapter.this.context, post.getAuthorId(), post.getAuthor());

			} else if (view.getId() == R.id.xiuxing_post_detail_type) {
				Navigator.openPostList(PostAdapter.this.context, post.getCataId(), post.getCatalog());
			}

		}

	};

	/**
	 * The tag differs by view: a praiser's name view carries a Praise, while the praise area
	 * carries the whole Post.
	 */
	protected View.OnClickListener praiseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.xiuxing_praise_name_layout_name) {
				Praise praise = (Praise) v.getTag();
				Navigator.openUserCenter(PostAdapter.this.context, praise.getUserName(), praise.getNickName());

			} else if (v.getId() == R.id.xiuxing_post_item_praise_layout) {
				Post post = (Post) v.getTag();
				Navigator.openPraiseList(PostAdapter.this.context, post);
			}
		}

	};

	public PostAdapter(Context context, List<Post> posts, int layoutId, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.posts = posts;
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	public Post getPost(int position) {
		return posts.get(position);
	}

	public int getCount() {
		return posts.size();
	}

	public Object getItem(int position) {
		return getPost(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// view ends up either freshly inflated or the recycled convertView, and it is returned in
		// both cases.
		View view = null;
		ViewHolder holder;

		if (convertView == null) {
			view = inflater.inflate(layoutId, null);

			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.xiuxing_post_item_title);
			holder.content = (TextView) view.findViewById(R.id.xiuxing_post_item_content);
			holder.date = (TextView) view.findViewById(R.id.xiuxing_post_detail_data);
			holder.name = (TextView) view.findViewById(R.id.xiuxing_post_item_name);
			holder.type = (TextView) view.findViewById(R.id.xiuxing_post_detail_type);
			holder.comment = (TextView) view.findViewById(R.id.xiuxing_post_item_comment);
			holder.praise = (TextView) view.findViewById(R.id.xiuxing_post_item_praise);
			holder.imageLayout = (RelativeLayout) view.findViewById(R.id.xiuxing_post_item_image_layout);
			holder.face = (ImageView) view.findViewById(R.id.xiuxing_post_item_face);
			holder.flag = (ImageView) view.findViewById(R.id.xiuxing_shequ_main_post_flag);
			holder.praiseLayout = view.findViewById(R.id.xiuxing_post_item_praise_layout);
			holder.praiseItemLayout = (LinearLayout) view.findViewById(R.id.xiuxing_post_item_praise_item_layout);
			holder.praiseEnd = (TextView) view.findViewById(R.id.xiuxing_post_item_praise_end);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();

		}

		final Post post = posts.get(position);
		// 设置标题
		holder.title.setText(post.getTitle());

		// 设置头像
		holder.face.setTag(post);
		// Tags and listeners are reassigned on each bind because recycled rows still point at the
		// previous Post.
		holder.face.setOnClickListener(postClickListener);

		// 设置是否认证flag
		if (post.getAuthorType() == 2) {
			holder.flag.setVisibility(View.VISIBLE);
		} else {
			holder.flag.setVisibility(View.GONE);
		}

		// 设置Comment 评论数
		holder.comment.setText(String.valueOf(post.getCommentCount()));

		// 设置为顶
		holder.praise.setText((post.getPraiseCount() > 0) ? String.valueOf(post.getPraiseCount()) : context.getString(R.string.xiuxing_praise));
		// The text set just above falls back to a string resource when the count is 0 or less.
		holder.praise.setTag(post);
		holder.praise.setOnClickListener(postClickListener);

		// An isPraise value other than 0 or 1 changes neither the icon nor the color, so a
		// recycled row keeps the previous row's look.
		if (post.getIsPraise() == 1) {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise_pre, 0, 0, 0);
			holder.praise.setTextColor(context.getResources().getColor(R.color.xiuxing_post_praise));
		} else if (post.getIsPraise() == 0) {
			holder.praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise, 0, 0, 0);
			holder.praise.setTextColor(context.getResources().getColor(R.color.oms_mmc_gray));
		}

		// An empty author name falls back to a default name resource.
		holder.name.setText(StringUtils.isEmpty(post.getAuthor()) ? context.getString(R.string.xxz_default_name) : post.getAuthor());

		holder.content.setText(post.getBody());
		holder.date.setText(StringUtils.formatDate(post.getPubDate()));
		holder.type.setText(post.getCatalog());
		holder.type.setTag(post);
		holder.type.setOnClickListener(postClickListener);
		// 小图片 如果没有头像，使用默认头像
		String thumbnail = (post.getFace() != null) ? post.getFace().getThumbnail() : null;
		// getFace can return null; thumbnail then stays null and the default portrait is chosen.
		if (StringUtils.isEmpty(thumbnail)) {
			holder.face.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		} else {
			bitmapManager.display(thumbnail, holder.face, defaultPortrait);
		}

		// praiselist
		holder.praiseItemLayout.removeAllViews();
		// The removeAllViews call above is needed because a recycled row's layout still holds the
		// previous post's names; without it, names would pile up. Each praise then gets its own
		// inflated name view.
		if (post.getPraiseList() != null && post.getPraiseList().size() > 0) {
			holder.praiseLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < post.getPraiseList().size(); i++) {
				Praise praise = (Praise) post.getPraiseList().get(i);
				View view2 = inflater.inflate(R.layout.xiuxing_praise_name_layout, null);
				TextView nameview = (TextView) view2.findViewById(R.id.xiuxing_praise_name_layout_name);
				TextView divi = (TextView) view2.findViewById(R.id.xiuxing_praise_name_layout_divi);
				String name = praise.getNickName();
				// Names longer than 8 characters are cut to their first 7 plus "..". A
				// 10-character name shows as 7 characters and two dots, 9 characters in all.
				if (name.length() > 8) {
					name = name.substring(0, 7) + "..";
				}
				nameview.setText(name);
				// Every name except the last shows its divider.
				if (i == post.getPraiseList().size() - 1) {
					divi.setVisibility(View.GONE);
				} else {
					divi.setVisibility(View.VISIBLE);
				}
				nameview.setTag(praise);
				nameview.setOnClickListener(praiseClickListener);
				holder.praiseItemLayout.addView(view2);
			}
			// With more than 2 praises, the ending text is formatted with the total count. With 2
			// or fewer, a fixed ending string is used.
			if (post.getPraiseCount() > 2) {
				String format = String.format(context.getString(R.string.xiuxing_praise_text_end), post.getPraiseCount());
				holder.praiseEnd.setText(format);
			} else {
				holder.praiseEnd.setText(context.getString(R.string.xiuxing_praise_text_end2));
			}
		} else {
			holder.praiseLayout.setVisibility(View.GONE);
		}
		// The praise area is tagged and given its listener on every bind, whichever branch ran
		// above.
		holder.praiseLayout.setTag(post);
		holder.praiseLayout.setOnClickListener(praiseClickListener);

		return view;
	}

	static class ViewHolder {

		public TextView title;

		public ImageView face;

		public TextView content;

		public TextView date;

		public TextView name;

		public TextView comment;

		public TextView praise;

		public RelativeLayout imageLayout;

		public TextView type;

		private ImageView flag;

		private View praiseLayout;
		private LinearLayout praiseItemLayout;
		private TextView praiseEnd;

	}

	/**
	 * 顶操作回调函数
	 */
	class PraiseCallback implements SelectionListener<PraiseAction> {
		/**
		 * post starts equal to post_. onItemSelected updates post, and onItemChanged puts back the
		 * praise state held before the request, then redraws.
		 */
		Post post;
		Post post_;
		int praise_;
		int count_;

		public PraiseCallback(Post post) {
			this.post_ = this.post = post;
			this.praise_ = post.getIsPraise();
			this.count_ = post.getPraiseCount();
		}

		@Override
		public void onItemSelected(PraiseAction t) {
			if (t != null) {
				// getIsDig gives the new praise state and getCount gives the total. The returned
				// list replaces the old one, so the redraw shows the server's names.
				post.setIsPraise(t.getIsDig());
				post.setPraiseCount(t.getCount());
				post.setPraiseList(t.getPraiseList());

				PostAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemChanged(int position) {
			post_.setIsPraise(praise_);
			post_.setPraiseCount(count_);
			PostAdapter.this.notifyDataSetChanged();
		}

	}

}
