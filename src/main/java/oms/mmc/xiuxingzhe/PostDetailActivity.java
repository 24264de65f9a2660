/*
 * Shows one forum post with its images, praise names and a paged comment list, and lets the user
 * comment, praise, favorite, report, close and share it. onCreate takes the post from the
 * launching intent, or builds a stub holding only an id, then binds it and asks AppContext for the
 * full detail, which comes back through postCallback and rebinds the header and bottom bar. Each
 * network action goes through AppContext with its own SelectionListener, and every one of these
 * listeners except commentDeleteCallback returns early once the activity is finishing. Praise and
 * favorite changes are written into the local post before the server answers, then replaced by the
 * server values or undone in the failure callback. bindPost and refreshCounts read views found in
 * initHeadView and createEmptyView, so those views must exist before either one runs.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.util.DensityUtils;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.CommentListAdapter;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.bean.FavoriteAction;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import callback.SelectionListener;
import callback.SizeListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.view.NetworkErrorDialog;
import oms.mmc.xiuxingzhe.widget.CommentDialog;
import oms.mmc.xiuxingzhe.widget.CustomDialog;
import oms.mmc.xiuxingzhe.widget.ReportDialog;

/**
 * The header view comes from createContentView and the bottom comment/praise bar from
 * createEmptyView. Comment paging comes from loadPage. onSizeChanged opens a reply to a given
 * comment, and the CommentDialog and ReportDialog listeners send what the user typed to the
 * server.
 */
public class PostDetailActivity extends BaseSwipeRefreshActivity implements View.OnClickListener, SizeListener, CommentDialog.CommentListener, ReportDialog.ReportListener {

    /**
     * Shared user session, read only by checkLogin to decide whether a write action may proceed.
     */
    private UserManager userManager = UserManager.getInstance();
    /**
     * Source of view ids for the generated image views: each image takes ++viewIdCounter, and the
     * grid rules point back to the ids one and two below it. The counter is never reset, so a
     * later bindPost carries on from where the last one stopped, and ids within one pass stay
     * consecutive.
     */
    private int viewIdCounter = 2133131248;

    private TextView titleText;
    private Post post;
    /**
     * The favorite value requested by the latest toggleFavorite; favoriteCallback uses it to
     * restore the previous value when the request fails.
     */
    private int favoriteTarget;

    /**
     * Read from the intent only when no post object was passed; when true, leaving the screen also
     * calls backToMain.
     */
    private boolean fromPush = false;
    /**
     * True while post holds nothing but the id from the intent; postCallback reads it to decide
     * whose praise count to keep.
     */
    private boolean isStubPost = false;
    private float fontScale = 1.0f;
    /**
     * Text size limits and step, in pixels, for increaseTextSize and decreaseTextSize; the body
     * starts at 27 px.
     */
    private final int maxTextSize = 60;
    private final int minTextSize = 20;
    private final int textSizeStep = 9;
    private float textSize = 27f;
    private int lastState = -1;

    /**
     * Id of the comment the next submitted comment answers; 0 means a reply to the post itself.
     * Every comment result resets it to 0.
     */
    public int replyTo = 0;

    private ProgressBar progressBar;
    private ReportDialog reportDialog;
    private CommentDialog commentPopup;

    private ImageView faceView;
    private TextView titleView;
    private TextView contentView;
    private TextView dateView;
    private TextView nameView;
    private TextView typeView;
    private LayoutInflater inflater;

    // 添加图片的一个容器。
    private RelativeLayout imageLayout;

    /**
     * URL of the first attachment's image as loaded in bindPost; share uses it for the shared
     * picture.
     */
    private String firstImageUrl;

    private View praiseLayout;
    private LinearLayout praiseItemLayout;
    private TextView praiseEndText;
    private PopupWindow morePopup;

    /**
     * Attachments of the current post, replaced on each bindPost; imageClickListener walks this
     * list to build the gallery.
     */
    private List<Attachment> attachments;
    /**
     * Decoded once and used as the placeholder while the author's avatar loads.
     */
    private Bitmap defaultPortrait;
    private BitmapManager bitmapManager;
    private ImageView faceFlag;

    private TextView readCountView;
    private View praiseBar;
    private View commentBar;
    private Button commentButton; // 评论
    private Button praiseButton; // 赞
    private TextView praiseTipView;
    /**
     * Animation played on the "+1"/"-1" tip after a praise tap.
     */
    private Animation praiseAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        Bundle bd = in.getExtras();
        // A full Post passed in the extras wins. Otherwise only the id (default 0) and the push
        // flag are read, and the stub is filled in when loadPost answers.
        post = (Post)bd.get("post_obj");
        if (post == null) {
            int postId = bd.getInt("post_id", 0);
            fromPush = bd.getBoolean("params_post_push", false);
            post = new Post();
            post.setId(postId);
            isStubPost = true;
        } else if (Logger.DEBUG) {
            Logger.d("show post id:" + post.getId());
        }

        defaultPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.xiuxing_default_portrait_mini);
        praiseAnim = AnimationUtils.loadAnimation(this, R.anim.praise_anim);
        bitmapManager = getBitmapManager();
        bitmapManager.setTaskStackEnabled(true);

        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);

        // The first bind shows what the intent supplied (a stub shows only defaults), then
        // loadPost(false) fetches the detail without forcing a refresh.
        bindPost();
        refreshCounts();
        loadPost(false);
    }

    /**
     * Fills the header from post, rebuilds the praise names, then rebuilds the image grid from
     * scratch. Because old image views are removed first, this can run again on every detail
     * reload without stacking images.
     */
    private void bindPost() {
        if (post != null) {
            attachments = post.getImagesUrl();
            if (titleText != null) {
                titleText.setText(post.getCatalog());
            }
            titleView.setText(post.getTitle());
            contentView.setText(post.getBody());
            nameView.setText(post.getAuthor());

            typeView.setText(post.getCatalog());
            readCountView.setText(String.format(getString(R.string.xiuxing_post_readcount), post.getReadCount()));
            // Author type 2 shows the badge over the avatar; any other value hides it.
            if (post.getAuthorType() == 2) {
                faceFlag.setVisibility(View.VISIBLE);
            } else {
                faceFlag.setVisibility(View.GONE);
            }

            dateView.setText(StringUtils.formatDate(post.getPubDate()));

            // A missing face object and an empty thumbnail URL both fall back to the bundled
            // default portrait.
            String thumbUrl = post.getFace() == null ? null : post.getFace().getThumbnail();
            if (StringUtils.isEmpty(thumbUrl)) {
                faceView.setImageResource(R.drawable.xiuxing_default_portrait_mini);
            } else {
                bitmapManager.display(thumbUrl, faceView, defaultPortrait);
            }
        }

        refreshPraiseList();

        imageLayout.removeAllViews();

        if (attachments != null) {
            if (attachments.size() != 0) {
                // Two columns share the screen width minus three 4 dp gaps and 30 dp of margin.
                // For example, on a 1080 px screen at density 3: padding 12, margin 90, so (1080 -
                // 36 - 90) / 2 = 477 px per image.
                int padding = DensityUtils.dipToPx(this, 4f);
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                int imageWidth = (screenWidth - (3 * padding) - DensityUtils.dipToPx(this, 30f)) / 2;
                // i counts images in step with j and decides the grid cell.
                int i = 0;
                for (int j = 0; j < attachments.size(); j++) {
                    int width = imageWidth;
                    boolean isSingle = false;
                    Attachment a = attachments.get(j);
                    ImageView imageView = new ImageView(this.getApplicationContext());
                    imageView.setId(++viewIdCounter);
                    // The attachment is stored on the view so imageClickListener can find its
                    // index by identity.
                    imageView.setTag(a);
                    imageView.setOnClickListener(imageClickListener);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setImageDrawable(Constants.placeholderDrawable());
                    this.imageLayout.addView(imageView);
                    // addView has already given the view RelativeLayout.LayoutParams, which is why
                    // the cast works here; fetching the params before addView would not return
                    // these.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params.width = width;
                    params.topMargin = padding;
                    params.rightMargin = padding;
                    // remX is the column and remY the row. For example, the fourth image (i = 3)
                    // goes below the id two back (the second image, same column) and to the right
                    // of the id one back (the third image).
                    int remX = i % 2;
                    int remY = i / 2;
                    if (remY > 0) {
                        params.addRule(RelativeLayout.BELOW, viewIdCounter - 2);
                    }
                    if (remX > 0) {
                        params.addRule(RelativeLayout.RIGHT_OF, viewIdCounter - 1);
                    }
                    // Several images are square cells. A lone image is given a fixed 400 px
                    // height, and isSingle tells the loader it is alone.
                    if (attachments.size() > 1) {
                        params.height = width;
                    } else {
                        params.height = 400;
                        isSingle = true;
                    }
                    // The thumbnail is preferred, then the original. An attachment with neither is
                    // hidden but still counted in i and in the id sequence. firstImageUrl is only
                    // set from the first attachment; if that one has no URL, the field keeps its
                    // earlier value.
                    String originalUrl = a.getOriginal();
                    String url = a.getThumbnail();
                    if (!StringUtils.isEmpty(url)) {
                        bitmapManager.display(url, imageView, null, isSingle);
                        if (j == 0) {
                            firstImageUrl = url;
                        }
                    } else if (!StringUtils.isEmpty(originalUrl)) {
                        bitmapManager.display(originalUrl, imageView, null, isSingle);
                        if (j == 0) {
                            firstImageUrl = originalUrl;
                        }
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    i++;
                }
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.xiuxing_post_detail_head, null);
        initHeadView(headView);

        return headView;
    }

    /**
     * Receives the post detail requested by loadPost. A null result leaves the screen as it is.
     */
    SelectionListener<Post> postCallback = new SelectionListener<Post>() {
        @Override
        public void onItemSelected(Post data) {
            if (isFinishing()) {
                return;
            }
            if (data != null) {
                // Keeps the locally held praise count over the one in the fresh detail, unless the
                // local post is only the id stub. A praise
                // tap updates the count at once, so the reloaded post must not undo it.
                if (!isStubPost) {
                    data.setPraiseCount(post.getPraiseCount());
                }
                // Once a real detail has arrived, later reloads keep the local praise count.
                isStubPost = false;
                post = data;
                // Tells other screens the praise state and list of this post, then rebinds the
                // header before the bottom bar counts.
                BroadcastSender.sendPraiseChanged(getActivity(), post.getIsPraise(), post.getPraiseCount(), post.getPraiseList());
                bindPost();
                refreshCounts();
            }
        }
        @Override
        public void onItemChanged(int resId) { }
    };

    @Override
    public BaseAdapter createAdapter(List itemList) {
        return new CommentListAdapter(getActivity(), itemList, R.layout.xiuxing_comment_list_item, bitmapManager);
    }

    @Override
    public MessageData<CommentList> loadPage(int pageIndex, int cacheIndex, boolean forceLatest) {
        // Errors are returned wrapped in MessageData rather than thrown, so the caller receives
        // either the list or the exception in one object.
        try {
            // the post's own comments (filter 0), page by page
            CommentList list = getAppContext().getCommentList(post.getId(), cacheIndex, 0, 0, forceLatest);
            return new MessageData<CommentList>(list);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new MessageData<CommentList>(ex);
        }
    }

    /**
     * progressBar stays null until onSetupTopBar has run, hence the checks here and in
     * hideProgress.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            // INVISIBLE rather than GONE keeps the bar's space in the top bar, so the buttons do
            // not shift.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Result of replyTopic. On success the comment list restarts at page one and the post is
     * reloaded so its comment count updates. Both outcomes clear replyTo, so the next comment goes
     * to the post unless a comment is picked again.
     */
    private SelectionListener<BaseEntity> commentCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemSelected(BaseEntity data) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            loadFirstPage();
            loadPost(true);
            Navigator.showToast(PostDetailActivity.this, getString(R.string.comment_success));
            replyTo = 0;
        }
        @Override
        public void onItemChanged(int what) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(PostDetailActivity.this, getString(R.string.comment_failed));
            replyTo = 0;
        }
    };

    /**
     * Result of closeTopic: on success the screen shows a toast and finishes, since the post is
     * closed.
     */
    private SelectionListener<BaseEntity> closePostCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemSelected(BaseEntity data) {
            if (isFinishing()) {
                return;
            }
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_post_close_successed));
            finish();
        }
        @Override
        public void onItemChanged(int resId) {
            if (isFinishing()) {
                return;
            }
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_post_close_failed));
        }
    };

    private SelectionListener<BaseEntity> reportCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemSelected(BaseEntity data) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_report_successed));
        }
        @Override
        public void onItemChanged(int resId) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_report_failed));
        }
    };

    /**
     * Result of toggleFavorite. toggleFavorite has already flipped the local value. On success the
     * server's value (1 favorited, 0 removed) is stored and the one-time favorite tip may show;
     * other values store the value without a toast. On failure the value before the toggle is
     * restored, e.g. target 1 puts 0 back.
     */
    private SelectionListener<FavoriteAction> favoriteCallback = new SelectionListener<FavoriteAction>() {

        @Override
        public void onItemSelected(FavoriteAction data) {
            if (isFinishing()) {
                return;
            }
            loadPost(true);
            if (data.getIsCollection() == 1) {
                Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_favorite_successed));
            } else if (data.getIsCollection() == 0) {
                Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_favorite_cancel_successed));
            }
            post.setFavorite(data.getIsCollection());
            showFavoriteTip();
        }
        @Override
        public void onItemChanged(int resId) {
            if (isFinishing()) {
                return;
            }
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_operation_error));
            post.setFavorite(favoriteTarget == 1 ? 0 : 1);
        }
    };

    /**
     * Result of likeTopic. On success the server's praise flag, count and name list replace the
     * guesses made in onClick and are broadcast to other screens.
     */
    private SelectionListener<PraiseAction> praiseCallback = new SelectionListener<PraiseAction>() {

        @Override
        public void onItemSelected(PraiseAction data) {
            if (isFinishing()) {
                return;
            }
            if (data != null) {
                post.setIsPraise(data.getIsDig());
                post.setPraiseCount(data.getCount());
                post.setPraiseList(data.getPraiseList());
                BroadcastSender.sendPraiseChanged(getActivity(), data.getIsDig(), data.getCount(), data.getPraiseList());

                refreshPraiseList();
                refreshCounts();
            }
        }
        @Override
        public void onItemChanged(int resId) {
            if (isFinishing()) {
                return;
            }
            // Undoes the flip onClick made before the request: for example, 0 praised with 5
            // praises became 1 with 6, and this returns it to 0 with 5. The name list was not
            // touched by the tap, so only the counts are redrawn.
            if (post.getIsPraise() == 1) {
                post.setIsPraise(0);
                post.setPraiseCount(post.getPraiseCount() - 1);
            } else {
                post.setIsPraise(1);
                post.setPraiseCount(post.getPraiseCount() + 1);
            }
            refreshCounts();
        }
    };

    @Override
    public void onSizeChanged(int size, int id) {
        this.replyTo = id;
        if (commentPopup == null) {
            commentPopup = new CommentDialog(this);
            commentPopup.setListener(this);
        }
        commentPopup.showDialog();
    }

    @Override
    public void onCommentSubmit(String content) {
        // The dialog is closed before the login check. Without a login, nothing is sent and the
        // login screen opens instead.
        if (commentPopup != null) {
            commentPopup.dismiss();
        }
        if(!checkLogin()) {
            return;
        }
        showProgress();
        getAppContext().replyTopic(post.getId(), replyTo, content, commentCallback);
    }

    @Override
    public void onReportSubmit(int reportType, String content) {
        if (reportDialog != null) {
            reportDialog.dismiss();
        }
        showProgress();
        getAppContext().reportTopic(post.getId(), content, reportCallback);
    }

    @Override
    public void onItemClick2(int position, BaseEntity entity) {
        onCommentClick(position, (Comment) entity);
    }

    public void onCommentClick(int position, Comment entity) {
        super.onItemClick2(position, entity);
    }

    public void openComment(int position, Comment entity) {
        Navigator.openPostReplies(this, entity);
    }

    @Override
    public void onItemLongClick(int position, BaseEntity entity) {
        openComment(position, (Comment)entity);
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topBarView) {
        super.onSetupTopBar(topBarView);

        progressBar = (ProgressBar) getLayoutInflater().inflate(R.layout.xiuxing_progressbar, null);
        progressBar.setVisibility(View.INVISIBLE);
        topBarView.getRightLayout().addView(progressBar, 0);
        View view = getLayoutInflater().inflate(R.layout.xiuxing_title_icon_layout, null);
        titleText =(TextView) view.findViewById(R.id.xiuxing_app_title_text);
        topBarView.getLeftLayout().addView(view);
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        rightButton.setWidth(40);
        rightButton.setHeight(40);
        rightButton.setBackgroundResource(R.drawable.xiuxing_post_more_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMorePopup(post);
            }
        });
    }

    @Override
    protected void setBackButtonListener(Button backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPush) {
                    backToMain();
                }
                finish();
            }
        });
    }

    /**
     * Inflates the menu content on every call, so the favorite label and delete entry reflect the
     * current post. The PopupWindow itself is created once and reused. Delete shows only when
     * getIsManager is 1. Favorite values other than 0 and 1 keep the layout's defaults.
     */
    public void showMorePopup(Post info) {
        getLayoutInflater();
        View morePopupView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.xiuxing_post_detail_pop_window, null);
        View col = morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_col);
        TextView coText = (TextView) morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_col_text);
        View del = morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_del);
        View report = morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_report);
        View outorsize = morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_layout);
        View share = morePopupView.findViewById(R.id.xiuxing_post_detail_pop_window_share);

        if (info.getIsManager() == 1) {
            del.setVisibility(View.VISIBLE);
        } else {
            del.setVisibility(View.GONE);
        }

        if (info.getFavorite() == 1) {
            coText.setText(R.string.xiuxing_yishoucang);
            coText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_favorite_icon_nor_5, 0, 0, 0);
            coText.setTextColor(getResources().getColor(R.color.xiuxing_tabfragment_indicator));
        } else if (info.getFavorite() == 0) {
            coText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_shequ_favorite_icon_pre_5, 0, 0, 0);
            coText.setTextColor(getResources().getColor(R.color.oms_mmc_black));
            coText.setText(R.string.xiuxing_collection);
        }

        col.setOnClickListener(popupClickListener);
        del.setOnClickListener(popupClickListener);
        report.setOnClickListener(popupClickListener);
        outorsize.setOnClickListener(popupClickListener);
        share.setOnClickListener(popupClickListener);

        if (morePopup == null) {
            morePopup = new PopupWindow(this);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setOutsideTouchable(false);
            morePopup.setTouchable(true);
            // -1 is MATCH_PARENT, so the menu covers the whole window and its outer layout can
            // catch taps on the dimmed area.
            morePopup.setWidth(-1);
            morePopup.setHeight(-1);
            morePopup.setAnimationStyle(R.style.gongde_popup_style);
        }
        morePopup.setContentView(morePopupView);
        morePopup.showAtLocation(morePopupView, Gravity.BOTTOM, 0, 0);
        morePopup.update();
    }

    /**
     * Favorite, delete (only after login and a confirmation dialog), report and a tap on the outer
     * area all end by closing the menu. Share and any other id return before hideMorePopup.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.xiuxing_post_detail_pop_window_col) {
                toggleFavorite();
            } else if (v.getId() == R.id.xiuxing_post_detail_pop_window_del) {
                if(checkLogin()){
                    confirmClosePost();
                }
            } else if (v.getId() == R.id.xiuxing_post_detail_pop_window_report) {
                if (reportDialog == null) {
                    reportDialog = new ReportDialog(PostDetailActivity.this);
                    reportDialog.setListener(PostDetailActivity.this);
                }
                reportDialog.showDialog();
            } else if (v.getId() != R.id.xiuxing_post_detail_pop_window_layout) {
                // sharing leaves the menu open
                if (v.getId() == R.id.xiuxing_post_detail_pop_window_share) {
                    share();
                }
                return;
            }
            hideMorePopup();
        }
    };

    // 隐藏more菜单
    public void hideMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadFirstPage();
        }
    }

    /**
     * Opens the gallery over every attachment, starting at the tapped one. The tapped attachment
     * is matched by identity against the list, and each thumbnail falls back to the original URL.
     * An attachment whose URIs fail to parse is left out of both lists, which keeps them the same
     * length.
     */
    protected View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Attachment current = (Attachment) v.getTag();
            ArrayList<Uri> thumbnailList = new ArrayList<Uri>();
            ArrayList<Uri> originalList = new ArrayList<Uri>();
            int startPosition = 0;
            for (int i = 0; i < attachments.size(); i++) {
                Attachment a = attachments.get(i);
                if (current == a) {
                    startPosition = i;
                }
                try {
                    Uri thumbnail = Uri.parse(StringUtils.isEmpty(a.getThumbnail()) ? a.getOriginal() : a.getThumbnail());
                    Uri original = Uri.parse(a.getOriginal());
                    thumbnailList.add(thumbnail);
                    originalList.add(original);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Navigator.openGallery(getActivity(), originalList, thumbnailList, startPosition, 0, true);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.post_detail_comment || v.getId() == R.id.post_detail_comment_layout) {
            // reply to post
            replyTo = 0;
            if (commentPopup == null) {
                commentPopup = new CommentDialog(this);
                commentPopup.setListener(this);
            }
            commentPopup.showDialog();
        } else if (v.getId() == R.id.post_detail_prasite || v.getId() == R.id.post_detail_praise_layout) {
            if (!checkLogin()) {
                return;
            }

            // Praise is applied locally before the request. For example, not praised with 5
            // praises shows "+1", sets praised with 6, redraws the bar, then sends praiseValue 1;
            // praiseCallback confirms or undoes it.
            int praiseValue = 0;
            int praiseCount = post.getPraiseCount();
            if (post.getIsPraise() == 1) {
                praiseValue = 0;
                praiseTipView.setText("-1");
                praiseCount--;
            } else {
                praiseValue = 1;
                praiseTipView.setText("+1");
                praiseCount++;
            }

            praiseTipView.setVisibility(View.VISIBLE);
            praiseTipView.startAnimation(praiseAnim);
            // The tip is hidden one second later on the main thread, after the animation has
            // played.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    praiseTipView.setVisibility(View.GONE);
                }
            }, 1000);

            post.setIsPraise(praiseValue);
            post.setPraiseCount(praiseCount);

            refreshCounts();

            ((AppContext) getApplication()).likeTopic(this, post.getId(), praiseValue, praiseCallback);
        } else if (v.getId() == R.id.xiuxing_post_detail_face) {
            Navigator.openUserCenter(this, post.getAuthorId(), post.getAuthor());
        } else if (v.getId() == R.id.xiuxing_post_detail_share) {
            share();
        } else if (v.getId() == R.id.xiuxing_post_detail_type) {
            Navigator.openPostList(this, post.getCataId(), post.getCatalog());
        }
    }

    /**
     * isRefresh is passed to AppContext as is; the answer always arrives in postCallback.
     */
    public void loadPost(boolean isRefresh) {
        getAppContext().fetchPost(post.getId(), isRefresh, postCallback);
    }

    public void initHeadView(View headView) {
        this.faceView = (ImageView) headView.findViewById(R.id.xiuxing_post_detail_face);
        this.imageLayout = (RelativeLayout) headView.findViewById(R.id.xiuxing_post_detail_image_layout);
        this.titleView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_title);
        this.contentView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_content);
        this.dateView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_data);
        this.nameView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_name);
        this.typeView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_type);
        headView.findViewById(R.id.xiuxing_post_detail_share).setOnClickListener(this);
        faceFlag = (ImageView) headView.findViewById(R.id.xiuxing_post_detail_face_flag);

        this.praiseLayout = headView.findViewById(R.id.xiuxing_post_item_praise_layout);
        this.praiseItemLayout = (LinearLayout) headView.findViewById(R.id.xiuxing_post_item_praise_item_layout);
        this.praiseEndText = (TextView) headView.findViewById(R.id.xiuxing_post_item_praise_end);
        this.readCountView = (TextView) headView.findViewById(R.id.xiuxing_post_detail_readcount);

        faceView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        // A long press on the body opens the copy/favorite dialog. Returning false leaves the long
        // click unconsumed.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                if (post != null) {
                    showCopyDialog();
                }
                return false;
            }
        });
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        View emptyView = inflater.inflate(R.layout.xiuxing_post_detail_swiperefresh, null);

        commentButton = (Button) emptyView.findViewById(R.id.post_detail_comment);
        praiseButton = (Button) emptyView.findViewById(R.id.post_detail_prasite);
        praiseBar = emptyView.findViewById(R.id.post_detail_praise_layout);
        commentBar = emptyView.findViewById(R.id.post_detail_comment_layout);
        praiseTipView = (TextView) emptyView.findViewById(R.id.post_detail_prasite_tip);
        commentButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        praiseBar.setOnClickListener(this);
        commentBar.setOnClickListener(this);

        return emptyView;
    }

    /**
     * The praise button color and icon follow the praised flag. Each count is shown as a number
     * only when it is above zero; otherwise the button shows its label text.
     */
    public void refreshCounts() {
        if (post != null) {
            if (post.getIsPraise() == 1) {
                praiseButton.setTextColor(getResources().getColor(R.color.xiuxing_post_praise));
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_post_detail_praise_pre, 0, 0, 0);
            } else {
                praiseButton.setTextColor(Color.WHITE);
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_post_detail_praise, 0, 0, 0);
            }
            if (post.getPraiseCount() > 0) {
                praiseButton.setText(String.valueOf(post.getPraiseCount()));
            } else {
                praiseButton.setText(getString(R.string.xiuxing_praise));
            }
            if (post.getCommentCount() > 0) {
                commentButton.setText(String.valueOf(post.getCommentCount()));
            } else {
                commentButton.setText(getString(R.string.xiuxing_message_notify_reply));
            }
        }
    }

    /**
     * Offers copying the body (item 0) and toggling favorite (item 1), with the second label
     * showing the current favorite state.
     */
    public void showCopyDialog() {
        String[] array = null;
        if (post.getFavorite() == 1) {
            array = new String[] { getString(R.string.xiuxing_copy), getString(R.string.xiuxing_yishoucang) };
        } else if (post.getFavorite() == 0) {
            array = new String[] { getString(R.string.xiuxing_copy), getString(R.string.xiuxing_collection) };
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.xiuxing_operate);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Honeycomb and later use ClipData with the content clipboard; older systems
                    // use the text-only clipboard.
                    if (NetworkUtil.isHoneycombOrLater()) {
                        String s = PostDetailActivity.this.post.getBody();
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null, s);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        String s = PostDetailActivity.this.post.getBody();
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(s);
                    }
                    Navigator.showToast(PostDetailActivity.this, "复制成功");
                } else if (which == 1) {
                    toggleFavorite();
                }
            }
        });
        builder.show();
    }

    /**
     * Rebuilds the praise name row from the post's praise list and hides the row when the list is
     * null or empty. The row's tag and click listener are set in either case.
     */
    public void refreshPraiseList() {
        praiseItemLayout.removeAllViews();
        if (post.getPraiseList() == null || post.getPraiseList().size() <= 0) {
            praiseLayout.setVisibility(View.GONE);
        } else {
            praiseLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < post.getPraiseList().size(); i++) {
                Praise p = post.getPraiseList().get(i);

                View layout = inflater.inflate(R.layout.xiuxing_praise_name_layout, null);
                TextView tv = (TextView) layout.findViewById(R.id.xiuxing_praise_name_layout_name);
                TextView divi = (TextView) layout.findViewById(R.id.xiuxing_praise_name_layout_divi);
                String name = p.getNickName();
                // Names longer than 8 characters keep their first 7 plus "..". For example,
                // "abcdefghi" becomes "abcdefg..".
                if (name.length() > 8) {
                    name = name.substring(0, 7) + "..";
                }
                tv.setText(name);

                // Dividers separate names, so the last one gets none.
                if (i == post.getPraiseList().size() - 1) {
                    divi.setVisibility(View.GONE);
                } else {
                    divi.setVisibility(View.VISIBLE);
                }
                tv.setTag(p);
                tv.setOnClickListener(praiseClickListener);
                praiseItemLayout.addView(layout);
            }
            // More than two praises uses the text that includes the total count; otherwise the
            // other ending text is used.
            if (post.getPraiseCount() > 2) {

                String str = String.format(getString(R.string.xiuxing_praise_text_end), post.getPraiseCount());
                praiseEndText.setText(str);
            } else {
                praiseEndText.setText(getString(R.string.xiuxing_praise_text_end2));
            }
        }
        praiseLayout.setTag(post);
        praiseLayout.setOnClickListener(praiseClickListener);
    }

    /**
     * Shares title, body and id, with the first image (if any) scaled onto a 100 x 100 white
     * background. Without an image, the bitmap stays null.
     */
    public void share() {
        Bitmap bitmap = null;
        if (firstImageUrl != null) {
            bitmap = bitmapManager.getBitmap(firstImageUrl);
            bitmap = ImageUtils.scaleWithBackground(bitmap, Color.WHITE, 100, 100);
        }
        ShareUtil.share(getActivity(), bitmap, firstImageUrl, post.getTitle(), post.getBody(), post.getId());
        BroadcastSender.state = 2;
    }

    /**
     * The opposite of the current value is requested, and the local post is updated right after
     * sending. favoriteCallback confirms or restores it, using favoriteTarget.
     */
    public void toggleFavorite() {
        favoriteTarget = post.getFavorite() == 1 ? 0 : 1;
        getAppContext().toggleFavorite(getActivity(), post.getId(), favoriteTarget, favoriteCallback);
        post.setFavorite(favoriteTarget);
    }

    /**
     * Shown after each successful favorite change until the user presses the positive button,
     * which stores the flag in the default shared preferences. Closing the dialog any other way
     * lets it appear again next time.
     */
    public void showFavoriteTip() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String SHOWED_FAVORITE_TIP = "post_favorite_tip";
        if (!preferences.getBoolean(SHOWED_FAVORITE_TIP, false)) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    if (arg1 == DialogInterface.BUTTON_POSITIVE) {
                        preferences.edit().putBoolean(SHOWED_FAVORITE_TIP, true).commit();
                    }
                }
            };
            new CustomDialog.Builder(this).setTitle(R.string.xiuxing_register_dialog_title).setMessage(R.string.xiuxing_favorite_tip).setPositiveButton(R.string.xiuxing_dialog_know, clickListener).show();
        }
    }

    /**
     * A tap on a name opens that user's center; a tap on the whole praise row opens the full
     * praise list of the post kept in its tag.
     */
    protected View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.xiuxing_praise_name_layout_name) {
                Praise p = (Praise) v.getTag();
                Navigator.openUserCenter(PostDetailActivity.this, p.getUserName(), p.getNickName());
            } else if (v.getId() == R.id.xiuxing_post_item_praise_layout) {
                Post ts = (Post) v.getTag();
                Navigator.openPraiseList(PostDetailActivity.this, ts);
            }
        }
    };

    /**
     * False means the caller must stop. In that case the user has already been told to log in and
     * the login screen has been started.
     */
    private boolean checkLogin() {
        if (userManager.isLoggedIn()) {
            return true;
        } else {
            Navigator.showToast(getActivity(), R.string.xiuxing_login_request_tips);
            UserManager.startLogin(getActivity());
            return false;
        }
    }

    public void confirmClosePost() {
        // One listener serves both buttons, and only the positive one sends the close request.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getAppContext().closeTopic(post.getId(), closePostCallback);
                }
            }
        };
        new CustomDialog.Builder(this).setTitle(R.string.xiuxing_register_dialog_title).setMessage(R.string.xiuxing_post_close_tip).setPositiveButton(R.string.xiuxing_confirm, clickListener).setNegativeButton(R.string.xiuxing_cancel, clickListener).show();
    }

    /**
     * Looks at the top running task. If its root is the main activity, it sets result 200 with the
     * tab extra and returns, so the caller's finish lands back on that screen. Otherwise it opens
     * the main screen on tab 1.
     */
    public void backToMain() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null) {
            ComponentName componentName = taskInfo.get(0).baseActivity;
            String baseActivityClassName = componentName.getClassName();
            Logger.d("baseActivityClassName= " + baseActivityClassName);
            if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
                Intent i = new Intent();
                i.putExtra("ext_flag", "param_shequ");
                setResult(200, i);
                return;
            }
        }
        Navigator.openMainTab(this, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the menu showing only closes the menu and consumes the key. Otherwise the
        // screen finishes, going through backToMain first when opened from a push. Other keys go
        // straight to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (morePopup != null) {
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                    return true;
                } else {
                    if (fromPush) {
                        backToMain();
                    }
                    finish();
                }
            } else {
                if (fromPush) {
                    backToMain();
                }
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Image loading pauses during a fling and resumes at rest or while touch-scrolling, so
        // fast scrolls do not queue loads.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            bitmapManager.pause();
        } else {
            bitmapManager.resume();
        }
    }

    private void increaseTextSize() {
        // Steps up by 9 px and caps at 60. For example, 27, 36, 45, 54, then 60, since 54 + 9 = 63
        // is above the limit.
        textSize = textSize + textSizeStep <= maxTextSize ? textSize + textSizeStep : maxTextSize;
        if (textSize >= maxTextSize) {
            textSize = maxTextSize;
        }
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    private void decreaseTextSize() {
        // Steps down by 9 px, never below 20. For example, 27 goes to 20, because 27 - 9 = 18 is
        // under the minimum.
        textSize = textSize - textSizeStep < minTextSize ? minTextSize : textSize - textSizeStep;
        if (textSize <= minTextSize) {
            textSize = minTextSize;
        }
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void onRefresh() {
        // The base refresh reloads the comments; the forced post reload updates the header and
        // counts too.
        super.onRefresh();
        loadPost(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No images load while the screen is not in front; onResume starts them again.
        bitmapManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While PreferenceStore.getGuidePostDetail returns false, a NetworkErrorDialog is shown on
        // every resume.
        if (!PreferenceStore.getGuidePostDetail(this)) {
            new NetworkErrorDialog(this, 5).show();
        }
        bitmapManager.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending text size messages so none of them run against the destroyed views.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCommentCountChanged(int count) {
        Navigator.confirmDeleteComment(this, 2, count, commentDeleteCallback);
    }

    /**
     * On a successful delete, both the comment list and the post are reloaded so the list and the
     * comment count agree.
     */
    SelectionListener<BaseEntity> commentDeleteCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int resId) {
            Navigator.showToast(PostDetailActivity.this, getString(R.string.xiuxing_comment_delete_error));
        }

        @Override
        public void onItemSelected(BaseEntity data) {
            loadFirstPage();
            loadPost(true);
        }
    };

    /**
     * Message 4 enlarges and 5 shrinks the body text, then the body is redrawn. Any other message
     * returns without redrawing.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 4:
                increaseTextSize();
                break;
            case 5:
                decreaseTextSize();
                break;
            default:
                return;
            }
            contentView.invalidate();
        }
    };
}
