/*
 * Static helpers that open the app's screens and show a few shared pieces of UI. Most open methods
 * build an Intent for one Activity class, put their arguments in as extras under fixed string
 * keys, and call startActivity on the given Context, so each receiving screen must read those same
 * keys. openCampaignModify and startEmailBindForResult start their screen for a result instead.
 * openUserCenter and buildEmailBindIntent read the signed-in user from UserManager. clearCache and
 * confirmDeleteComment call into the AppContext application object.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.AboutActivity;
import oms.mmc.xiuxingzhe.AgreementActivity;
import oms.mmc.xiuxingzhe.BadgeShopActivity;
import oms.mmc.xiuxingzhe.CampaignDetailActivity;
import oms.mmc.xiuxingzhe.CampaignListActivity;
import oms.mmc.xiuxingzhe.CampaignModifyActivity;
import oms.mmc.xiuxingzhe.CampaignPubActivity;
import oms.mmc.xiuxingzhe.CampaignReplyListActivity;
import oms.mmc.xiuxingzhe.ChangePasswordActivity;
import oms.mmc.xiuxingzhe.EditInfoActivity;
import oms.mmc.xiuxingzhe.FriendActivity;
import oms.mmc.xiuxingzhe.GalleryActivity;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.MessageSettingActivity;
import oms.mmc.xiuxingzhe.ModifyUserInfoActivity;
import oms.mmc.xiuxingzhe.MyMessageActivity;
import oms.mmc.xiuxingzhe.MyUserCenterActivity;
import oms.mmc.xiuxingzhe.OtherUserInfoActivity;
import oms.mmc.xiuxingzhe.PostDetailActivity;
import oms.mmc.xiuxingzhe.PostListActivity;
import oms.mmc.xiuxingzhe.PostPubActivity;
import oms.mmc.xiuxingzhe.PostReplyListActivity;
import oms.mmc.xiuxingzhe.PraiseListActivity;
import oms.mmc.xiuxingzhe.ReCommendActivity;
import oms.mmc.xiuxingzhe.SearchActivity;
import oms.mmc.xiuxingzhe.UserCenterActivity;
import oms.mmc.xiuxingzhe.UserPostActivity;
import oms.mmc.xiuxingzhe.XiuXingValueActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.dialog.DialogBuilder;

/**
 * Holds no state and every member is static, so calls need no instance and can come from any
 * screen that has a Context.
 */
public class Navigator {

	public static void openMain(Context context) {
	  	Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	public static void openMainTab(Context context, int display) {
	  	// Same target as openMain, but carries the int under "param_display" for MainActivity to
	  	// read.
	  	Intent intent = new Intent(context, MainActivity.class);
	  	intent.putExtra("param_display", display);
		context.startActivity(intent);
	}

	public static void openBadgeShop(Context context) {
		context.startActivity(new Intent(context, BadgeShopActivity.class));
	}
	
	public static void openRecommend(Context context) {
		context.startActivity(new Intent(context, ReCommendActivity.class));
	}
	public static void openSearch(Context context) {
		context.startActivity(new Intent(context, SearchActivity.class));
	}
	public static void openXiuXingValue(Context context) {
		context.startActivity(new Intent(context, XiuXingValueActivity.class));
	}
	public static void openMessageSettings(Context context) {
		context.startActivity(new Intent(context, MessageSettingActivity.class));
	}
	public static void openAgreement(Context context) {
		context.startActivity(new Intent(context, AgreementActivity.class));
	}
	public static void openAbout(Context context) {
		context.startActivity(new Intent(context, AboutActivity.class));
	}
	/*
	 *************************  动态	*************************
	 */
    public static void openPostList(Context context, int catalog, String title)  {
    	// The catalog id and title go under "catalog_type" and "catalog_title", the same keys
    	// openPostPublishByType and openPostPublish send to PostPubActivity.
    	Intent intent = new Intent(context, PostListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("catalog_type", catalog);
		bundle.putString("catalog_title", title);
		intent.putExtras(bundle);
        context.startActivity(intent);
	}

	public static void openUserPosts(Context context, String loginUserName) {
    	Intent intent = new Intent(context, UserPostActivity.class);
    	intent.putExtra("username", loginUserName);
    	context.startActivity(intent);
	}

    public static void openCirclePosts(Context context, Circle info)  {
    	// Opens the same PostListActivity as openPostList, but passes a whole Circle under
    	// "catalog_info" instead of the id and title pair, so that screen is reached with either
    	// set of extras.
    	Intent intent = new Intent(context, PostListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("catalog_info", info);
		intent.putExtras(bundle);
        context.startActivity(intent);
	}

    public static void openPostDetail(Context context, int postId) {
    	// Delegates so both int overloads send only "post_id"; the Post overload below sends the
    	// full object under "post_obj" instead.
    	openPostDetailById(context, postId);
	}

    public static void openPostDetailById(Context context, int postId) {
    	Intent intent = new Intent(context, PostDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("post_id", postId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

    public static void openPostDetail(Context context, Post tmp) {
    	Intent intent = new Intent(context, PostDetailActivity.class) ;
		Bundle bundle = new Bundle();
		// The Post goes in whole under "post_obj", the key that openPraiseList also uses for
		// PraiseListActivity.
		bundle.putSerializable("post_obj", tmp);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/*
	 *************************  话题	*************************
	 */
    public static void openCampaignList(Context context)  {
        context.startActivity(new Intent(context, CampaignListActivity.class));
	}

	public static void openCampaignDetail(Context context, Campaign tmp) {
		Intent intent = new Intent(context, CampaignDetailActivity.class) ;
		Bundle bundle = new Bundle();
		// The whole Campaign travels under "campaign", the same key openCampaignModify sends to
		// the edit screen.
		bundle.putSerializable("campaign", tmp);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Passes only the id, under "campaign_id"; the detail screen loads the rest.
	 */
	public static void openCampaignDetailById(Context context, int campaignId) {
		Intent intent = new Intent(context, CampaignDetailActivity.class) ;
		Bundle bundle = new Bundle();
		bundle.putInt("campaign_id", campaignId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void openCampaignPublish(Context context) {
		final Intent intent = new Intent(context, CampaignPubActivity.class);
		context.startActivity(intent);
	}

	public static void openCampaignModify(Context context, Campaign campaign) {
		// The context must be an Activity, because the cast below throws ClassCastException for
		// any other Context; the caller's onActivityResult then receives the fixed request code 1.
		final Intent intent = new Intent(context, CampaignModifyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("campaign", campaign);
		intent.putExtras(bundle);
		// for a result, so the detail screen refreshes after an edit
		((Activity) context).startActivityForResult(intent, 1);
	}

	/*
	 *************************  好友	*************************
	 */
	public static void openFriendList(Context context, String uid, int type) {
		Intent intent = new Intent(context, FriendActivity.class) ;
		Bundle bundle = new Bundle();
		bundle.putInt("friend_type", type);
		// The user id is stored under "username", the key also used by openUserPosts and by the
		// public branch of openUserCenter.
		bundle.putString("username", uid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/*
	 *************************  消息	*************************
	 */
	public static void openPostReplies(Context context, Comment tmp) {
		Intent intent = new Intent(context, PostReplyListActivity.class);
		// Both reply screens get the same Comment under "comment" and differ only in the Activity
		// they open.
		intent.putExtra("comment", tmp);
		context.startActivity(intent);
	}

	public static void openCampaignReplies(Context context, Comment tmp) {
		Intent intent = new Intent(context, CampaignReplyListActivity.class);
		intent.putExtra("comment", tmp);
		context.startActivity(intent);
	}

    /*
	 *************************  个人	*************************
	 */
	public static void openUserCenter(Context context, String loginUidStr, String uname) {
		// Picks the screen by comparing the requested id with the signed-in id. For example,
		// viewing "42" while signed in as "42" opens MyUserCenterActivity with no extras. Signed
		// in as "7", or with an empty login id or a null loginUidStr, it opens UserCenterActivity
		// with "42" and uname.
		String loginUid = UserManager.getInstance().getUserId();
		if(!StringUtils.isEmpty(loginUid) && loginUid.equals(loginUidStr)) {
			Intent intent = new Intent(context, MyUserCenterActivity.class);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, UserCenterActivity.class) ;
			Bundle bundle = new Bundle();
			bundle.putString("username", loginUidStr);
			bundle.putString("nickname", uname);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	public static void openOtherUserInfo(Context context, UserInfo user) {
		Intent intent = new Intent(context, OtherUserInfoActivity.class);
		// The UserInfo goes whole under "ext_data" rather than as an id, so the other-user screen
		// receives this object as passed.
		intent.putExtra("ext_data", user);
		context.startActivity(intent);
	}

	public static void openModifyUserInfo(Context context, boolean isQQ) {
		Intent intent = new Intent(context, ModifyUserInfoActivity.class);
		// The receiving screen must read the key spelled exactly "show_nicknake_tips".
		intent.putExtra("show_nicknake_tips", isQQ);
		context.startActivity(intent);
	}
	public static void openChangePassword(Context context, String oldPassword) {
		Intent intent = new Intent(context, ChangePasswordActivity.class);
		// A null password leaves the "old_password" extra out entirely rather than storing null
		// under it.
		if (oldPassword != null)
			intent.putExtra("old_password", oldPassword);
		context.startActivity(intent);
	}


	/*
	 *************************  图片预览以及发表	*************************
     */
	public static void openPraiseList(Context context, Post post) {
		Intent intent = new Intent(context, PraiseListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("post_obj", post);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void openPostPublishByType(Context context, int catalog, String catalogTitle)  {
		// Sends catalog id and title but no "post_source"; openPostPublish adds that int, and
		// openPostPublishPage sends no extras at all.
		Intent intent = new Intent(context, PostPubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("catalog_type", catalog);
		bundle.putString("catalog_title", catalogTitle);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void openPostPublish(Context context, int catalog, String title,	int source) {
		Intent intent = new Intent(context, PostPubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("catalog_type", catalog);
		bundle.putString("catalog_title", title);
		bundle.putInt("post_source", source);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void openPostPublishPage(Context context) {
		context.startActivity(new Intent(context, PostPubActivity.class));
	}
	public static void openMyMessages(Context context, int sel) {
		Intent i = new Intent(context, MyMessageActivity.class);
		// The selection is stored under "tag" for MyMessageActivity to read.
		i.putExtra("tag", sel);
		context.startActivity(i);
	}
    
	public static void openGallerySingle(Context context, Uri ori, Uri display, int defaultRes, boolean single) {
        // Wraps one original and one display Uri into one-element lists and opens the gallery at
        // position 0, so a single image goes through the same path as a set.
        ArrayList<Uri> ori_uris = new ArrayList<Uri>();
        ori_uris.add(ori);
        ArrayList<Uri> thumb_uris = new ArrayList<Uri>();
        thumb_uris.add(display);
		openGallery(context, ori_uris, thumb_uris, 0, defaultRes, single);
	}

	public static void openGallery(Context context, ArrayList<Uri> ori_uris, ArrayList<Uri> display_uris, int show, int defaultRes, boolean single) {
        // ori_uris and display_uris are stored side by side under "ori_uris" and "thumb_uris";
        // "showposition" is the index to show first, and the single flag is stored under
        // "showdialog".
        Intent iGallery = new Intent(context, GalleryActivity.class);
		iGallery.putExtra("ori_uris", ori_uris);
		iGallery.putExtra("thumb_uris", display_uris);
		iGallery.putExtra("default_res_id", defaultRes);
		iGallery.putExtra("showposition", show);
		iGallery.putExtra("showdialog", single);
		context.startActivity(iGallery);
	}

	/*
	 *************************  邮箱绑定	*************************
	 */
	public static void startEmailBindForResult(Activity activity, int requestCode) {
		// The result comes back to activity.onActivityResult under the caller's requestCode, while
		// the Intent itself comes from buildEmailBindIntent.
		activity.startActivityForResult(buildEmailBindIntent(activity), requestCode);
	}

	public static Intent buildEmailBindIntent(Context context) {
		// A user object must be held by UserManager, since getEmail is called on it directly.
		UserInfo user = UserManager.getInstance().getUserInfo();
		String email = user.getEmail();
		if (email == null) {
			// A missing email becomes an empty string, so the editor starts blank instead of
			// receiving a null "text" extra.
			email = "";
		}

		// Reuses the generic EditInfoActivity, set up entirely by extras: title, button label,
		// single-line input, the "bind_email" flag, the prefilled text and the hint.
		Intent intent = new Intent(context, EditInfoActivity.class);
		intent.putExtra("title",		 context.getString(R.string.xiuxing_email_verify_title));
		intent.putExtra("confirm_text", context.getString(R.string.xiuxing_email_send_verify_button));
		intent.putExtra("text_singleline",  true);
		intent.putExtra("bind_email", true);
		intent.putExtra("text", email);
		intent.putExtra("text_tips", context.getString(R.string.xiuxing_modify_info_email_tip));

		return intent;
	}

	/*
	 *************************  以下为公用的东西	*************************
	 */
	public static Toast showToast(Context context, int resId) {
		// Both overloads show a short toast at once and return it so the caller can keep or cancel
		// it.
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
	public static Toast showToast(Context context, String resId) {
		Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}
	
	 public static void clearCache(Activity activity) {
		// Toasts use the application object rather than the activity, so the result can still be
		// shown if the activity has gone away by the time the worker finishes.
		final AppContext app = (AppContext)activity.getApplication();
		 // A Handler built with no Looper argument binds to the calling thread's Looper, so
		 // clearCache must be called from a thread that has one, normally the main thread;
		 // handleMessage then runs there.
		 final Handler handler = new Handler() {
			 @Override
			 public void handleMessage(Message msg) {
				 if(msg.what == 1) {
					 Navigator.showToast(app, R.string.clean_cache_success);
				 }else{
					 Navigator.showToast(app, R.string.clean_cache_fail);
				 }
			 }
		 };
		 // The cache is cleared on a new worker thread so that file work stays off the caller's
		 // thread.
		 new Thread() {
			 public void run() {
				 Message msg = new Message();
				 try {
					 app.clearAppCache();
					 // what is 1 on success and -1 on any Exception, and the handler turns those
					 // into the success or failure toast.
					 msg.what = 1;
				 } catch (Exception e) {
					 e.printStackTrace();
					 msg.what = -1;
				 }
				 // Sent after either branch, so each call produces exactly one toast.
				 handler.sendMessage(msg);
			 }
		 }.start();
	 }

	public static void confirmDeleteComment(final Context context, final int postId, final int replyId, final SelectionListener<BaseEntity> listener) {
		// One listener serves both buttons and tells them apart by the which value.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				switch (i) {
					case AlertDialog.BUTTON_POSITIVE:
						((AppContext) context.getApplicationContext()).deleteComment(postId, replyId, listener);
						break;
					case AlertDialog.BUTTON_NEGATIVE://取消
						break;
					default:
						// other buttons leave the dialog open
						return;
				}
				// Reached only for the positive and negative buttons.
				dialogInterface.dismiss();
			}
		};

		// Confirm and cancel share clickListener, so deletion happens only after the user presses
		// confirm.
		DialogBuilder builder = new DialogBuilder(context);
		builder.setTitle(R.string.xiuxing_register_dialog_title)
				.setMessage(R.string.xiuxing_comment_delete_content)
				.setPositiveButton(R.string.xiuxing_confirm, clickListener)
				.setNegativeButton(R.string.xiuxing_cancel, clickListener).show();
	}

	public static void confirmClearText(final Context mAppContext, final EditText mEt, final TextView mNumTv, final int maxNum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mAppContext);
		builder.setTitle(R.string.clearwords);
		builder.setPositiveButton(R.string.xiuxing_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mEt.setText("");
				// After clearing, the counter shows maxNum again, for example "140" for a
				// 140-character limit, which matches an empty field.
				mNumTv.setText(String.valueOf(maxNum));
			}
		});
		builder.setNegativeButton(R.string.xiuxing_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only closes the dialog and leaves the text and counter unchanged.
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
