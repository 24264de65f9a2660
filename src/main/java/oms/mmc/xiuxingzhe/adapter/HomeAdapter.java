/*
 * Renders a community home feed with four kinds of row: posts, a grid of recommended friends,
 * circles, and campaigns. getView switches on each HomeItem's type and reuses a recycled row only
 * when its tag holds the holder class for that type. It then fills the row from the item's bean.
 * Click listeners shared by all rows read their data back from view tags. Praising a post changes
 * it locally at once, sends the request through AppContext, and lets PraiseCallback either apply
 * the server's values or put back the earlier ones, each followed by notifyDataSetChanged.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.HomeItem;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.util.DensityUtils;

/**
 * @describe 社区-主页面
 */
public class HomeAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<HomeItem> items;// 数据集合
    private LayoutInflater inflater;// 视图容器
    /**
     * Loader supplied by the caller; it loads post attachment images and is handed on to each
     * RecommendAdapter for the friend grid.
     */
    private BitmapManager bitmapManager;
    /**
     * Decoded once in the constructor and passed as the placeholder while a post author's avatar
     * loads.
     */
    private Bitmap defaultPortrait;

    // 动态生成的图片视图id，逐个递增
    private int nextViewId = R.id.xly_shequ_main_post_quanzi_name;
    /**
     * Loader created here for avatars, circle icons and campaign backgrounds, kept apart from the
     * caller's loader used for post images.
     */
    private BitmapManager ownBitmapManager;
    private Bitmap campaignDefaultBg;
    private UserManager accountManager;
    private Bitmap defaultCircleIcon;

    /**
     * The list is kept by reference, so later edits to it show up after notifyDataSetChanged. The
     * three placeholder bitmaps are decoded here once rather than on every bind.
     */
    public HomeAdapter(Context context, List<HomeItem> topics, BitmapManager BitmapManager) {
        this.context = context;
        this.items = topics;
        this.inflater = LayoutInflater.from(this.context);
        this.bitmapManager = BitmapManager;
        this.accountManager = UserManager.getInstance();
        ownBitmapManager = new BitmapManager(context);
        campaignDefaultBg = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.xiuxing_campaign_default_bg);
        defaultPortrait = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.xiuxing_default_portrait_mini);
        defaultCircleIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.xiuxing_shequ_circle_default_icon);
    }

    /**
     * Guard used before actions that need an account. When nobody is logged in it shows a tip and
     * starts the login flow, then returns false so the caller stops before changing anything.
     */
    private boolean ensureLoggedIn() {
        if (accountManager.isLoggedIn()) {
            return true;
        } else {
            Navigator.showToast(context, R.string.xiuxing_login_request_tips);
            UserManager.startLogin(context);
            return false;
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or the position is at or past its end.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    /**
     * @return 返回当前位置Item的类型
     */
    @Override
    public int getItemViewType(int position) {
        // Types 1 to 4 pick the post, friend, circle and campaign layouts in getView. A null list
        // or a position past the end falls back to 0, which matches no layout case.
        return items != null && position < items.size() ? items.get(position).getType() : 0;
    }

    /**
     * @return 返回不同Item视图的总数
     */
    @Override
    public int getViewTypeCount() {
        // Five slots cover types 0 to 4, which keeps every value returned by getItemViewType
        // inside the range the view recycler accepts.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                PostViewHolder postViewHolder;
                // The instanceof check keeps a recycled row of another layout from being cast to
                // the wrong holder; in that case a fresh layout is inflated.
                if (convertView != null && convertView.getTag() instanceof PostViewHolder) {
                    postViewHolder = (PostViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.xiuxing_shequ_main_post_item, null);
                    postViewHolder = new PostViewHolder();
                    postViewHolder.faceView = (ImageView) convertView.findViewById(R.id.xiuxing_post_item_face);
                    postViewHolder.nameView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_name);// 发帖人姓名
                    postViewHolder.titleView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_title);//标题
                    postViewHolder.contentView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_content);
                    postViewHolder.dateView = (TextView) convertView.findViewById(R.id.xiuxing_post_detail_data);
                    postViewHolder.praiseView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_praise);
                    postViewHolder.commentView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_comment);
                    postViewHolder.typeView = (TextView) convertView.findViewById(R.id.xiuxing_post_detail_type);
                    postViewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.xiuxing_post_item_image_layout);
                    postViewHolder.flagView = (ImageView) convertView.findViewById(R.id.xiuxing_shequ_main_post_flag);
                    postViewHolder.praiseLayout = convertView.findViewById(R.id.xiuxing_post_item_praise_layout);
                    //添加赞的name
                    postViewHolder.praiseItemLayout = (LinearLayout) convertView.findViewById(R.id.xiuxing_post_item_praise_item_layout);
                    postViewHolder.praiseEndView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_praise_end);
                    convertView.setTag(postViewHolder);
                }
                Post post = items.get(position).getPost();
                // Only author type 2 shows the flag icon; every other value hides it, so recycled
                // rows don't keep a stale flag.
                if (post.getAuthorType() == 2) {
                    postViewHolder.flagView.setVisibility(View.VISIBLE);
                } else {
                    postViewHolder.flagView.setVisibility(View.GONE);
                }
                //判断名字有无，无时用默认名字
                if (StringUtils.isEmpty(post.getAuthor())) {
                    postViewHolder.nameView.setText(context.getString(R.string.xxz_default_name));
                } else {
                    postViewHolder.nameView.setText(post.getAuthor());
                }
                postViewHolder.titleView.setText(post.getTitle());
                postViewHolder.contentView.setText(post.getBody());
                // A count of zero shows the praise label text instead of the digit 0.
                if (post.getPraiseCount() > 0) {
                    postViewHolder.praiseView.setText(String.valueOf(post.getPraiseCount()));
                } else {
                    postViewHolder.praiseView.setText(context.getString(R.string.xiuxing_praise));
                }
                // The Post is stored on each clickable view so the one shared postClickListener
                // can tell which post was tapped.
                postViewHolder.praiseView.setTag(post);
                postViewHolder.faceView.setTag(post);
                postViewHolder.typeView.setTag(post);
                postViewHolder.praiseView.setOnClickListener(postClickListener);
                postViewHolder.faceView.setOnClickListener(postClickListener);
                postViewHolder.typeView.setOnClickListener(postClickListener);
                // Value 1 means the current user has praised the post: highlighted icon and
                // colour. Value 0 gives the plain icon in gray.
                if (post.getIsPraise() == 1) {
                    postViewHolder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise_pre, 0, 0, 0);
                    postViewHolder.praiseView.setTextColor(context.getResources().getColor(R.color.xiuxing_post_praise));
                } else if (post.getIsPraise() == 0) {
                    postViewHolder.praiseView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_mini_praise, 0, 0, 0);
                    postViewHolder.praiseView.setTextColor(context.getResources().getColor(R.color.oms_mmc_gray));
                }

                postViewHolder.commentView.setText(String.valueOf(post.getCommentCount()));
                //如果是推荐帖子则展示推荐字样
                if (post.getIsRecommend() == 1) {
                    postViewHolder.dateView.setText(context.getString(R.string.xiuxing_recommed));
                } else {
                    postViewHolder.dateView.setText(StringUtils.formatDate(post.getPubDate()));
                }
                postViewHolder.typeView.setText(post.getCatalog());
                String imgUrl = post.getFace().getThumbnail();
                if (!StringUtils.isEmpty(imgUrl)) {
                    ownBitmapManager.display(imgUrl, postViewHolder.faceView, defaultPortrait);
                } else {
                    postViewHolder.faceView.setImageResource(R.drawable.xiuxing_default_portrait_mini);
                }
                // The holder may come from a recycled row, so the previous post's praise names are
                // cleared before this post's names are added.
                postViewHolder.praiseItemLayout.removeAllViews();
                if (post.getPraiseList() != null && post.getPraiseList().size() > 0) {
                    postViewHolder.praiseLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < post.getPraiseList().size(); i++) {
                        Praise praise = post.getPraiseList().get(i);
                        View view = inflater.inflate(R.layout.xiuxing_praise_name_layout, null);
                        TextView nameView = (TextView) view.findViewById(R.id.xiuxing_praise_name_layout_name);
                        TextView diviView = (TextView) view.findViewById(R.id.xiuxing_praise_name_layout_divi);
                        String nickName = praise.getNickName();
                        // Long nicknames are cut to seven characters plus "..". For example, a
                        // 10-character name becomes 7 characters followed by "..", 9 in all.
                        if (nickName.length() > 8) {
                            nickName = nickName.substring(0, 7) + "..";
                        }
                        nameView.setText(nickName);
                        // Each name view carries a divider, which is hidden on the last name so
                        // the list doesn't end with a separator.
                        if (i == post.getPraiseList().size() - 1) {
                            diviView.setVisibility(View.GONE);
                        } else {
                            diviView.setVisibility(View.VISIBLE);
                        }
                        nameView.setTag(praise);
                        nameView.setOnClickListener(postClickListener);
                        postViewHolder.praiseItemLayout.addView(view);
                    }
                    // Above two praises the ending text is formatted with the total count, for
                    // example 5. At one or two praises a fixed ending string is used.
                    if (post.getPraiseCount() > 2) {
                        String formatterPriase = String.format(context.getString(R.string.xiuxing_praise_text_end), post.getPraiseCount());
                        postViewHolder.praiseEndView.setText(formatterPriase);
                    } else {
                        postViewHolder.praiseEndView.setText(context.getString(R.string.xiuxing_praise_text_end2));
                    }
                } else {
                    postViewHolder.praiseLayout.setVisibility(View.GONE);
                }
                postViewHolder.praiseLayout.setTag(post);
                postViewHolder.praiseLayout.setOnClickListener(postClickListener);
                List<Attachment> urls = post.getImagesUrl();
                // The image area is rebuilt from scratch on every bind. With no attachments the
                // row returns here with the area left empty.
                postViewHolder.imageLayout.removeAllViews();
                if (urls == null) {
                    return convertView;
                } else if (urls.size() == 0) {
                    return convertView;
                } else {

                    // The 4 dp margin and the 100 dp tile size are turned into pixels for the
                    // current screen density.
                    int imgMargin = DensityUtils.dipToPx(context, 4);
                    // 寬高
                    int imgWH = DensityUtils.dipToPx(context, 100);
                    RelativeLayout.LayoutParams imgParams;

                    ImageView imgChild;
                    String thumbUrl, originUrl;
                    int line = 0, column = 0;
                    int index = 0;
                    for (Attachment attachments : urls) {
                        imgChild = new ImageView(context);
                        // Each image takes the next id from a counter that rises across all binds.
                        // That way, within this loop, nextViewId - 1 is the previous image and
                        // nextViewId - 2 is the image two before it.
                        imgChild.setId(++nextViewId);
                        imgChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imgChild.setImageDrawable(Constants.placeholderDrawable());

                        // The child is added before its layout params are read. RelativeLayout
                        // then supplies default RelativeLayout.LayoutParams, and the cast on the
                        // next line relies on that.
                        postViewHolder.imageLayout.addView(imgChild);

                        imgParams = (RelativeLayout.LayoutParams) imgChild.getLayoutParams();
                        imgParams.width = imgWH;
                        imgParams.topMargin = imgMargin;
                        imgParams.rightMargin = imgMargin;
                        //横向第几个
                        column = index % 2;
                        //第几行
                        line = index / 2;
                        boolean isSingle = false;
                        if (line > 0) {
                            imgParams.addRule(RelativeLayout.BELOW, (nextViewId - 2));
                        }
                        if (column > 0) {
                            imgParams.addRule(RelativeLayout.RIGHT_OF, (nextViewId - 1));
                        }
                        // 获取圖片適配
                        if (urls.size() > 1) {
                            imgParams.height = imgWH;
                            isSingle = false;
                        } else {
                            imgParams.height = 300;
                            isSingle = true;
                        }
                        thumbUrl = attachments.getThumbnail();
                        originUrl = attachments.getOriginal();
                        // The thumbnail is preferred and the original is the fallback. With
                        // neither URL the tile is hidden.
                        if (!StringUtils.isEmpty(thumbUrl)) {
                            bitmapManager.display(thumbUrl, imgChild, null, isSingle);
                        } else if (!StringUtils.isEmpty(originUrl)) {
                            bitmapManager.display(originUrl, imgChild, null, isSingle);
                        } else {
                            imgChild.setVisibility(View.GONE);
                        }
                        index++;
                    }
                }
                break;
            case 2:
                RecommendViewHolder personViewHolder;
                if (convertView != null && convertView.getTag() instanceof RecommendViewHolder) {
                    personViewHolder = (RecommendViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.xiuxing_shequ_main_recom_person, null);
                    personViewHolder = new RecommendViewHolder();
                    personViewHolder.personGrid = (GridView) convertView.findViewById(R.id.xiuxing_shequ_main_person_gridview);
                    convertView.setTag(personViewHolder);
                }
                // Each bind builds a new RecommendAdapter for this row's friends, so a recycled
                // grid never shows another row's data.
                List<Friend> item = items.get(position).getFriends();
                // friendClickListener reads positions from the list tagged on the clicked grid.
                personViewHolder.personGrid.setTag(item);
                RecommendAdapter adapter = new RecommendAdapter(context, item, bitmapManager);
                personViewHolder.personGrid.setAdapter(adapter);
                personViewHolder.personGrid.setOnItemClickListener(friendClickListener);
                break;
            case 3:
                CircleViewHolder circleViewHolder;
                if (convertView != null && convertView.getTag() instanceof CircleViewHolder) {
                    circleViewHolder = (CircleViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.xiuxing_shequ_main_love_subject, null);
                    circleViewHolder = new CircleViewHolder();
                    circleViewHolder.quanziTitleView = (TextView) convertView.findViewById(R.id.xiuxing_shequ_main_love_quanzi_title);
                    circleViewHolder.subjectTitleView = (TextView) convertView.findViewById(R.id.xiuxing_shequ_subject_title);
                    circleViewHolder.postView = (TextView) convertView.findViewById(R.id.xiuxing_shequ_main_love_quanzi_post);
                    circleViewHolder.personView = (TextView) convertView.findViewById(R.id.xiuxing_shequ_main_love_quanzi_person);
                    circleViewHolder.iconView = (ImageView) convertView.findViewById(R.id.xiuxing_shequ_main_love_quanzi_icon);
                    circleViewHolder.lineView = (TextView) convertView.findViewById(R.id.xiuxing_shequ_main_love_subject_line);
                    convertView.setTag(circleViewHolder);
                }
                // The circle header and its line show only on the first of a run of circle rows.
                // For example, if positions 4, 5 and 6 are circles, only position 4 shows the
                // header.
                if (position - 1 >= 0 && getItemViewType(position - 1) == 3) {
                    circleViewHolder.subjectTitleView.setVisibility(View.GONE);
                    circleViewHolder.lineView.setVisibility(View.GONE);
                } else {
                    circleViewHolder.subjectTitleView.setVisibility(View.VISIBLE);
                    circleViewHolder.lineView.setVisibility(View.VISIBLE);
                }
                Circle circle = items.get(position).getCircle();
                circleViewHolder.quanziTitleView.setText(circle.getCategory());
                circleViewHolder.postView.setText(String.valueOf(circle.getPostCount()));
                circleViewHolder.personView.setText(String.valueOf(circle.getFollowerCount()));
                // The circle icon comes from its URL through the loader, with the default icon as
                // placeholder. With no URL the default resource is set directly.
                if (!StringUtils.isEmpty(circle.getThumbUrlNew())) {
                    ownBitmapManager.display(circle.getThumbUrlNew(), circleViewHolder.iconView, defaultCircleIcon);
                } else {
                    circleViewHolder.iconView.setImageResource(R.drawable.xiuxing_shequ_circle_default_icon);

                }
                break;
            case 4:
                CampaignViewHolder holder;
                int heartType, isJoin, isManager;
                if (convertView != null && convertView.getTag() instanceof CampaignViewHolder) {
                    holder = (CampaignViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.xiuxing_campaign_list_item, null);
                    holder = new CampaignViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_title);
                    holder.backgroundView = (ImageView) convertView.findViewById(R.id.xiuxing_campaign_list_item_bg);
                    holder.typeView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_campaign_type);
                    holder.commentCountView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_comment_count);
                    holder.joinCountView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_join_count);
                    holder.dateView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_data);
                    holder.typeIcon = (ImageView) convertView.findViewById(R.id.xiuxing_campaign_list_item_type);
                    holder.stateView = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_state);
                    holder.catalogView = (TextView) convertView.findViewById(R.id.xiuxing_main_campaign_item_catelog);
                    convertView.setTag(holder);
                }
                // As with circles, the campaign catalog header shows only when the row above is
                // not also a campaign.
                if (position - 1 >= 0 && getItemViewType(position - 1) == 4) {
                    holder.catalogView.setVisibility(View.GONE);
                } else {
                    holder.catalogView.setVisibility(View.VISIBLE);
                }
                Campaign campaign = items.get(position).getCampaign();
                holder.titleView.setText(campaign.getTitle());
                // 设置活动开始时间
                holder.dateView.setText(StringUtils.formatDate(campaign.getStartTime()));
                // Concatenating with "" turns the int counts into text for setText.
                holder.commentCountView.setText("" + campaign.getCommentCount());
                holder.joinCountView.setText("" + campaign.getJoinCount());
                // 设置活动类型
                if (campaign.getCampaignType() == 1) {
                    holder.typeView.setText(context.getString(R.string.xiuxing_campaign_location));
                } else if (campaign.getCampaignType() == 2) {
                    holder.typeView.setText(context.getString(R.string.xiuxing_campaign_net));
                }
                // Heat type 0 hides the badge, 2 shows the hot badge and 1 the new badge.
                heartType = campaign.getHeatType();
                if (heartType == 0) {
                    holder.typeIcon.setVisibility(View.GONE);
                } else if (heartType == 2) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setBackgroundResource(R.drawable.xiuxing_shequ_hot);
                } else if (heartType == 1) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setBackgroundResource(R.drawable.xiuxing_shequ_new);
                }
                isJoin = campaign.getIsJoin();
                isManager = campaign.getIsManager();
                // The joined label shows only for a participant who is not a manager of the
                // campaign.
                if (isJoin == 1 && isManager != 1) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(context.getString(R.string.xiuxing_campagin_type_join));
                } else {
                    holder.stateView.setVisibility(View.GONE);
                }
                // Applied after the join check, so the over label wins. A joined campaign that has
                // ended shows "over", not "joined".
                if (campaign.getIsOver() == 1) {
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(context.getString(R.string.xiuxing_campagin_type_over));
                }
                // 设置活动图片
                List<Attachment> attachList = campaign.getAttachment();
                // Only the first attachment supplies the background. Its thumbnail is preferred,
                // then the original, and the default background covers a missing attachment or
                // missing URLs.
                Attachment a = null;
                if (attachList != null && attachList.size() != 0) {
                    a = attachList.get(0);
                }
                if (a != null) {
                    if (!TextUtils.isEmpty(a.getThumbnail())) {
                        ownBitmapManager.display(a.getThumbnail(), holder.backgroundView, campaignDefaultBg);
                    } else if (!TextUtils.isEmpty(a.getOriginal())) {
                        ownBitmapManager.display(a.getOriginal(), holder.backgroundView, campaignDefaultBg);
                    } else {
                        holder.backgroundView.setImageResource(R.drawable.xiuxing_campaign_default_bg);
                    }
                } else {
                    holder.backgroundView.setImageResource(R.drawable.xiuxing_campaign_default_bg);
                }
                break;
        }
        return convertView;
    }

    /**
     * Shared by every recommended-friend grid. It logs an analytics event, then opens the tapped
     * friend's user centre using the friend list the grid was tagged with in getView.
     */
    AdapterView.OnItemClickListener friendClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            MobclickAgent.onEvent(context, "shouyeqita", "推荐善缘的点击");
            // i is the grid position, used as an index into the clicked grid's friends.
            @SuppressWarnings("unchecked")
            List<Friend> gridFriends = (List<Friend>) adapterView.getTag();
            Navigator.openUserCenter(context, gridFriends.get(i).getName(), gridFriends.get(i).getNickname());
        }
    };
    /**
     * 帖子相关的点击监听器（点赞、分类、头像、点赞人）
     */
    View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int praiseTag;

            // Dispatches on the id of the clicked view. Each branch reads the object getView put
            // on that view's tag: a Post for the praise count, type, face and praise layout, and a
            // Praise for a name.
            if (v.getId() == R.id.xiuxing_post_item_praise) {
                Post newPost = (Post) v.getTag();
                // Login is checked before any local state changes, so a logged-out tap leaves the
                // post untouched.
                if (!ensureLoggedIn()) {
                    return;
                }
                int count = newPost.getPraiseCount();
                // Toggles the praise. If the post is already praised, the request sends 0 and the
                // count drops, for example from 3 to 2. Otherwise it sends 1 and the count rises.
                if (newPost.getIsPraise() == 1) {
                    //如果点赞状态为1，则点赞的请求参数应该时0
                    praiseTag = 0;
                    count--;
                } else {
                    praiseTag = 1;
                    count++;
                }
                AppContext ac = (AppContext) context.getApplicationContext();
                // The callback is built before the post is changed below, so it captures the
                // pre-toggle flag and count it may need to put back.
                ac.likeTopic(context, newPost.getId(), praiseTag, new PraiseCallback(newPost));
                // The new state is applied right away and the list redrawn, without waiting for
                // the request's answer.
                newPost.setIsPraise(praiseTag);
                newPost.setPraiseCount(count);
                notifyDataSetChanged();
            } else if (v.getId() == R.id.xiuxing_post_detail_type) {
                Post post = (Post) v.getTag();
                Navigator.openPostList(context, post.getCataId(), post.getCatalog());
            } else if (v.getId() == R.id.xiuxing_post_item_face) {
                Post post = (Post) v.getTag();
                Navigator.openUserCenter(context, post.getAuthorId(), post.getAuthor());
            } else if (v.getId() == R.id.xiuxing_praise_name_layout_name) {
                Praise praise = (Praise) v.getTag();
                Navigator.openUserCenter(context, praise.getUserName(), praise.getNickName());
            } else if (v.getId() == R.id.xiuxing_post_item_praise_layout) {
                Post post = (Post) v.getTag();
                Navigator.openPraiseList(context, post);
            }
        }
    };

    /**
     * original and current start as the same Post instance; the praise state from before the
     * request is kept for a failure to put back.
     */
    class PraiseCallback implements SelectionListener<PraiseAction> {

        Post original;
        Post current;
        /**
         * Praise flag and count taken at construction, before the click handler changes the post;
         * onItemChanged restores them.
         */
        int originalPraise;
        int originalCount;

        public PraiseCallback(Post post) {
            original = post;
            current = post;
            originalPraise = post.getIsPraise();
            originalCount = post.getPraiseCount();
        }

        @Override
        public void onItemSelected(PraiseAction action) {
            // A non-null result replaces the flag, count and praiser list with the server's
            // values. A null result leaves the locally set state in place.
            if (action != null) {
                current.setIsPraise(action.getIsDig());
                current.setPraiseCount(action.getCount());
                current.setPraiseList(action.getPraiseList());
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemChanged(int currentPageIndex) {
            // 恢复为原始帖子
            current.setIsPraise(originalPraise);
            current.setPraiseCount(originalCount);
            notifyDataSetChanged();
        }
    }


    /**
     * Caches the child views of a post row so rebinding a recycled row needs no further lookups.
     * The holder is stored as the row's tag.
     */
    static class PostViewHolder {
        ImageView faceView;
        TextView nameView;
        TextView titleView;
        TextView contentView;
        TextView dateView;
        TextView praiseView;
        TextView commentView;
        TextView typeView;
        RelativeLayout imageLayout;
        ImageView flagView;
        View praiseLayout;
        LinearLayout praiseItemLayout;
        TextView praiseEndView;
    }

    /**
     * Child views of a circle row. The subject title and line are toggled per position to show a
     * header only at the start of a run of circles.
     */
    static class CircleViewHolder {
        TextView quanziTitleView;
        TextView subjectTitleView;
        TextView postView;
        TextView personView;
        ImageView iconView;
        TextView lineView;
    }

    /**
     * A friend row holds just the grid; its adapter and tag are replaced on every bind.
     */
    static class RecommendViewHolder {
        GridView personGrid;
    }

    /**
     * Child views of a campaign row. The catalog view is its section header, shown only on the
     * first of consecutive campaign rows.
     */
    static class CampaignViewHolder {
        public ImageView backgroundView;
        public ImageView typeIcon;
        public TextView titleView;
        public TextView joinCountView;
        public TextView commentCountView;
        public TextView stateView;
        public TextView dateView;
        public TextView typeView;
        public TextView catalogView;
    }
}
