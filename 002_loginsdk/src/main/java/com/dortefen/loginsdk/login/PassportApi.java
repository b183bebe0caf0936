/*
 * Builds and sends the client's passport requests: password, phone-code and third-party login,
 * registration, password reset, phone binding, profile and avatar updates, captcha images and
 * session checks. Each method puts its fields into a pair list or map and encrypts sensitive
 * values with RsaCryptService over the plain value with NetworkFactory's security salt appended.
 * Where a call has nothing else to protect, it encrypts the salt alone as a security field. All
 * calls except the captcha-image fetch wrap their fields in an HttpRequest with a response parser,
 * pass it to the RequestQueue from getClient, and use the value add returns as the result. Nine
 * calls, including the password, mobile and third-party logins, then copy the request's cookies
 * onto a non-null result.
 */
package com.dortefen.loginsdk.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dortefen.loginsdk.activity.account.ProfileUpdater;
import com.dortefen.loginsdk.file.UploadFile;
import com.dortefen.loginsdk.log.LogFacade;
import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.login.network.toolbox.RequestQueue;
import com.dortefen.loginsdk.login.network.toolbox.ParamsEncoder;
import com.dortefen.loginsdk.login.network.toolbox.HttpRequest;
import com.dortefen.loginsdk.model.AuthBindResult;
import com.dortefen.loginsdk.model.AuthLoginResultBean;
import com.dortefen.loginsdk.model.BindResultBean;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.LoginResult;
import com.dortefen.loginsdk.model.LoginCookieResult;
import com.dortefen.loginsdk.model.ExtraInfoBean;
import com.dortefen.loginsdk.model.UpdateResultBean;
import com.dortefen.loginsdk.model.exception.CommException;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.LoginResultBean;
import com.dortefen.loginsdk.parsers.AppBindParser;
import com.dortefen.loginsdk.parsers.BindChangeParser;
import com.dortefen.loginsdk.parsers.DunLoginParser;
import com.dortefen.loginsdk.parsers.DunLoginUserListParser;
import com.dortefen.loginsdk.parsers.MobileBindParser;
import com.dortefen.loginsdk.parsers.MobileCodeParser;
import com.dortefen.loginsdk.parsers.PassportCommonParser;
import com.dortefen.loginsdk.parsers.QqUserInfoParser;
import com.dortefen.loginsdk.parsers.RegisterParser;
import com.dortefen.loginsdk.parsers.ResetPasswordParser;
import com.dortefen.loginsdk.parsers.RiskLoginParser;
import com.dortefen.loginsdk.parsers.UpdateResultParser;
import com.dortefen.loginsdk.parsers.UserInfoParser;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.BytesEncoder;
import com.dortefen.loginsdk.utils.UrlUtils;
import com.dortefen.uc.RsaCryptService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no fields. Every request is built fresh inside its method, so concurrent calls share only
 * what NetworkFactory hands out: the queue and the salt.
 */
public class PassportApi {

	/**
	 * Looks up the queue from the NetworkFactory singleton on each call instead of caching it, so
	 * a request goes to whatever queue the factory holds at that moment.
	 */
	private static RequestQueue getClient() {
		return NetworkFactory.getInstance().getRequestQueue();
	}
	

	/**
	 * 获取用户信息接口
	 * 
	 * @param imei
	 *            手机标识
	 * @param ppu
	 *            ppu
	 * @return 用户信息
	 * @throws VolleyError
	 * @throws IOException
	 * @throws CommException
	 */
	public static UserInfoBean getUserInfo(String imei, String ppu)
			throws CommException, IOException, VolleyError {
		// The device id and ppu go out as plain fields. The only encrypted value in this request
		// is the security field, which is the salt alone with nothing prefixed.
		String url = UrlUtils.joinUrl("http://passport.example/",
				"user/info");
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("imei", imei));
		paramsList.add(new BasicNameValuePair("ppu", ppu));
		paramsList.add(new BasicNameValuePair("requesturl",
				"http://passport.example/"));
		// The pipe-separated list is sent verbatim as one field value. It is not split or encoded
		// here.
		paramsList.add(new BasicNameValuePair("params",
				"1000|1001|1002|2001|2002|2003|2004"));// requestParam
		paramsList.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));
		// The pair list is copied into an array sized exactly to its count, which is the form
		// every toParamMap call in this class uses.
		final HttpRequest<UserInfoBean> request = new HttpRequest<UserInfoBean>(
				0, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new UserInfoParser());

		// The value add returns is used as the parsed bean. A null result skips the cookie copy
		// and reaches the caller as null.
		final UserInfoBean userInfo = getClient().add(request);
		if (userInfo != null) {
			// Cookies are read from the request only after add has returned, and only onto a
			// non-null bean.
			userInfo.setCookies(request.getCookies());
		}

		return userInfo;
	}

	/**
	 * 强制解封
	 * 
	 * @param token
	 *            解封token
	 * @param info
	 *            info
	 * @param tokenCode
	 *            手机验证码
	 * @param warnKey
	 *            warnkey
	 * @param vcodekey
	 *            tokencode
	 * 
	 * @return
	 * @throws CommException
	 * @throws IOException
	 * @throws VolleyError
	 */
	public static PassportCommonBean removeWarn(String token, String info,
			String tokenCode, String warnKey, String vcodekey)
			throws CommException, IOException, VolleyError {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"warn/remove");
		
		// info and token are joined, in that order, with a full-width number sign, and the salt is
		// appended before encryption. For example, info "a" and token "t" give "a＃t" followed by
		// the salt, and swapping the arguments changes the plaintext.
		String secretKey = RsaCryptService.encrypt(info + "\uff03"
				+ token + NetworkFactory.getSecuritySalt());
		// Logs only whether the encrypted key came out empty, never the key itself.
		LogFacade.logInfo("PassportCommonBean", "secretkey is empty = " + TextUtils.isEmpty(secretKey));
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();

		// A null or empty result from encrypt still sends a secretkey field, with an empty string
		// as its value, so the field is never missing from the request.
		if (!TextUtils.isEmpty(secretKey)) {
			paramsList.add(new BasicNameValuePair("secretkey",
					secretKey));
		} else {
			paramsList.add(new BasicNameValuePair("secretkey", ""));
		}

		// Argument-to-field mapping here: tokenCode is sent as mobilecode, and vcodekey is sent as
		// tokencode.
		paramsList
				.add(new BasicNameValuePair("mobilecode", tokenCode));
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		// rsakeyversion "1" accompanies the encrypted secretkey. loginByMobile, registerByMobile,
		// getMobileCode and resetPassword send the same value.
		paramsList.add(new BasicNameValuePair("rsakeyversion", "1"));
		paramsList.add(new BasicNameValuePair("warnkey", warnKey));
		paramsList.add(new BasicNameValuePair("tokencode", vcodekey));

		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])),
				new PassportCommonParser());
		PassportCommonBean bean = getClient()
				.add(request);

		if (bean != null) {
			bean.setCookies(request.getCookies());
		}

		return bean;

	}

	/**
	 * 发起风控账户密码登录
	 * 
	 * @param context
	 *            上下文
	 * @param password
	 *            密码
	 * @param token
	 *            收到的token
	 * @return
	 * @throws CommException
	 * @throws IOException
	 * @throws VolleyError
	 */
	public static PassportCommonBean riskMobileLogin(Context context,
			String password, String token) throws CommException, IOException,
			VolleyError {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"riskmobilelogin");
		// The context is used only to read the device IMEI through DeviceInfo.
		String imei = com.dortefen.loginsdk.utils.deviceinfo.DeviceInfo.getImei(context);
		// Only the password is encrypted. The token and IMEI go out in plain, and no vptype or
		// rsakeyversion is added, unlike the password login.
		String encryptedkey = RsaCryptService.encrypt(password + NetworkFactory.getSecuritySalt());
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("password",
				encryptedkey));
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("imei", imei));

		// RiskLoginParser reads this response rather than PassportCommonParser, yet the result is
		// still a PassportCommonBean.
		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new RiskLoginParser());

		PassportCommonBean bean = getClient().add(request);

		if (bean != null) {
			bean.setCookies(request.getCookies());
		}

		return bean;
	}

	/**
	 * 账号密码登录逻辑
	 * 
	 * @param mobile
	 *            用户名
	 * @param password
	 *            密码
	 * @param isChecked
	 *            是否记住登录
	 * @param authcode
	 *            验证码
	 * @param validcodekey
	 *            验证码key
	 * @return :PassportCommonBean
	 */
	public static PassportCommonBean loginByPassword(String mobile,
			String password, boolean isChecked, String authcode,
			String validcodekey) throws CommException, IOException,
			VolleyError {
		RequestQueue client = getClient();
		String loginByPasswordUrl = UrlUtils.joinUrl("http://passport.example/",
				"login/dologin");

		// Worked example: username "u", isChecked true and empty authcode and validcodekey give
		// username, isremember "true" and validcodetype before the password step. validcode and
		// vcodekey are then left out entirely rather than sent empty.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("username", mobile);
		if (isChecked) {
			paramsMap.put("isremember", "true");
		} else {
			paramsMap.put("isremember", "false");
		}
		if (!TextUtils.isEmpty(authcode)) {
			paramsMap.put("validcode", authcode);
		}
		if (!TextUtils.isEmpty(validcodekey)) {
			paramsMap.put("vcodekey", validcodekey);
		}
		paramsMap.put("validcodetype", "200");

		// The helper writes into this same map and returns it. On success it adds password,
		// vptype, rsakeyversion and source. If encryption yields null or empty, only an empty
		// password is added, so no source field is sent.
		paramsMap = addEncryptedPassword(paramsMap, password);

		final HttpRequest<PassportCommonBean> request = new HttpRequest<>(
				1, loginByPasswordUrl, paramsMap,
				new PassportCommonParser());

		// Sets the HTTP cookie-policy parameter to compatibility before sending. The register,
		// app-bind, reset, ppu-validation, dunlogin user-list and dunlogin calls set the same
		// value.
		request.setParam("http.protocol.cookie-policy", "compatibility");
		PassportCommonBean bean = client.add(request);

		if (bean != null) {
			bean.setCookies(request.getCookies());
		}

		return bean;
	}

	/**
	 * Shared by loginByPassword and getAppBindInfo. It encrypts the password with the salt
	 * appended and stores the result and its companion fields in the caller's map, returning that
	 * same map instance rather than a copy.
	 */
	private static HashMap<String, String> addEncryptedPassword(
			HashMap<String, String> paramsMap, String password) {
		String encryptedkey = RsaCryptService.encrypt(password + NetworkFactory.getSecuritySalt());
		// The success branch overwrites any source the caller already put in the map with
		// LoginConstants.clientName. Keys the caller set under other names are left untouched in
		// both branches.
		if (!TextUtils.isEmpty(encryptedkey) && paramsMap != null) {
			paramsMap.put("password", encryptedkey);
			paramsMap.put("vptype", "RSA2");
			paramsMap.put("rsakeyversion", "1");
			paramsMap.put("source", LoginConstants.clientName);
		} else {
			paramsMap.put("password", "");
		}

		return paramsMap;
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param source
	 *            请求源
	 * @param mobile
	 *            手机号
	 * @param codetype
	 *            验证码类型
	 * @return
	 * @throws CommException
	 * @throws IOException
	 * @throws VolleyError
	 */
	public static LoginResult getMobileCode(String source, String mobile,
			String codetype, String authcode, String validcodekey,
			String warnKey) throws CommException, IOException, VolleyError {
		String getMobileCodeUrl = UrlUtils.joinUrl("http://passport.example/",
				"mobile/getcode");

		// The phone number itself is encrypted with the salt and sent as the mobile field. No
		// empty-string fallback is applied here, unlike loginByMobile.
		String encryptedkey = RsaCryptService.encrypt(mobile
				+ NetworkFactory.getSecuritySalt());
		List<NameValuePair> paramsList = null;
		// The branches differ only in whether a captcha was supplied. An empty authcode sends
		// seven fields, while a non-empty one such as "ab12" sends nine, adding validcode and
		// vcodekey.
		if (TextUtils.isEmpty(authcode)) {
			paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("source", source));
			paramsList.add(new BasicNameValuePair("rsakeyversion",
					"1"));
			paramsList.add(new BasicNameValuePair("mobile",
					encryptedkey));
			paramsList.add(new BasicNameValuePair("codetype",
					codetype));
			paramsList.add(new BasicNameValuePair(
					"validcodetype", "180"));
			paramsList.add(new BasicNameValuePair("voicetype", "0"));
			paramsList.add(new BasicNameValuePair("warnkey",
					warnKey));
		} else {
			paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("source", source));
			paramsList.add(new BasicNameValuePair("rsakeyversion",
					"1"));
			paramsList.add(new BasicNameValuePair("mobile",
					encryptedkey));
			paramsList.add(new BasicNameValuePair("codetype",
					codetype));
			paramsList.add(new BasicNameValuePair("validcode",
					authcode));
			paramsList.add(new BasicNameValuePair(
					"validcodetype", "180"));
			paramsList.add(new BasicNameValuePair("voicetype", "0"));
			paramsList.add(new BasicNameValuePair("vcodekey",
					validcodekey));
			paramsList.add(new BasicNameValuePair("warnkey",
					warnKey));
		}
		// The source argument is sent as given instead of LoginConstants.clientName, which most
		// other calls use.
		final HttpRequest<LoginResult> request = new HttpRequest<LoginResult>(
				1, getMobileCodeUrl,
				ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new MobileCodeParser());
		// No cookies are copied onto this result.
		LoginResult result = getClient().add(request);
		return result;
	}

	/**
	 * 手机一键登录
	 * 
	 * @param mobile
	 *            手机号
	 * @param mobilecode
	 *            手机验证码
	 * @param vcodekey
	 *            token
	 * @return
	 * @throws CommException
	 * @throws IOException
	 * @throws VolleyError
	 */
	public static PassportCommonBean loginByMobile(String mobile,
			String mobilecode, String vcodekey) throws CommException,
			IOException, VolleyError {
		String loginByMobileUrl = UrlUtils.joinUrl("http://passport.example/",
				"mobile/login");
		// 走安全RSA盐值
		String encryptedkey = RsaCryptService.encrypt(mobile + NetworkFactory.getSecuritySalt());
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList
				.add(new BasicNameValuePair("source", LoginConstants.clientName));
		if (!TextUtils.isEmpty(encryptedkey)) {
			paramsList.add(new BasicNameValuePair("mobile",
					encryptedkey));
		} else {
			paramsList.add(new BasicNameValuePair("mobile", ""));
		}
		paramsList.add(new BasicNameValuePair("mobilecode",
				mobilecode));
		// vcodekey travels under the field name tokencode, the same name removeWarn and
		// registerByMobile use.
		paramsList.add(new BasicNameValuePair("tokencode", vcodekey));
		paramsList.add(new BasicNameValuePair("rsakeyversion", "1"));

		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, loginByMobileUrl, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])),
				new PassportCommonParser());
		PassportCommonBean bean = getClient()
				.add(request);

		if (bean != null) {
			bean.setCookies(request.getCookies());
		}

		return bean;
	}

	/**
	 * 获取服务端图片验证码，加载失败时返回null
	 * 
	 * @return
	 * @throws CommException
	 * @throws IOException
	 */
	public static LoginAuthenticationBean getImageAuthentication(
			String source, String key) throws CommException, IOException {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"validcode/get");
		// Only the base URL is logged, before the query parameters, including the encrypted
		// security value, are appended.
		LogFacade.logInfo("getImageAuthenticationUrl", "url = " + url);

		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("source", source);
		paramsMap.put("vcodekey", key);
		paramsMap.put("validcodetype", "200");
		paramsMap.put("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt()));
		// The fields are appended to the URL as a query string. The image is then fetched through
		// ImageLoaderUtils instead of the request queue, so no parser, cookies or VolleyError are
		// involved.
		String uri = UrlUtils.appendParams(url, paramsMap);
		Bitmap bitmap = ImageLoaderUtils.getInstance().loadImage(Uri.parse(uri),
						false);

		// A failed load yields a null bitmap, and the method returns null instead of throwing, so
		// callers must null-check.
		if (bitmap != null) {
			LoginAuthenticationBean img = new LoginAuthenticationBean();
			img.setBitmap(bitmap);
			return img;
		}

		return null;

	}

	public static LoginResultBean registerByMobile(String source,
			String mobile, String weixincode, String password, String token)
			throws CommException, IOException, VolleyError {
		// mobile and password are joined with the full-width separator and salted into one
		// encrypted secretkey, so neither travels as its own field. The weixincode argument is
		// sent as mobilecode.
		String registerByMobileUrl = UrlUtils.joinUrl("http://passport.example/",
				"mobile/doreg");
		// 走安全RSA盐值
		String secretkey = RsaCryptService.encrypt(mobile
				+ "\uff03" + password
				+ NetworkFactory.getSecuritySalt());

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source", source));
		paramsList.add(new BasicNameValuePair("mobilecode",
				weixincode));

		paramsList.add(new BasicNameValuePair("rsakeyversion", "1"));

		paramsList.add(new BasicNameValuePair("tokencode", token));

		paramsList.add(new BasicNameValuePair("secretkey",
				secretkey));

		final HttpRequest<LoginResultBean> request = new HttpRequest<LoginResultBean>(
				1, registerByMobileUrl, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])),
				new RegisterParser());

		// Cookies are requested under the compatibility policy and copied onto a non-null
		// LoginResultBean after the call.
		request.setParam("http.protocol.cookie-policy", "compatibility");
		LoginResultBean loginResultBean = getClient().add(request);

		if (loginResultBean != null) {
			loginResultBean.setCookies(request.getCookies());
		}

		return loginResultBean;
	}

	/**
	 * 绑定
	 * 
	 * @param url
	 *            绑定地址
	 * @param token
	 *            token
	 * @param password
	 *            密码
	 * @param refer
	 *            参数refer
	 * @return
	 * @throws CommException
	 * @throws IOException
	 * @throws VolleyError
	 */
	public static LoginCookieResult getAppBindInfo(String url, String token,
			String password, String refer) throws CommException, IOException,
			VolleyError {
		// The endpoint URL comes from the caller instead of being joined here. The URL check
		// further down decides whether the result code is rewritten.
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("token", token);
		paramsMap.put("refer", refer);
		paramsMap.put("checksafety", "true");
		// The password passes through addEncryptedPassword, so on success this request also
		// carries vptype, rsakeyversion and the client source.
		paramsMap = addEncryptedPassword(paramsMap, password);

		final HttpRequest<LoginCookieResult> request = new HttpRequest<LoginCookieResult>(
				url, paramsMap, new AppBindParser());

		request.setParam("http.protocol.cookie-policy", "compatibility");
		// prepare is called before add. This is the only request in this class that calls prepare.
		request.prepare();
		LoginCookieResult bindbean = getClient().add(request);
		LogFacade.logInfo("APPAPI", "bindbean = " + String.valueOf(bindbean));
		// Only a non-null result is changed. A "1" code is turned into "0" solely when url is
		// non-null and contains the confirm-password path, so "1" from any other bind URL is
		// returned unchanged.
		if (bindbean != null) {
			// 确认密码地址返回"1"时改为"0"
			if ("1".equals(bindbean.getResultCode())
					&& url != null
					&& url.contains("passport.example/app/confirmPsw")) {
				bindbean.setResultCode("0");
			}
			bindbean.setCookies(request.getCookies());
		}
		return bindbean;
	}

	public static PassportCommonBean updateMobileBinding(String source,
			String mobile, String mobilecode, String token, String type)
			throws CommException, IOException, VolleyError {
		PassportCommonBean bean = null;
		// The list is built before type is checked, so an empty type still pays for one encryption
		// whose result is then discarded.
		String encryptedkey = RsaCryptService.encrypt(mobile
				+ NetworkFactory.getSecuritySalt());
		// 走安全RSA盐值

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source", source));
		paramsList.add(new BasicNameValuePair("mobile",
				encryptedkey));
		paramsList.add(new BasicNameValuePair("mobilecode",
				mobilecode));
		paramsList.add(new BasicNameValuePair("tokencode", token));
		paramsList.add(new BasicNameValuePair("rsakeyversion", "1"));
		// A null or empty type returns a locally built bean with code 998 and a message, without
		// any network call.
		if (TextUtils.isEmpty(type)) {
			bean = new PassportCommonBean();
			bean.setMsg("输入正确的绑定解绑方法");
			bean.setCode(998);
			return bean;
		}
		// Bind and unbind send the identical list through MobileBindParser and differ only in the
		// endpoint path. Any other type leaves bean null, and null is returned. No cookies are
		// copied in either case.
		if (type.equals("bind")) {
			// 绑定
			String listingUrl = UrlUtils.joinUrl("http://passport.example/",
					"mobile/bind");
			final HttpRequest<PassportCommonBean> requestlisting = new HttpRequest<PassportCommonBean>(
					1, listingUrl, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])),
					new MobileBindParser());
			bean = getClient().add(
					requestlisting);

		} else if (type.equals("unbind")) {
			String unbindurl = UrlUtils.joinUrl("http://passport.example/",
					"mobile/unbind");
			final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
					1, unbindurl, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new MobileBindParser());
			bean = getClient().add(request);

		}

		return bean;

	}

	public static PassportCommonBean resetPassword(String source,
			String mobile, String password, String weixincode, String token)
			throws CommException, IOException, VolleyError {
		String resetPasswordUrl = UrlUtils.joinUrl("http://passport.example/",
				"mobile/resetpassword");
		// 走安全RSA盐值
		String secretkey = RsaCryptService.encrypt(mobile
				+ "\uff03" + password
				+ NetworkFactory.getSecuritySalt());

		// The fields go straight into a HashMap, as in loginByPassword, rather than through a pair
		// list and ParamsEncoder.
		HashMap<String, String> params = new HashMap<>();
		params.put("source", source);
		params.put("mobilecode", weixincode);
		params.put("tokencode", token);
		params.put("secretkey", secretkey);
		// vptype and rsakeyversion match what addEncryptedPassword sends for password logins.
		params.put("vptype", "RSA2");
		params.put("rsakeyversion", "1");
		params.put("source", LoginConstants.clientName);

		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, resetPasswordUrl, params, new ResetPasswordParser());

		request.setParam("http.protocol.cookie-policy", "compatibility");
		// Returns the parsed bean as it comes back, without copying cookies.
		return getClient().add(request);

	}

	/**
	 * 三方账号确认密码：token，password，验证码，验证码key
	 * 
	 * @return
	 * @throws VolleyError
	 * @throws IOException
	 * @throws CommException
	 */
	public static PassportCommonBean confirmThirdAppPassword(String token,
			String password, String authcode, String authcodekey)
			throws CommException, IOException, VolleyError {
		String confirmUrl = UrlUtils.joinUrl("http://passport.example/",
				"third/app/confirmpsw");
		List<NameValuePair> paramsList = null;
		// 走安全RSA盐值
		String encryptedkey = RsaCryptService.encrypt(password
				+ NetworkFactory.getSecuritySalt());
		paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("token", token));
		paramsList.add(new BasicNameValuePair("password",
				encryptedkey));

		// validcode and vcodekey are always added, even when empty or null, unlike
		// loginByPassword, which omits empty ones.
		paramsList.add(new BasicNameValuePair("validcode",
				authcode));

		paramsList.add(new BasicNameValuePair("vcodekey",
				authcodekey));
		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, confirmUrl, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new PassportCommonParser());
		return getClient().add(request);

	}

	/**
	 * 获取qq用户资料
	 * 
	 * @return
	 */
	public ExtraInfoBean getQqUserInfo(String accesstoken,
			String appid, String openId) throws CommException, IOException,
			VolleyError {
		// Calls the external graph host instead of the passport host. The access token, app id and
		// open id each pass through BytesEncoder.normalize before being sent.
		String url = UrlUtils.joinUrl("https://graph.qq.com/",
				"user/get_user_info");
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("access_token", BytesEncoder.normalize(accesstoken)));
		paramsList.add(new BasicNameValuePair("oauth_consumer_key", BytesEncoder.normalize(appid)));
		paramsList.add(new BasicNameValuePair("openid", BytesEncoder.normalize(openId)));
		// Here the salt-only encrypted value is sent under the name secretkey rather than
		// security.
		paramsList.add(new BasicNameValuePair("secretkey", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));
		final HttpRequest<ExtraInfoBean> request = new HttpRequest<ExtraInfoBean>
				(url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new QqUserInfoParser());

		ExtraInfoBean userInfo = getClient().add(request);

		return userInfo;

	}

	/**
	 * 上传更新操作
	 * 
	 * @param type
	 *            修改类型
	 * @param nickname
	 *            昵称
	 * @param faceurl
	 *            头像地址
	 * @param source
	 *            请求源
	 */
	public static UpdateResultBean updateProfile(int type, String nickname,
			String faceurl, String source) throws CommException, IOException,
			VolleyError {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		// type is sent as its decimal string; for example, 2 becomes "2".
		params.add(new BasicNameValuePair("type", type + ""));
		params.add(new BasicNameValuePair("nickname",
				nickname));

		params.add(new BasicNameValuePair("source", source));
		params.add(new BasicNameValuePair("faceurl", faceurl));
		params.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));

		// The endpoint is ProfileUpdater.FACE_UPDATE_URL rather than a path joined to the passport
		// host. The result is returned without cookie handling.
		final HttpRequest<UpdateResultBean> request = new HttpRequest<UpdateResultBean>(
				1, ProfileUpdater.FACE_UPDATE_URL,
				ParamsEncoder.toParamMap(params.toArray(new NameValuePair[params.size()])), new UpdateResultParser());
		return getClient().add(request);
	}

	/**
	 * 改绑操作
	 * 
	 * @param token
	 *            token
	 * @throws IOException
	 * @throws CommException
	 * @throws VolleyError
	 */
	public static BindResultBean changeThirdPartyBind(String token)
			throws CommException, IOException, VolleyError {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"third/app/bind_change");

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("token", token));
		// Only the salt is encrypted. The token goes in plain.
		paramsList.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));

		final HttpRequest<BindResultBean> requestlisting = new HttpRequest<BindResultBean>(
			1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new BindChangeParser());

		// BindChangeParser produces the BindResultBean, which is returned without cookie handling.
		BindResultBean bean = getClient().add(requestlisting);

		return bean;
	}

	/**
	 * 三方登录接口
	 * 
	 * @param thirdType
	 *            登录类型
	 * @param thirdInfo
	 *            三方登录相应接口返回的用户信息
	 * @param openId
	 *            openId
	 * @param vpType
	 *            与用户信息一起加密的值
	 * @param appId
	 *            appid
	 * @param type
	 *            "login"登录，"bind"绑定
	 * @return
	 * @throws IOException
	 * @throws CommException
	 * @throws VolleyError
	 */
	public static PassportCommonBean thirdPartyLoginOrBind(String thirdType,
			String thirdInfo, String openId, String vpType, String appId,
			String type) throws CommException, IOException, VolleyError {
		String url = "";
		// type chooses between the comm_login and comm_bind paths. equals is called on the
		// literal, so a null type does not throw here.
		if ("login".equals(type)) {
			url = UrlUtils.joinUrl("http://passport.example/",
					"third/app/comm_login");
		} else if ("bind".equals(type)) {
			url = UrlUtils.joinUrl("http://passport.example/",
					"third/app/comm_bind");
		}

		// thirdInfo, openId and vpType are joined in that order with the full-width separator and
		// salted. For example, "i", "o" and "v" give "i＃o＃v" followed by the salt.
		String encryptedkey = RsaCryptService.encrypt(thirdInfo + "\uff03"
				+ openId + "\uff03" + vpType
				+ NetworkFactory.getSecuritySalt());

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList
				.add(new BasicNameValuePair("thirdtype", thirdType));
		// A null or empty encryption result sends thirdinfo as an empty string. thirdType and
		// appId always go in plain.
		if (!TextUtils.isEmpty(encryptedkey)) {
			paramsList.add(new BasicNameValuePair("thirdinfo",
					encryptedkey));
		} else {
			paramsList.add(new BasicNameValuePair("thirdinfo", ""));
		}
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));

		paramsList.add(new BasicNameValuePair("appid", appId));
		// Logs a fixed message only. No user data is written to the log.
		LogFacade.logInfo("SINALOGIN", "loginFromSinaQQ");

		final HttpRequest<PassportCommonBean> requestlisting = new HttpRequest<PassportCommonBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new PassportCommonParser());

		PassportCommonBean bean = getClient().add(
				requestlisting);

		if (bean != null) {
			bean.setCookies(requestlisting.getCookies());
		}

		return bean;
	}

	/**
	 * 微信登录接口
	 * 
	 * @param code
	 *            微信code
	 * @param type
	 *            "login"登录，"bind"绑定
	 * @return
	 * @throws IOException
	 * @throws CommException
	 * @throws VolleyError
	 */
	public static PassportCommonBean wechatLoginOrBind(String code, String type)
			throws CommException, IOException, VolleyError {
		String url = "";
		// The same login/bind switch as thirdPartyLoginOrBind, but selecting the oauth endpoint
		// paths.
		if ("login".equals(type)) {
			url = UrlUtils.joinUrl("http://passport.example/",
					"third/app/oauth_login");
		} else if ("bind".equals(type)) {
			url = UrlUtils.joinUrl("http://passport.example/",
					"third/app/oauth_bind");
		}

		// Only the authorization code is encrypted. thirdtype is a fixed literal, and appid comes
		// from LoginConstants.wxAppId rather than from an argument.
		String encryptedkey = RsaCryptService.encrypt(code + NetworkFactory.getSecuritySalt());

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList
				.add(new BasicNameValuePair("thirdtype", "WECHAT"));
		// As in the other third-party calls, a null or empty encryption result sends code as an
		// empty string rather than omitting it.
		if (!TextUtils.isEmpty(encryptedkey)) {
			paramsList
					.add(new BasicNameValuePair("code", encryptedkey));
		} else {
			paramsList.add(new BasicNameValuePair("code", ""));
		}
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("appid",
				LoginConstants.wxAppId));

		final HttpRequest<PassportCommonBean> requestlisting = new HttpRequest<PassportCommonBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new PassportCommonParser());

		PassportCommonBean bean = getClient().add(
				requestlisting);

		if (bean != null) {
			bean.setCookies(requestlisting.getCookies());
		}

		return bean;
	}

	/**
	 * 校验ppu
	 * 
	 * @param requesturl
	 *            请求的页面Url
	 * @return
	 */
	public static PassportCommonBean validatePpu(String requesturl)
			throws CommException, IOException, VolleyError {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"ppu/validate");

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source",
				LoginConstants.clientName));
		// The page URL is sent in plain. Only the salt is encrypted, as the security field.
		paramsList.add(new BasicNameValuePair("requesturl",
				requesturl));
		paramsList.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));

		final HttpRequest<PassportCommonBean> request = new HttpRequest<PassportCommonBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new PassportCommonParser());

		request.setParam("http.protocol.cookie-policy", "compatibility");
		return getClient().add(request);

	}

	/**
	 * 
	 * 上传头像
	 * 
	 * @param params
	 *            请求参数
	 * @param localFile
	 *            上传的文件
	 */
	public static UpdateResultBean updateFace(Map<String, String> params,
			UploadFile localFile) throws VolleyError {
		String url = UrlUtils.joinUrl("http://passport.example/",
				"user/face/update_b");

		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));

		final HttpRequest<UpdateResultBean> request = new HttpRequest<UpdateResultBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new UpdateResultParser());
		// The caller's map is applied through setParams after construction. The upload is then
		// attached under the UploadFile's own field name and file name.
		request.setParams(params);
		request.addFile(localFile.getFieldName(), localFile.getFileName(), localFile.getFile(), null);
		// This call declares only VolleyError, unlike the other network calls here, which also
		// declare CommException and IOException.
		return getClient().add(request);
	}

	/**
	 * @throws VolleyError 
	 */
	public static AuthBindResult getDunloginUserList(String token,String info) throws CommException, IOException, VolleyError{
		String url=UrlUtils.joinUrl("http://passport.example/",
				"app/dunlogin_userlist"); 
		//加密拉取userlist的info
		String encryptedinfo=RsaCryptService.encrypt(token+"\uff03"+info
				+NetworkFactory.getSecuritySalt());
		// token and info are joined with the full-width separator and salted, token first. This is
		// the reverse of the info-then-token order that removeWarn uses.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source", LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("info", encryptedinfo));
		final HttpRequest<AuthBindResult> request = new HttpRequest<AuthBindResult>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new DunLoginUserListParser());

		// The list holds only source and the encrypted info. DunLoginUserListParser turns the
		// response into an AuthBindResult.
		request.setParam("http.protocol.cookie-policy", "compatibility");
		return getClient().add(request);
		
	}
	
	
	/**
	 * 
	 * @throws VolleyError 
	 */
	public static AuthLoginResultBean dunLogin(String userid,String token) 
	throws CommException, IOException, VolleyError{
		String url=UrlUtils.joinUrl("http://passport.example/", "app/dunlogin");
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("source", LoginConstants.clientName));
		paramsList.add(new BasicNameValuePair("token", token));
		// userid and token go in plain, and only the salt is encrypted, as the security field.
		paramsList.add(new BasicNameValuePair("userid", userid));
		paramsList.add(new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecuritySalt())));
		final HttpRequest<AuthLoginResultBean> request = new HttpRequest<AuthLoginResultBean>(
				1, url, ParamsEncoder.toParamMap(paramsList.toArray(new NameValuePair[paramsList.size()])), new DunLoginParser());

		// Uses the compatibility cookie policy like the user-list call. The parsed
		// AuthLoginResultBean is returned without copying cookies onto it.
		request.setParam("http.protocol.cookie-policy", "compatibility");
		return getClient().add(request);
		
	}
}
