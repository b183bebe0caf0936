/*
 * Starts and cancels passport requests as asynchronous tasks built on ConcurrentAsyncTask. The
 * request kinds are password, account, phone, third-party, dialog, bind and auth login. Most start
 * methods keep their task in a field and create and execute a task only while that field is null.
 * The matching cancel method detaches the listener, cancels the task and clears the field, so a
 * finished task still blocks a new start until cancel runs. Each task calls one PassportApi method
 * in doInBackground, keeps any caught exception in a field, and in onPostExecute maps the returned
 * code to one callback of its listener. The Context is handed to BasicInfoTask and checked by two
 * tasks before they call back.
 */
package com.dortefen.loginsdk.model;

import android.content.Context;

import com.dortefen.loginsdk.activity.account.BasicInfoTask;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.LoginConstants;
import com.dortefen.loginsdk.login.PassportApi;
import com.dortefen.loginsdk.model.task.ConcurrentAsyncTask;
import com.dortefen.loginsdk.views.PassportPwdDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * 登录请求管理类
 * 管理账号登录、第三方登录、手机绑定
 */
public class LoginRequestManager{

	/**
	 * Confirms a password entered in a PassportPwdDialog. It expects four strings in the order
	 * username, password, captcha code, cache key, as startDialogLogin passes them, and hands the
	 * same dialog to onCaptchaError.
	 */
	public class DialogLoginTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private LoginListener listener;
		private PassportPwdDialog dialog;
		public DialogLoginTask(LoginListener listener,PassportPwdDialog dialog) {
			this.listener = listener;
			this.dialog = dialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			// Fewer than four params makes params[n] throw inside the try, so the error is stored
			// and reported through onException instead of escaping doInBackground.
			PassportCommonBean result = null;
			try {
				String username = params[0];
				String password = params[1];
				String captchaCode = params[2];
				String cachekey = params[3];
				result = PassportApi.confirmThirdAppPassword(username, password,
						captchaCode, cachekey);
			} catch (Exception e) {
				// Kept for onPostExecute, which then sees a null result and reports this exception
				// through onException.
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			// A detached listener silences the whole result; cancelDialogLogin relies on this to
			// stop callbacks.
			if (listener != null) {
				// If confirmThirdAppPassword returns null without throwing, control falls through
				// to onException with a null argument.
				if (exception == null && result != null) {
					if (0 == result.getCode()) {// 1.成功情况
						listener.onSuccess(result);
					} else if (2 == result
							.getCode()) {// 2.密码不正确情况
						listener.onPasswordError(result);
					} else if (3 == result
							.getCode()) {// 3.该用户未注册情况
						listener.onUserNotRegistered(result);
					} else if (772 == result
							.getCode() || 785 == result
							.getCode() || 786 == result
							.getCode()) {// 验证码错误 || 多次错误 || 锁定超级帐号
						// All three codes share this callback. For example, code 785 calls
						// onCaptchaError with the dialog given to the constructor.
						listener.onCaptchaError(result, dialog);
					} else {
						// Any other code, such as 1 or 1537, ends here; this task never calls the
						// phone bind callbacks.
						listener.onFailure(result);
					}
				} else {// 4.异常情况，网络原因等
					listener.onException(exception);
				}
			}
		}

		/**
		 * Clears the listener so onPostExecute returns without calling back; cancelDialogLogin
		 * calls this before cancel(true).
		 */
		public void detachListener() {
			if (listener != null) {
				this.listener = null;
			}
		}
	}

	public interface LoginCallback2 {
	}

	/**
	 * Shared by DialogLoginTask, SinaLoginTask and WeixinLoginTask. Only DialogLoginTask calls
	 * onCaptchaError, and only the other two call the phone bind methods.
	 */
	public interface LoginListener extends LoginCallback2 {
		void onSuccess(PassportCommonBean result);// 成功回调

		void onFailure(PassportCommonBean result);// 其他失败回调 包括服务器错误

		void onException(Exception e);// 异常

		void onPasswordError(PassportCommonBean result);// 密码错误

		void onUserNotRegistered(PassportCommonBean result);// 用户未注册

		void onNeedNewPhoneBind(PassportCommonBean result);// 需要新手机绑定

		void onNeedOldPhoneBind(PassportCommonBean result);// 需要老手机绑定

		void onCaptchaError(PassportCommonBean result, PassportPwdDialog dialog);// 验证相关错误，交由调用者处理
	}

	/**
	 * Implemented by callers of startQqBind and startWeixinBind; both tasks call
	 * onOldPhoneBindPassed for code 1539.
	 */
	public interface BindListener extends LoginCallback2 {
		void onSuccess(PassportCommonBean result);// 成功

		void onFailure(PassportCommonBean result);// 其它失败回调

		void onException(Exception e);// 异常

		void onOldPhoneBindPassed(PassportCommonBean result);// 老手机绑定通过
	}

	/**
	 * Only PasswordLoginTask calls this; the username and password handed back are the ones the
	 * task read from its params.
	 */
	public interface PasswordLoginListener extends LoginCallback2 {
		void onSuccess(PassportCommonBean result, String username, String password);// 成功回调

		void onFailure(PassportCommonBean result);// 其它失败回调

		void onException(Exception e);// 异常

		void onNeedNewPhoneBind(PassportCommonBean result, String username);// 需要新手机绑定

		void onNeedOldPhoneBind(PassportCommonBean result, String username);// 需要老手机绑定
	}

	/**
	 * Only AccountLoginTask calls this. It has no failure method, so every non-null result other
	 * than code 0 or 2 goes to onNeedOldPhoneBind.
	 */
	public interface AccountLoginListener extends LoginCallback2 {
		void onSuccess(PassportCommonBean result);// 成功回调

		void onNeedNewPhoneBind(PassportCommonBean result);// 需要新手机绑定

		/**
		 * data中有用于老手机绑定的数据信息
		 */
		void onNeedOldPhoneBind(PassportCommonBean result);// 需要老手机绑定

		void onException(Exception e);// 异常
	}

	/**
	 * PhoneLoginTask reports through this with LoginResultBean rather than PassportCommonBean.
	 */
	public interface PhoneLoginListener extends LoginCallback2 {
		void onSuccess(LoginResultBean result);// 成功回调

		void onFailure(LoginResultBean result);// 其它失败回调

		void onException(Exception e);// 异常
	}

	/**
	 * PassportBindTask calls onException before looking at the result, and calls nothing when the
	 * result is null without an exception.
	 */
	public interface PassportBindListener extends LoginCallback2 {
		void onSuccess(PassportCommonBean result);// 成功回调

		void onException(Exception e);// 异常

		void onFailure(PassportCommonBean result);// 其它失败回调
	}

	/**
	 * One field per request kind. A non-null field means a task was started and not yet cancelled,
	 * whether or not it has finished.
	 */
	private PasswordLoginTask passwordLoginTask;
	private AccountLoginTask accountLoginTask;
	private PhoneLoginTask phoneLoginTask;
	private SinaLoginTask sinaLoginTask;
	private QqBindTask qqBindTask;
	private WeixinLoginTask weixinLoginTask;
	public WeixinBindTask weixinBindTask;
	public DialogLoginTask dialogLoginTask;
	private PassportBindTask passportBindTask;
	private BasicInfoTask accountAuthTask;
	private AuthLoginTask authLoginTask;

	private Set<LoginCallback2> listeners;
	/**
	 * Used by startAccountAuth to build BasicInfoTask, and checked for null by AccountLoginTask
	 * and PhoneLoginTask before they call back.
	 */
	private Context context;

	public LoginRequestManager(Context context) {
		this.context = context;
		this.listeners = new HashSet<LoginCallback2>();
	}

	/**
	 * 账号密码登录请求
	 *
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param isAutoRegister
	 *            是否自动注册
	 * @param contactType
	 *            联系方式类型 0，非联系方式 1，手机号 2，邮箱
	 * @param verifyType
	 *            验证码类型 0，短信 1，图片
	 */
	public void startPasswordLogin(String username, String password, boolean isAutoRegister,
							   String contactType, String verifyType, PasswordLoginListener listener) {
		LogFacade.logInfo("tester", "wubaloginrequest = null");
		// While a previous password task is held, this call is ignored along with its listener;
		// cancelPasswordLogin must run before a new start takes effect.
		if (passwordLoginTask == null) {
			LogFacade.logInfo("tester", "wubaloginrequest != null");
			passwordLoginTask = new PasswordLoginTask(listener);
			// The boolean is boxed here and cast back from index 2 in PasswordLoginTask.login, so
			// this argument order must match that method.
			passwordLoginTask.execute(username, password, isAutoRegister,
					contactType, verifyType);
		}
	}

	/**
	 * 取消账号密码登录
	 */
	public void cancelPasswordLogin() {
		// Detaching first means onPostExecute finds a null listener even if the task completes
		// before cancel(true) takes effect. Clearing the field lets the next start create a new
		// task.
		if (passwordLoginTask != null) {
			passwordLoginTask.detachListener();
			passwordLoginTask.cancel(true);
			passwordLoginTask = null;
		}
	}

	/**
	 * 账号登录
	 *
	 * @param action
	 *            用于标示是哪个APP 1 表示android
	 * @param caller
	 *            调用本登录，请填入包名
	 * @param protocol
	 *            密码加密协议
	 */
	public void startAccountLogin(String action, String caller, String protocol,
								  AccountLoginListener listener) {
		// Same one-task rule as startPasswordLogin; the three strings become the arguments of
		// PassportApi.loginByMobile in this order.
		if (accountLoginTask == null) {
			accountLoginTask = new AccountLoginTask(listener);
			accountLoginTask.execute(action, caller, protocol);
		}
	}

	/**
	 * 取消账号登录
	 */
	public void cancelAccountLogin() {
		if (accountLoginTask != null) {
			accountLoginTask.detachListener();
			accountLoginTask.cancel(true);
			accountLoginTask = null;
		}
	}

	/**
	 * 手机号登陆（手机号登录即注册）
	 *
	 * @param phoneNumber
	 *            手机号
	 * @param captchaCode
	 *            短信验证码
	 * @param action
	 *            用于标示是哪个APP 1 表示android
	 * @param caller
	 *            调用本登录，请填入包名
	 * @param protocol
	 *            密码加密协议
	 */
	public void startPhoneLogin(String phoneNumber, String captchaCode,
								String action, String caller, String protocol,
								PhoneLoginListener listener) {
		// The five strings go to PassportApi.registerByMobile in this order, so the phone number
		// is params[0] and the captcha is params[1].
		if (phoneLoginTask == null) {
			phoneLoginTask = new PhoneLoginTask(listener);
			phoneLoginTask.execute(phoneNumber, captchaCode, action, caller, protocol);
		}
	}

	/**
	 * 取消手机号登陆
	 */
	public void cancelPhoneLogin() {
		if (phoneLoginTask != null) {
			phoneLoginTask.detachListener();
			phoneLoginTask.cancel(true);
			phoneLoginTask = null;
		}
	}

	public void cancelSinaLogin() {
		if (sinaLoginTask != null) {
			sinaLoginTask.detachListener();
			sinaLoginTask.cancel(true);
			sinaLoginTask = null;
		}
	}

	public void cancelWeixinLogin() {
		if (weixinLoginTask != null) {
			weixinLoginTask.detachListener();
			weixinLoginTask.cancel(true);
			weixinLoginTask = null;
		}
	}

	/**
	 * passport 绑定(需要老手机绑定)
	 */
	public void startPassportBind(String target, String params, String captchaCode, String action, PassportBindListener listener) {
		// These four strings reach PassportApi.updateMobileBinding after
		// LoginConstants.clientName, which PassportBindTask adds as the first argument.
		if (passportBindTask == null) {
			passportBindTask = new PassportBindTask(listener);
			passportBindTask.execute(target, params, captchaCode, action);
		}
	}

	/**
	 * 取消passport绑定
	 */
	public void cancelPassportBind() {
		if (passportBindTask != null) {
			passportBindTask.detachListener();
			passportBindTask.cancel(true);
			passportBindTask = null;
		}
	}

	/**
	 * 请求登录用户的基本信息
	 */
	public void startAccountAuth(BasicInfoTask.BasicInfoCallback callback, String cate, String key) {
		// BasicInfoTask gets the Context and the callback; execute passes the client name, cate,
		// key and a fixed base address as four strings.
		if (accountAuthTask == null) {
			accountAuthTask = new BasicInfoTask(context, callback);
			accountAuthTask.execute(
					LoginConstants.clientName,
					cate,
					key,
					"http://passport.example/");
		}
	}

	/**
	 * 取消验证用户信息
	 */
	public void cancelAccountAuth() {
		// BasicInfoTask is silenced with clearCallback instead of detachListener, then cancelled
		// and cleared like the other tasks.
		if (accountAuthTask != null) {
			accountAuthTask.clearCallback();
			accountAuthTask.cancel(true);
			accountAuthTask = null;
		}
	}

	/**
	 * startSinaLogin 新浪登录
	 *
	 * @param uuidWithPass
	 *            IMEI+md5后的uuid
	 * @param type
	 *            1:手机号优先 0或者，非1：非手机号优先
	 */
	public void startSinaLogin(String uuidWithPass,
							   String type, String parseSign, String parseNonce,
							   String parseTicket, LoginListener listener) {
		LogFacade.logInfo("SINALOGIN", "mQQSINALoginTask == null ?"
				+ (sinaLoginTask == null));
		// SinaLoginTask reads these five strings under other names: parseSign becomes sina_sign,
		// parseNonce becomes nonce and parseTicket becomes sta_time.
		if (sinaLoginTask == null) {
			sinaLoginTask = new SinaLoginTask(listener);
			sinaLoginTask.execute(uuidWithPass, type, parseSign, parseNonce, parseTicket);
		}
	}

	/**
	 * 绑定接口，bind
	 *
	 * @param access_token
	 *            授权用，QQ AT 或 Sina AT
	 * @param openId
	 *            授权用，QQ为必传； Sina可传空
	 * @param paramss
	 *            passport bind 需要的参数
	 * @param sig_openId
	 *            缺省值为：包括access_token、openId + SECRET_KEY的MD5 小写
	 */
	public void startQqBind(String access_token, String openId,
							String sig_openId, String paramss, String uuidWithPass, String parseTicket,
							BindListener listener) {
		LogFacade.logInfo("qqBind", "mQQSINALoginTask == null ?"
				+ (qqBindTask == null));
		// The six strings go in this order, and QqBindTask passes them unchanged to
		// PassportApi.thirdPartyLoginOrBind.
		if (qqBindTask == null) {
			qqBindTask = new QqBindTask(listener);
			qqBindTask.execute(access_token, openId, sig_openId, paramss, uuidWithPass, parseTicket);
		}
	}

	/**
	 * Runs the third-party bind call and reports through BindListener: code 0 is success, 1539
	 * goes to onOldPhoneBindPassed and any other code to onFailure.
	 */
	public class QqBindTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private BindListener listener;

		public QqBindTask(BindListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				String access_token = params[0];
				String openId = params[1];
				String sig_openId = params[2];
				String paramss = params[3];
				String uuidWithPass = params[4];
				String parsedTicket = params[5];

				result = PassportApi.thirdPartyLoginOrBind(access_token, openId,
						sig_openId, paramss, uuidWithPass, parsedTicket);
			} catch (Exception e) {
				// Stored so onPostExecute routes it to onException; the log line records only its
				// string form.
				exception = e;
				LogFacade.logInfo("QQBind", "Exception = " + exception);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			if (listener != null) {
				// A null result with no stored exception also reaches onException, then with a
				// null argument.
				if (exception == null && result != null) {
					if (0 == result.getCode()) {// 1.成功情况
						listener.onSuccess(result);
					} else if (1539 == result
							.getCode()) {// 2.老手机绑定通过

						listener.onOldPhoneBindPassed(result);
					} else {
						listener.onFailure(result);
					}
				} else {// 3.异常情况，网络原因等
					listener.onException(exception);
				}
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	/**
	 * 微信登录
	 *
	 * @param code
	 *            微信id
	 */
	public void startWeixinLogin(String code, String action,
								 LoginListener listener) {
		// The code and action become the two arguments of PassportApi.wechatLoginOrBind; the log
		// line writes the code masked.
		if (weixinLoginTask == null) {
			LogFacade.logInfo("AllLoginRequest", "WX_code =***");
			weixinLoginTask = new WeixinLoginTask(listener);
			weixinLoginTask.execute(code, action);
		}
	}

	/**
	 * Sends the code and a caller-chosen action to wechatLoginOrBind, whereas WeixinBindTask
	 * always sends "bind".
	 */
	public class WeixinLoginTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private LoginListener listener;

		public WeixinLoginTask(LoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				result = PassportApi.wechatLoginOrBind(params[0], params[1]);
			} catch (Exception e) {
				exception = e;
				LogFacade.logInfo("AllLoginRequest", "请求微信登录异常exception = " + exception);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			if (listener != null) {
				if (exception == null && result != null) {
					// Code 0 is success, and 2 and 3 route as in DialogLoginTask. 1537 and 1538 go
					// to the phone bind callbacks. Everything else, including 772, reaches
					// onFailure because this task has no captcha branch.
					if (0 == result.getCode()) {// 1.成功情况
						listener.onSuccess(result);
					} else if (2 == result
							.getCode()) {// 2.密码不正确情况
						listener.onPasswordError(result);
					} else if (3 == result
							.getCode()) {// 3.该用户未注册情况
						listener.onUserNotRegistered(result);
					} else if (1537 == result
							.getCode()) {// 需要老手机绑定
						listener.onNeedOldPhoneBind(result);
					} else if (1538 == result
							.getCode()) {// 需要新手机绑定
						listener.onNeedNewPhoneBind(result);
					} else {
						listener.onFailure(result);
					}
				} else {// 4.异常情况，网络原因等
					listener.onException(exception);
					LogFacade.logInfo("AllLoginRequest", "exception = " + exception);
				}

			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	/**
	 * Calls the same PassportApi.thirdPartyLoginOrBind as QqBindTask, but with five values and the
	 * literal "login" as the sixth, so each position carries different data than in the bind call.
	 */
	public class SinaLoginTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private LoginListener listener;

		public SinaLoginTask(LoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				String uuidWithPass = params[0];
				String type = params[1];
				String sina_sign = params[2];
				String nonce = params[3];
				String sta_time = params[4];
				result = PassportApi.thirdPartyLoginOrBind(uuidWithPass, type, sina_sign,
						nonce, sta_time, "login");
			} catch (Exception e) {
				exception = e;
				LogFacade.logInfo("SINALOGIN", "Exception = " + exception);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			// With a null listener nothing is reported; this early return does the job of the
			// outer if in DialogLoginTask.
			if (listener == null) {
				return;
			}
			if (exception == null && result != null) {
				if (0 == result.getCode()) {// 1.成功情况
					listener.onSuccess(result);
				} else if (2 == result
						.getCode()) {// 2.密码不正确情况
					listener.onPasswordError(result);
				} else if (3 == result
						.getCode()) {// 3.该用户未注册情况
					listener.onUserNotRegistered(result);
				} else if (1538 == result.getCode()) {// 4.需要新手机绑定
					listener.onNeedNewPhoneBind(result);
				} else if (1537 == result
						.getCode()) {// 5.需要老手机绑定
					listener.onNeedOldPhoneBind(result);
				} else {
					listener.onFailure(result);
				}
			} else {// 6.异常情况，网络原因等
				listener.onException(exception);
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	/**
	 * 绑定接口(微信绑定)
	 *
	 * @param code
	 *            微信id
	 */
	public void startWeixinBind(String code, BindListener listener) {
		// Only the code is passed in; the action is fixed inside WeixinBindTask.
		if (weixinBindTask == null) {
			LogFacade.logInfo("AllLoginRequest", "WX_code =***");
			weixinBindTask = new WeixinBindTask(listener);
			weixinBindTask.execute(code);
		}
	}

	public class WeixinBindTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private BindListener listener;

		public WeixinBindTask(BindListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				// The literal "bind" fills the action slot that WeixinLoginTask takes from its
				// caller.
				result = PassportApi.wechatLoginOrBind(params[0], "bind");
			} catch (Exception e) {
				exception = e;
				LogFacade.logInfo("AllLoginRequest", "请求微信绑定异常exception = " + exception);
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			if (listener == null) {
				return;
			}
			if (exception == null && result != null) {
				// Routes the same way as QqBindTask: 0 is success, 1539 is old phone bind passed,
				// and anything else is onFailure.
				if (0 == result.getCode()) {// 1.成功情况
					listener.onSuccess(result);
				} else if (1539 == result.getCode()) {// 2.老手机绑定通过
					listener.onOldPhoneBindPassed(result);
				} else {
					listener.onFailure(result);
				}
			} else {// 3.异常情况，网络原因等
				listener.onException(exception);
				LogFacade.logInfo("AllLoginRequest", "exception = " + exception);
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	public void cancelWeixinBind() {
		if (weixinBindTask != null) {
			weixinBindTask.detachListener();
			weixinBindTask.cancel(true);
			weixinBindTask = null;
		}
	}

	public void cancelQqBind() {
		if (qqBindTask != null) {
			qqBindTask.detachListener();
			qqBindTask.cancel(true);
			qqBindTask = null;
		}
	}

	/**
	 * Same one-task rule; the dialog is only stored in the task and handed back through
	 * onCaptchaError.
	 */
	public void startDialogLogin(String username, String password,
								 String captchaCode, String cachekey, LoginListener listener, PassportPwdDialog dialog) {
		if (dialogLoginTask == null) {
			dialogLoginTask = new DialogLoginTask(listener, dialog);
			dialogLoginTask.execute(username, password, captchaCode, cachekey);
		}
	}

	public void cancelDialogLogin() {
		if (dialogLoginTask != null) {
			dialogLoginTask.detachListener();
			dialogLoginTask.cancel(true);
			dialogLoginTask = null;
		}
	}

	/**
	 * bind绑定账号获取信息
	 */
	public void startAuthBind(String action, String openId, AuthBindListener listener) {
		LogFacade.logInfo("authBind", "请求绑定关联账号");
		// The task is local rather than held in a field, so every call starts a new request and no
		// cancel method reaches it.
		AuthBindTask getAuthBindAccountAsycTask = new AuthBindTask(listener);
		getAuthBindAccountAsycTask.execute(action, openId);
	}

	/**
	 * 获取商盾手机号绑定关联账号
	 */
	private class AuthBindTask extends
			ConcurrentAsyncTask<String, Void, AuthBindResult> {
		/**
		 * No method here clears this, so it stays set for the whole life of the task.
		 */
		AuthBindListener listener;

		public AuthBindTask(AuthBindListener listener) {
			this.listener = listener;
		}

		@Override
		protected AuthBindResult doInBackground(String... params) {
			String action = params[0];
			String openId = params[1];
			try {
				// Any exception becomes a logged error and a null result, which onPostExecute
				// sends to onFailure.
				return PassportApi.getDunloginUserList(action, openId);
			} catch (Exception e) {
				LogFacade.logError("LOGIN_SDK", "获取商盾手机号绑定关联账号失败" + "_e" + e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(AuthBindResult result) {
			super.onPostExecute(result);
            LogFacade.logInfo("GetAuthBindAccountTask_onPostExecute", "authBindAccountBean=" + result);
			// Success needs both a non-null result and code 0. A null from a failed request
			// reaches onFailure as null, so listeners must handle a null argument.
			if (result != null && 0 == result.getCode()) {// 获取成功
                LogFacade.logInfo("GetAuthBindAccountTask_onPostExecute", "获取商盾手机号绑定关联账号成功");
				listener.onSuccess(result);
			} else {
				listener.onFailure(result);
                LogFacade.logInfo("GetAuthBindAccountTask_onPostExecute", "获取商盾手机号绑定关联账号失败");
			}
		}
	}

	/**
	 * 商盾登录
	 */
	public void startAuthLogin(String action, String openId, AuthLoginListener listener) {
		// A task is created only when the field is empty; execute is then called on whichever task
		// the field holds, new or kept from an earlier uncancelled start.
		if (authLoginTask == null) {
			authLoginTask = new AuthLoginTask(listener);
		}
		authLoginTask.execute(action, openId);
	}

	/**
	 * 取消商盾登录
	 */
	public void cancelAuthLogin() {
		if (authLoginTask != null) {
			authLoginTask.detachListener();
			authLoginTask.cancel(true);
			authLoginTask = null;
		}
	}

	/**
	 * 商盾登录任务
	 */
	private class AuthLoginTask extends
			ConcurrentAsyncTask<String, Void, AuthLoginResultBean> {
		/**
		 * Cleared by detachListener, which cancelAuthLogin calls before cancel(true).
		 */
		AuthLoginListener listener;

		public AuthLoginTask(AuthLoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected AuthLoginResultBean doInBackground(String... params) {
			String action = params[0];
			String openId = params[1];
			try {
				// A thrown exception is logged and turned into null, so the caller sees it only as
				// onFailure(null).
				return PassportApi.dunLogin(action, openId);
			} catch (Exception e) {
				LogFacade.logError("LOGIN_SDK", "商盾登录失败" + e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(AuthLoginResultBean result) {
			super.onPostExecute(result);
			// Same rule as AuthBindTask: a non-null result with code 0 is success, and everything
			// else, including null, goes to onFailure.
			if (result != null && 0 == result.getCode()) {
				listener.onSuccess(result);
				LogFacade.logInfo("AuthLoginTask_onPostExecute", "商盾登录成功");
			} else {
				listener.onFailure(result);
                LogFacade.logInfo("AuthLoginTask_onPostExecute", "商盾登录失败");
			}
		}

		public void detachListener() {
			if (listener != null) {
				this.listener = null;
			}
		}
	}

	/**
	 * 账号密码登录任务，参数依次为用户名、密码、是否自动注册、联系方式类型、验证码类型
	 */
	private class PasswordLoginTask extends ConcurrentAsyncTask {
		/** 异常对象 **/
		private Exception exception;
		private PasswordLoginListener listener;
		/**
		 * Filled by login so the success and phone bind callbacks can return the values used for
		 * the request.
		 */
		private String username;
		private String password;

		public PasswordLoginTask(PasswordLoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Reads params by position with casts: index 2 must be a Boolean and the others Strings. A
		 * wrong type or a null Boolean throws inside the try and is reported through onException.
		 */
		protected PassportCommonBean login(Object... params) {
			PassportCommonBean result = null;
			try {
				username = (String) params[0];
				password = (String) params[1];
				Boolean isAutoRegister = (Boolean) params[2];
				String contactType = (String) params[3];
				String verifyType = (String) params[4];
				result = PassportApi.loginByPassword(username, password,
						isAutoRegister.booleanValue(), contactType, verifyType);
			} catch (Exception e) {
				exception = e;
			}
			return result;
		}

		/**
		 * Not an override; onPostExecute(Object) below casts and forwards here. Codes differ from
		 * DialogLoginTask: here 2 means old phone bind and 3 means new phone bind.
		 */
		protected void onPostExecute(PassportCommonBean result) {
			if (listener == null) {
				return;
			}
			if (exception == null && result != null) {
				if (0 == result.getCode()) {// 1.成功情况
					listener.onSuccess(result, username, password);
				} else if (2 == result.getCode()) {// 2.需要老手机绑定
					LogFacade.logInfo("TESTER", "code=" + result.getCode());
					listener.onNeedOldPhoneBind(result, username);
				} else if (3 == result.getCode()) {// 3.需要新手机绑定
					listener.onNeedNewPhoneBind(result, username);
				} else {
					listener.onFailure(result);
				}
			} else {// 4.异常情况，网络原因等
				listener.onException(exception);
			}
		}

		public void detachListener() {
			listener = null;
		}

		/**
		 * Bridges the raw type's Object result to the typed overload above. The cast holds because
		 * doInBackground returns only login's PassportCommonBean or null.
		 */
		@Override
		protected void onPostExecute(Object result) {
			onPostExecute((PassportCommonBean) result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// All work happens in login; this override only forwards the raw Object array.
			return login(params);
		}
	}

	private class AccountLoginTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private AccountLoginListener listener;

		public AccountLoginTask(AccountLoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				result = PassportApi.loginByMobile(params[0], params[1], params[2]);
			} catch (Exception e) {
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			// Both the context and the listener must be non-null before any callback fires.
			if (LoginRequestManager.this.context != null && listener != null) {
				// Only the result is checked, not the exception: a thrown error and a plain null
				// return both reach onException, the latter with null.
				if (result != null) {
					if (0 == result.getCode()) {// 1.成功情况
						listener.onSuccess(result);
					} else if (2 == result.getCode()) {// 2.需要新手机绑定
						listener.onNeedNewPhoneBind(result);
					} else {
						// Any non-null result other than 0 and 2, for example code 5, goes to
						// onNeedOldPhoneBind.
						listener.onNeedOldPhoneBind(result);
					}
				} else {// 3.异常情况，网络原因等
					listener.onException(exception);
				}
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	private class PhoneLoginTask extends
			ConcurrentAsyncTask<String, Void, LoginResultBean> {
		/** 异常对象 **/
		private Exception exception;
		private PhoneLoginListener listener;

		public PhoneLoginTask(PhoneLoginListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected LoginResultBean doInBackground(String... params) {
			LoginResultBean result = null;
			try {
				result = PassportApi.registerByMobile(params[0], params[1], params[2], params[3], params[4]);
			} catch (Exception e) {
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultBean result) {
			// Gates callbacks on isCancelled and the context rather than a null listener;
			// cancelPhoneLogin cancels the task as well as detaching it.
			if (!isCancelled() && LoginRequestManager.this.context != null) {
				if (exception == null && result != null) {
					if (0 == result.getCode()) {// 1.成功情况
						listener.onSuccess(result);
					} else {
						listener.onFailure(result);
					}
				} else {// 2.异常情况，网络原因等
					listener.onException(exception);
				}
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	private class PassportBindTask extends
			ConcurrentAsyncTask<String, Void, PassportCommonBean> {
		/** 异常对象 **/
		private Exception exception;
		private PassportBindListener listener;

		public PassportBindTask(PassportBindListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PassportCommonBean doInBackground(String... params) {
			PassportCommonBean result = null;
			try {
				String target = params[0];
				String bindParams = params[1];
				String captchaCode = params[2];
				String action = params[3];
				// LoginConstants.clientName is prepended, so the four params fill the remaining
				// four arguments in the same order.
				result = PassportApi.updateMobileBinding(LoginConstants.clientName, target,
						bindParams, captchaCode, action);
			} catch (Exception e) {
				exception = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(PassportCommonBean result) {
			if (listener == null) {
				return;
			}
			// A stored exception takes priority over any result and ends the callback step.
			if (exception != null) {// 异常情况，网络原因等
				listener.onException(exception);
				return;
			}
			// A null result without an exception ends here with no callback at all.
			if (result == null) {
				return;
			}
			if (0 == result.getCode()) {// 成功情况
				listener.onSuccess(result);
			} else {
				listener.onFailure(result);
			}
		}

		public void detachListener() {
			listener = null;
		}
	}

	/**
	 * Used by AuthLoginTask, which passes null to onFailure when the request threw.
	 */
	public interface AuthLoginListener extends LoginCallback2 {
		void onSuccess(AuthLoginResultBean result); // 成功

		void onFailure(AuthLoginResultBean result); // 失败
	}

	/**
	 * Used by AuthBindTask; onFailure can receive null as well as a result with a non-zero code.
	 */
	public interface AuthBindListener extends LoginCallback2 {
		void onSuccess(AuthBindResult result); // 成功

		void onFailure(AuthBindResult result); // 失败
	}

}
