/*
 * Shows one campaign as a header above a paged, swipe-refreshable list of its comments, and
 * handles praise, comment and reply, join, share, report, modify and close actions on it. The
 * campaign comes from the launching intent, either as a whole object or as a bare id.
 * reloadComments then fetches a fresh copy, and campaignListener redraws both the header and the
 * praise/comment bar from it. User actions call AppContext methods and get their results back
 * through SelectionListener fields, most of which return early once the activity is finishing. The
 * campaign, replyToId and pendingJoinState fields carry state from a click to its later callback.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.CommentAdapter;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import callback.SelectionListener;
import callback.SizeListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.util.TimeUtil;
import oms.mmc.xiuxingzhe.widget.CommentDialog;
import oms.mmc.xiuxingzhe.widget.CustomDialog;
import oms.mmc.xiuxingzhe.widget.ReportDialog;

/**
 * The superclass drives the paged list through loadPage, createAdapter, createContentView and
 * createEmptyView. The three listener interfaces let the comment and report dialogs, and the
 * comment rows, call back into this screen.
 */
public class CampaignDetailActivity extends BaseSwipeRefreshActivity implements SizeListener, CommentDialog.CommentListener, ReportDialog.ReportListener {
    /**
     * Shared login session, checked before praise, modify, join and comment submission, and before
     * showing manager controls.
     */
    private UserManager session = UserManager.getInstance();
    private ProgressBar progressBar;
    private BitmapManager bitmapManager;

    private Campaign campaign;

    private TextView titleText;
    private ImageView backgroundImage;
    /**
     * Set only when the first attachment has a non-empty thumbnail; share uses it to build a
     * preview bitmap and skips the image while it is null.
     */
    private String thumbnailUrl;
    private TextView authorText;
    private TextView contentText;

    private TextView addressText;
    private TextView personCountText;
    private TextView startDateText;
    private TextView endDateText;

    private Button shareButton;
    private Button moreButton;
    private Button joinButton;
    private Button modifyButton;
    private Button managerButton;
    /**
     * Join state requested by the last join click: 1 to join, 0 to leave. It is written to the
     * campaign only when joinListener reports success.
     */
    private int pendingJoinState;
    private Animation mPraiseAnimation;
    private TextView mPraiseTipText;
    /**
     * True only when the intent carried no serialized campaign and the push flag was set; it makes
     * back navigation go through navigateBack before finishing.
     */
    private boolean fromPush = false;

    @Override
    protected void onSetupTopBar(MMCTopBarView topBar) {
        super.onSetupTopBar(topBar);
        // The spinner is put at index 0 of the top bar's right layout. It starts INVISIBLE rather
        // than GONE, so it keeps its space and showing it does not shift the other top-bar items.
        progressBar = (ProgressBar) this.getLayoutInflater().inflate(R.layout.xiuxing_progressbar, null);
        progressBar.setVisibility(View.INVISIBLE);
        // showProgress and hideProgress check progressBar for null because it exists only after
        // this method has run.
        topBar.getRightLayout().addView(progressBar, 0);
        View leftTitle = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView mTitle = (TextView) leftTitle.findViewById(R.id.xiuxing_app_title_text);
        mTitle.setText(R.string.xiuxing_campaign_detail_title);
        topBar.getLeftLayout().addView(leftTitle);
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        // The inherited right button is hidden; this screen's actions sit in the header and in the
        // bottom praise/comment bar instead.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPraiseAnimation = AnimationUtils.loadAnimation(this, R.anim.praise_anim);
        Bundle bundle = getIntent().getExtras();
        // Two launch forms: a full serialized Campaign, or just a "campaign_id" int. In the second
        // form a placeholder holding only the id is built. Its other fields stay empty until
        // reloadComments fetches the real campaign.
        campaign = (Campaign) bundle.getSerializable("campaign");
        if (campaign == null) {
            // A missing id falls back to 0, and the screen still fetches with that id.
            int id = bundle.getInt("campaign_id", 0);
            fromPush = bundle.getBoolean("params_campaign_push", false);
            if (Logger.DEBUG) {
                Logger.debug("---> campaign == null campaign id=" + id);
            }
            campaign = new Campaign();
            campaign.setId(id);
        } else {
            if (Logger.DEBUG) {
                Logger.debug("show campaign id:" + campaign.getId());
            }
        }
        // campaign and bitmapManager are assigned before super.onCreate, since bindViews reads the
        // campaign and createAdapter hands bitmapManager to the comment adapter.
        bitmapManager = this.getBitmapManager();
        bitmapManager.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Wires the header views and buttons to the shared actionClickListener. It then draws whatever
     * campaign data is already present and starts a fresh fetch, so a campaign opened by id alone
     * gets filled in.
     */
    private void bindViews(View view) {
        backgroundImage = (ImageView) view.findViewById(R.id.xiuxing_campaign_detail_bg);
        titleText = (TextView) view.findViewById(R.id.xiuxing_campaign_detail_top_title);
        authorText = (TextView) view.findViewById(R.id.xiuxing_campaign_detail_top_person);
        contentText = (TextView) view.findViewById(R.id.xiuxing_campaign_content);

        addressText = (TextView) view.findViewById(R.id.xiuxing_campaign_address);
        personCountText = (TextView) view.findViewById(R.id.xiuxing_campaign_person_count);
        startDateText = (TextView) view.findViewById(R.id.xiuxing_campaign_start_date);
        endDateText = (TextView) view.findViewById(R.id.xiuxing_campaign_end_date);

        shareButton = (Button) view.findViewById(R.id.xiuxing_campaign_share);
        managerButton = (Button) view.findViewById(R.id.xiuxing_campaign_manager);
        moreButton = (Button) view.findViewById(R.id.xiuxing_campaign_more);
        modifyButton = (Button) view.findViewById(R.id.xiuxing_campaign_modify);

        joinButton = (Button) view.findViewById(R.id.xiuxing_campaign_join);

        // managerButton gets no click listener; the manager's close action is reached through
        // moreButton instead.
        shareButton.setOnClickListener(actionClickListener);
        moreButton.setOnClickListener(actionClickListener);
        modifyButton.setOnClickListener(actionClickListener);
        joinButton.setOnClickListener(actionClickListener);
        refreshCampaignView();
        reloadComments();
    }

    /**
     * Redraws the header from the campaign field. It is called once at bind time and again
     * whenever campaignListener delivers a fresher copy.
     */
    private void refreshCampaignView() {
        if (campaign != null) {
            titleText.setText(campaign.getTitle());
            contentText.setText(campaign.getBody());
            authorText.setText(String.format(this.getString(R.string.xiuxing_campaign_manager_tip), campaign.getAuthor()));

            // Address text: for campaign type 1, a non-empty address is shown, the literal string
            // "null" is replaced with the online label, and an empty address gets the location
            // label. Every other type shows the online label.
            if (campaign.getCampaignType() == 1) {
                if (!StringUtils.isEmpty(campaign.getAddress())) {
                    String address = campaign.getAddress();
                    if (address.equals("null")) {
                        address = getString(R.string.xiuxing_campaign_net);
                    }
                    addressText.setText(address);
                } else {
                    addressText.setText(getString(R.string.xiuxing_campaign_location));
                }
            } else {
                addressText.setText(getString(R.string.xiuxing_campaign_net));
            }

            personCountText.setText(String.format(this.getString(R.string.xiuxing_campaign_person_tip), campaign.getJoinCount()));
            // Dates are set only when both start and end are present; otherwise the views keep
            // their previous text. Long.valueOf throws if the stored value is not numeric.
            if (!StringUtils.isEmpty(campaign.getStartTime()) && !StringUtils.isEmpty(campaign.getEndTime())) {
                // times come in seconds; appending "000" turns them into milliseconds
                startDateText.setText(TimeUtil.formatTime(Long.valueOf(campaign.getStartTime() + "000")));
                // For example, an end time of "1700000000" becomes 1700000000000 milliseconds
                // before formatting.
                endDateText.setText(TimeUtil.formatTime(Long.valueOf(campaign.getEndTime() + "000")));
            }

            // A finished campaign disables joining whatever its join state. Otherwise the
            // background reflects isJoin: 1 shows the joined image, any other value shows the
            // normal one.
            if (campaign.getIsOver() == 1) {
                joinButton.setBackgroundResource(R.drawable.xiuxing_campaign_over);
                joinButton.setEnabled(false);
            } else {
                joinButton.setEnabled(true);
                joinButton.setBackgroundResource(campaign.getIsJoin() == 1 ? R.drawable.xiuxing_campaign_join : R.drawable.xiuxing_campaign_join_nor);
            }

            // Manager controls need both the campaign's manager flag and a logged-in session. In
            // that case the join button is hidden; otherwise it is shown and the modify and
            // manager buttons are hidden.
            if (campaign.getIsManager() == 1 && session.isLoggedIn()) {
                modifyButton.setVisibility(View.VISIBLE);
                joinButton.setVisibility(View.GONE);
                managerButton.setVisibility(View.VISIBLE);
            } else {
                modifyButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.VISIBLE);
                managerButton.setVisibility(View.GONE);
            }

            List<Attachment> attachments = campaign.getAttachment();
            Attachment att = null;
            // Only the first attachment is used, as the header background.
            if (attachments != null && attachments.size() != 0) {
                att = attachments.get(0);
            }
            //bg
            backgroundImage.setImageResource(R.drawable.xiuxing_campaign_default_bg);
            if (att != null) {
                String thumbnail = att.getThumbnail();
                if (!NetworkUtil.isEmpty(thumbnail)) {
                    thumbnailUrl = thumbnail;
                    // The default background is set first, so a campaign without a usable
                    // thumbnail never keeps an image from an earlier draw.
                    bitmapManager.display(thumbnail, backgroundImage);
                }
            }
        }
    }


    /**
     * Returns true when logged in. Otherwise it shows a toast, starts the login flow and returns
     * false, and each caller then abandons its action.
     */
    private boolean checkLogin() {
        if (!session.isLoggedIn()) {
            Navigator.showToast(getActivity(), R.string.xiuxing_login_request_tips);
            UserManager.startLogin(getActivity());
            return false;
        }
        return true;
    }

    @Override
    protected void setBackButtonListener(Button backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown: a screen opened from a push first arranges a way back to the
                // main screen, then finishes either way.
                if (fromPush) {
                    navigateBack();
                }
                finish();
            }
        });
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The header layout scrolls with the comment list. Binding here also triggers the first
     * campaign fetch.
     */
    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.xiuxing_campaign_detail_head, null);
        bindViews(view);
        return view;
    }

    @Override
    public BaseAdapter createAdapter(List list) {
        // Comment rows share this screen's bitmapManager, so its pause and resume calls also
        // govern the row images.
        return new CommentAdapter(getActivity(), list, R.layout.xiuxing_comment_list_item, bitmapManager);
    }

    /**
     * Runs one page fetch for the superclass. Any exception is caught and returned inside
     * MessageData instead of being thrown, so the paging code receives every failure as data.
     */
    @Override
    public MessageData<CommentList> loadPage(int page, int limit, boolean flush) {
        try {
            CommentList list = getAppContext().getCampaignComments(campaign.getId(), 0, page, limit, flush);
            return new MessageData<CommentList>(list);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<CommentList>(e);
        }
    }

    /**
     * The bottom praise/comment bar is built here. Both each button and its surrounding layout are
     * clickable, so taps on either area reach the same handler branch.
     */
    @Override
    public View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.xiuxing_post_detail_swiperefresh, null);
        mPraiseButton = (Button) view.findViewById(R.id.post_detail_prasite);
        mCommentButton = (Button) view.findViewById(R.id.post_detail_comment);
        mPraiseTipText = (TextView) view.findViewById(R.id.post_detail_prasite_tip);
        mPraiseLayout = view.findViewById(R.id.post_detail_praise_layout);
        mCommentLayout = view.findViewById(R.id.post_detail_comment_layout);
        mPraiseButton.setOnClickListener(actionClickListener);
        mCommentButton.setOnClickListener(actionClickListener);
        mPraiseLayout.setOnClickListener(actionClickListener);
        mCommentLayout.setOnClickListener(actionClickListener);
        // refreshPraiseAndComment needs mPraiseButton and mCommentButton, which exist only after
        // this method has run.
        refreshPraiseAndComment();
        return view;
    }

    private Button mPraiseButton;
    private Button mCommentButton;

    private View mPraiseLayout;
    private View mCommentLayout;


    private CommentDialog commentDialog;
    private ReportDialog moreDialog;
    /**
     * A single handler for every header and bottom-bar button, chosen by view id. Views with other
     * ids fall through without any effect.
     */
    protected View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v.getId() == R.id.post_detail_comment || v.getId() == R.id.post_detail_comment_layout)) {
                if (commentDialog == null) {
                    commentDialog = new CommentDialog(CampaignDetailActivity.this);
                    commentDialog.setListener(CampaignDetailActivity.this);
                }
                commentDialog.showDialog();
            } else if ((v.getId() == R.id.post_detail_prasite || v.getId() == R.id.post_detail_praise_layout)) {
                if (!checkLogin()) {
                    return;
                }
                int praise = 1;
                int praiseCount = campaign.getPraiseCount();
                if (campaign.getIsPraise() == 1) {
                    mPraiseTipText.setText("-1");
                    praise = 0;
                    --praiseCount;
                } else {
                    mPraiseTipText.setText("+1");
                    ++praiseCount;
                }
                mPraiseTipText.setVisibility(View.VISIBLE);
                mPraiseTipText.startAnimation(mPraiseAnimation);
                // Hides the floating tip after one second, matching the animation's visible
                // window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPraiseTipText.setVisibility(View.GONE);
                    }
                }, 1000);

                campaign.setPraiseCount(praiseCount);
                campaign.setIsPraise(praise);
                refreshPraiseAndComment();
                AppContext appContext = (AppContext) getApplication();
                // The request sends the new state, not a toggle, so the server receives 0 to
                // unpraise or 1 to praise.
                appContext.likeActivity(campaign.getId(), praise, praiseListener);
            } else if (v.getId() == R.id.xiuxing_campaign_share) {
                share();
            } else if (v.getId() == R.id.xiuxing_campaign_more) {
                // For a manager, "more" offers closing the campaign; for anyone else it opens the
                // report dialog, which is created once and reused.
                if (campaign.getIsManager() == 1) {
                    confirmClose();
                } else {
                    if (moreDialog == null) {
                        moreDialog = new ReportDialog(CampaignDetailActivity.this);
                        moreDialog.setListener(CampaignDetailActivity.this);
                    }
                    moreDialog.showDialog();
                }
            } else if (v.getId() == R.id.xiuxing_campaign_modify) {
                if (!checkLogin()) {
                    return;
                }
                Navigator.openCampaignModify(CampaignDetailActivity.this, campaign);
            } else if (v.getId() == R.id.xiuxing_campaign_join) {
                if (!checkLogin()) {
                    return;
                }
                showProgress();
                // The requested state is the opposite of the current one: a joined campaign (1)
                // asks for 0, anything else asks for 1. The campaign itself is left unchanged
                // until joinListener succeeds.
                pendingJoinState = campaign.getIsJoin() == 1 ? 0 : 1;
                AppContext appContext = (AppContext) getApplication();
                appContext.joinActivity(CampaignDetailActivity.this, pendingJoinState, campaign.getId(), joinListener);
            }
        }
    };

    @Override
    public void onCommentCountChanged(int commentId) {
        Navigator.confirmDeleteComment(this, 1, commentId, deleteCommentListener);
    }

    /**
     * Id of the comment being replied to. onSizeChanged sets it; onCommentSubmit sends it;
     * commentListener sets it back to 0 after either outcome.
     */
    public int replyToId = 0;

    @Override
    public void onSizeChanged(int id, int replay_id) {
        replyToId = replay_id;
        if (commentDialog == null) {
            commentDialog = new CommentDialog(this);
            commentDialog.setListener(this);
        }
        commentDialog.showDialog();
    }

    @Override
    public void onReportSubmit(int type, String reason) {
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
        showProgress();
        // The report type argument is not sent; only the campaign id and the reason text go to the
        // server.
        getAppContext().reportActivity(this, campaign.getId(), reason, reportListener);
    }

    @Override
    public void onItemClick2(int index, BaseEntity entity) {
        replyComment(index, (Comment) entity);
    }

    public void replyComment(int index, Comment comment) {
        Navigator.openCampaignReplies(this, comment);
    }

    /**
     * Receives the freshly fetched campaign. A null result leaves the current data and views
     * untouched. Otherwise the whole campaign object is replaced and both the header and the
     * praise/comment bar are redrawn.
     */
    SelectionListener<Campaign> campaignListener = new SelectionListener<Campaign>() {
        @Override
        public void onItemChanged(int totalCount) {
        }

        @Override
        public void onItemSelected(Campaign obj) {
            if (CampaignDetailActivity.this.isFinishing()) {
                return;
            }
            if (obj != null) {
                campaign = obj;
                refreshCampaignView();
                refreshPraiseAndComment();
            }
        }
    };
    SelectionListener<BaseEntity> commentListener = new SelectionListener<BaseEntity>() {
        // Failure path: the toast is shown before the finishing check, then the spinner is hidden
        // and the reply target cleared so the next comment is top-level again.
        @Override
        public void onItemChanged(int status) {
            Navigator.showToast(CampaignDetailActivity.this, getString(R.string.comment_failed));
            if (isFinishing()) {
                return;
            }
            hideProgress();
            replyToId = 0;
        }

        @Override
        public void onItemSelected(BaseEntity obj) {
            if (isFinishing()) {
                return;
            }
            // After a successful comment, the list is reloaded from page one and the campaign is
            // refetched so the comment count updates.
            loadFirstPage();
            reloadComments();
            hideProgress();
            Navigator.showToast(CampaignDetailActivity.this, getString(R.string.comment_success));
            replyToId = 0;
        }
    };
    SelectionListener<PraiseAction> praiseListener = new SelectionListener<PraiseAction>() {
        @Override
        public void onItemChanged(int status) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
        }

        @Override
        public void onItemSelected(PraiseAction obj) {
            if (isFinishing()) {
                return;
            }
            // A successful praise reloads the comment list but does not refetch the campaign.
            loadFirstPage();
        }
    };
    private SelectionListener<BaseEntity> reportListener = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int status) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(CampaignDetailActivity.this, getString(R.string.xiuxing_report_failed));
        }

        @Override
        public void onItemSelected(BaseEntity obj) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(CampaignDetailActivity.this, getString(R.string.xiuxing_report_successed));
        }
    };
    SelectionListener<BaseEntity> joinListener = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int status) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            Navigator.showToast(getActivity(), getString(R.string.xiuxing_operation_error));
        }

        @Override
        public void onItemSelected(BaseEntity obj) {
            if (isFinishing()) {
                return;
            }
            hideProgress();
            campaign.setIsJoin(pendingJoinState);
            joinButton.setBackgroundResource(pendingJoinState == 1 ? R.drawable.xiuxing_campaign_join : R.drawable.xiuxing_campaign_join_nor);
        }
    };

    SelectionListener<BaseEntity> manageListener = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int status) {
            if (isFinishing()) {
                return;
            }
            Navigator.showToast(getActivity(), getString(R.string.xiuxing_operation_error));
        }

        @Override
        public void onItemSelected(BaseEntity obj) {
            if (isFinishing()) {
                return;
            }
            Navigator.showToast(getActivity(), getString(R.string.xiuxing_operation_successed));
        }
    };

    /**
     * Unlike the other listeners, this one has no isFinishing check. On success it reloads both
     * the list and the campaign counts.
     */
    SelectionListener<BaseEntity> deleteCommentListener = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int status) {
            Navigator.showToast(CampaignDetailActivity.this, getString(R.string.xiuxing_comment_delete_error));
        }

        @Override
        public void onItemSelected(BaseEntity obj) {
            loadFirstPage();
            reloadComments();
        }
    };


    /**
     * The praise button is colored and iconed by isPraise. Each button shows its count when above
     * zero and its label otherwise, so a count of 0 reads as the action name.
     */
    public void refreshPraiseAndComment() {
        if (campaign != null) {
            if (campaign.getIsPraise() == 1) {
                mPraiseButton.setTextColor(this.getResources().getColor(R.color.xiuxing_post_praise));
                mPraiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_post_detail_praise_pre,
                        0, 0, 0);
            } else {
                mPraiseButton.setTextColor(0xffffffff);
                mPraiseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xiuxing_post_detail_praise,
                        0, 0, 0);
            }
            mPraiseButton.setText(campaign.getPraiseCount() > 0 ? String.valueOf(campaign
                    .getPraiseCount()) : this.getString(R.string.xiuxing_praise));
            mCommentButton.setText(campaign.getCommentCount() > 0 ? String.valueOf(campaign
                    .getCommentCount()) : this.getString(R.string.xiuxing_message_notify_reply));
        }
    }

    public void share() {
        Bitmap thumbnailImage = null;
        if (thumbnailUrl != null) {
            // The cached thumbnail is fitted onto a 100 by 100 white background for the share
            // preview.
            thumbnailImage = ImageUtils.scaleWithBackground(bitmapManager.getBitmap(thumbnailUrl),
                    Color.WHITE, 100, 100);
        }
        ShareUtil.share(getActivity(), thumbnailImage, campaign.getTitle(), campaign.getId());
    }

    public void confirmClose() {
        // Both dialog buttons share this listener, but only the positive button sends the close
        // request.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AppContext appContext = (AppContext) getApplication();
                    appContext.closeActivity(CampaignDetailActivity.this, campaign.getId(), manageListener);
                }
            }
        };

        new CustomDialog.Builder(this)
                .setTitle(R.string.xiuxing_hint)
                .setMessage(R.string.xiuxing_close_campaign_msg)
                .setPositiveButton(R.string.xiuxing_confirm, onClickListener)
                .setNegativeButton(R.string.xiuxing_cancel, onClickListener)
                .show();
    }

    /**
     * Despite the name, this refetches the whole campaign without the cache. The header and the
     * praise/comment counts then update through campaignListener. The list itself is reloaded by
     * loadFirstPage.
     */
    public void reloadComments() {
        if (getAppContext() != null) {
            getAppContext().fetchCampaign(campaign.getId(), true, campaignListener);
        }
    }


    @Override
    public void onCommentSubmit(String message) {
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
        if (!checkLogin()) {
            return;
        }
        showProgress();
        getAppContext().replyCampaign(campaign.getId(), replyToId, message, commentListener);
    }

    public void navigateBack() {
        // getRunningTasks(1) returns the top task. If its root activity is MainActivity, a result
        // of 200 with the "param_shequ" extra is set for it, and no new screen is opened.
        // Otherwise the main screen is opened at tab 1.
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        if (runningTaskInfos != null) {
            String baseActivityClassName = runningTaskInfos.get(0).baseActivity.getClassName();
            Logger.debug("baseActivityClassName= " + baseActivityClassName);
            if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
                Intent intent = new Intent();
                intent.putExtra("ext_flag", "param_shequ");
                setResult(200, intent);
                return;
            }
        }
        Navigator.openMainTab(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from a launched screen reloads both the list and the campaign, for example
        // after the campaign was modified.
        if (resultCode == RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key takes the same route as the top-bar back button.
            if (fromPush) {
                navigateBack();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading is paused while the screen is hidden and resumed when it returns.
        bitmapManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bitmapManager.resume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Image loading is paused only during a fling and resumed for both idle and touch
        // scrolling, so row images load once the list slows down.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            bitmapManager.pause();
        } else {
            bitmapManager.resume();
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        reloadComments();
    }
}
