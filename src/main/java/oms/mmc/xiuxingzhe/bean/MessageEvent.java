/*
 * Carries a single string, set once in the constructor and read by getMessage. The public
 * constants are the message values defined here, but the constructor accepts any string.
 */
package oms.mmc.xiuxingzhe.bean;

public class MessageEvent {
    
    public final static String OPEN_GIFT_RECEIVE_SUCCESS_DIALOG="OPEN_GIFT_RECEIVE_SUCCESS_DIALOG";
    
    public final static String SHOW_GIFT_PROMPT = "SHOW_GIFT_PROMPT";
    
    public final static String CLOSE_GIFT_PROMPT = "CLOSE_GIFT_PROMPT";
	
	/**
	 * The values are case-sensitive and several differ from their constant names in case or
	 * suffix, so matching must use the exact constant strings.
	 */
	public final static String USER_LOGIN = "USER_LOGIN";
	public final static String USER_LOGOUT = "USER_LOGOUT";
	
	/**打开礼包界面*/
	public final static String OPEN_LIBAO_LAYOUT = "OPEN_LIBAO_LAYOUT";
	/**关闭礼包界面*/
	public final static String CLOSE_LIBAO_LAYOUT = "CLOSE_LIBAO_LAYOUT";
	/**打开意见反馈界面*/
	public final static String OPEN_FEEDBACK = "OPEN_feedback_";
	
	/**打开意见反馈界面提示*/
	public final static String OPEN_FEEDBACK_PROMPT = "OPEN_feedback_Prompt_";
	
	/**关闭意见反馈界面提示*/
	public final static String CLOSE_FEEDBACK_PROMPT = "CLOSE_feedback_Prompt_";
	
	/*通知打开预约订单提示框*/
	public final static String OPEN_ORDER_HINTS_DIALOG = "open_hints_dialog";
	
	/*通知登录福袋界面*/
	public final static String START_FUDAI_LOGIN = "start_fudai_login";
	
	/*通知finish登录福袋界面*/
	public final static String FINISH_FUDAI_LOGIN = "finish_fudai_login";
	
	public final static String SHIELD_ORDINARY_DIALOG_MESSAGE_EVENT = "ShieldOrdinaryDialogMessageEvent_";
	
	/**
	 * Set only by the constructor and never changed afterwards, because the class has no setter.
	 */
	private String mMessage;

	public MessageEvent(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
	
}
