/*
 * Builds the payment UI dialogs for one activity. A progress dialog is created per call and must
 * be handed back to be dismissed. The retry and confirm dialogs are built on first use, kept in
 * fields and shown again on later calls. The confirm dialog's cancel button finishes the activity.
 * A separate prompt asks for the phone-state permission.
 */
package oms.mmc.pay.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import oms.mmc.R;
import oms.mmc.pay.PayFragment;

public class PayDialogs {

	private Activity activity;
	private AlertDialog confirmDialog;
	
	protected Dialog retryDialog;
	
	public PayDialogs(Activity act){
		this.activity = act;
	}
	
	/**
	 * Each call creates a new dialog; keep the returned one and pass it to dismissProgressDialog.
	 */
	public ProgressDialog showProgressDialog(int msgId){
		ProgressDialog progressDialog = new ProgressDialog(activity);
		// Not cancelable, so the back key cannot close it; only dismissProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getString(msgId));
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		return progressDialog;
	}
	
	public void showRetryDialog(){
		// Built once and reused; its retry button's only action is to dismiss the dialog.
		if (retryDialog == null) {
			retryDialog = new Dialog(activity, R.style.COM_MMCPay_Fail_Dialog_Style);
			retryDialog.setContentView(R.layout.com_mmc_pay_fail_dialog);
			Button retryBt = (Button) retryDialog.findViewById(R.id.com_mmc_pay_button_retry);
			retryBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissRetryDialog();
				}
			});
		}
		// The isShowing check keeps a repeat call from showing an already visible dialog again.
		if(!retryDialog.isShowing()){
			retryDialog.show();
		}
	}
	
	/**
	 * Null-safe, so it may be given a dialog that was never created or is already closed.
	 */
	public void dismissProgressDialog(ProgressDialog progressDialog){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	public void showRetryConfirmDialog(final RetryCallback callback) {
		// The dialog is built only on the first call, so the callback captured then serves every
		// later show; callbacks passed on later calls are ignored.
		if (confirmDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.com_mmc_pay_retry_message);
			builder.setPositiveButton(R.string.com_mmc_pay_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(callback != null){
						callback.onClick();
					}
				}
			});
			builder.setNegativeButton(R.string.com_mmc_pay_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel closes the dialog and then finishes the activity unless it is already
					// finishing.
					if (confirmDialog != null && confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}

					if (!activity.isFinishing()) {
						activity.finish();
					}
				}
			});
			confirmDialog = builder.create();
		}
		confirmDialog.show();
	}
	
	public void dismissRetryDialog() {
		if (retryDialog != null && retryDialog.isShowing()) {
			retryDialog.dismiss();
		}
	}
	
	/**
	 * Run when the user confirms the retry in showRetryConfirmDialog.
	 */
	public static interface RetryCallback{
		
		public void onClick();
	}
	
	
	/**
	 * 提示并申请读取手机状态权限
	 */
	public void requestPhoneStatePermission() {
		// Uses the support-library dialog and builds a fresh prompt on every call.
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
		builder.setTitle(R.string.com_mmc_pay_tips);
		builder.setMessage(R.string.com_mmc_pay_persmission_read_phone_state);
		// Declining only closes the prompt; no permission request is made.
		builder.setNegativeButton(R.string.com_mmc_pay_persmission_din, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.com_mmc_pay_persmission_acc, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The grant result comes back to the activity's permission callback under
				// PayFragment.PERMISSION_REQUEST_CODE.
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, PayFragment.PERMISSION_REQUEST_CODE);
			}
		});
		
		builder.create().show();
	}
}
