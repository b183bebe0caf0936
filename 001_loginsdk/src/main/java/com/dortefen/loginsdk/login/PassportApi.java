/*
 * Builds and runs the client side of the passport account calls: password, mobile-code,
 * risk-check, third-party and WeChat login, registration, password reset, phone binding, profile
 * and face updates, and user lookup. Except for the image-code fetch, each method assembles a
 * fixed set of form fields, wraps them with a matching parser in an HttpRequest, and hands it to
 * the shared RequestQueue, whose add returns the parsed bean directly. Sensitive values are run
 * through RsaCryptService.encrypt with NetworkFactory's security key appended, and many calls also
 * send a field holding only the encrypted key. Several login-style calls copy the cookies the
 * request collected onto a non-null result.
 */
package com.dortefen.loginsdk.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dortefen.loginsdk.activity.account.ProfileUpdater;
import com.dortefen.loginsdk.file.UploadFile;
import com.dortefen.loginsdk.log.LoginLogger;
import com.dortefen.loginsdk.login.client.LoginNavigator;
import com.dortefen.loginsdk.login.network.VolleyError;
import com.dortefen.loginsdk.login.network.factory.NetworkFactory;
import com.dortefen.loginsdk.login.network.toolbox.ParamsEncoder;
import com.dortefen.loginsdk.login.network.toolbox.HttpRequest;
import com.dortefen.loginsdk.login.network.toolbox.RequestQueue;
import com.dortefen.loginsdk.model.LoginAuthenticationBean;
import com.dortefen.loginsdk.model.PassportCommonBean;
import com.dortefen.loginsdk.model.GetCodeBean;
import com.dortefen.loginsdk.model.BindBean;
import com.dortefen.loginsdk.model.BindResultBean;
import com.dortefen.loginsdk.model.UserInfoBean;
import com.dortefen.loginsdk.model.ExtraInfoBean;
import com.dortefen.loginsdk.model.PassportResultBean;
import com.dortefen.loginsdk.model.ExtInfoBean;
import com.dortefen.loginsdk.model.DunLoginListBean;
import com.dortefen.loginsdk.model.DunLoginBean;
import com.dortefen.loginsdk.model.exception.CommException;
import com.dortefen.loginsdk.parsers.UserInfoParser;
import com.dortefen.loginsdk.parsers.GetCodeParser;
import com.dortefen.loginsdk.parsers.BindParser;
import com.dortefen.loginsdk.parsers.PassportCommonParser;
import com.dortefen.loginsdk.parsers.RegisterParser;
import com.dortefen.loginsdk.parsers.RiskLoginParser;
import com.dortefen.loginsdk.parsers.ResetPasswordParser;
import com.dortefen.loginsdk.parsers.FaceUpdateParser;
import com.dortefen.loginsdk.parsers.DunLoginListParser;
import com.dortefen.loginsdk.parsers.DunLoginParser;
import com.dortefen.loginsdk.parsers.ThirdBindParser;
import com.dortefen.loginsdk.parsers.BindUnbindParser;
import com.dortefen.loginsdk.parsers.QqUserInfoParser;
import com.dortefen.loginsdk.utils.ImageLoaderUtils;
import com.dortefen.loginsdk.utils.BytesEncoder;
import com.dortefen.loginsdk.utils.RsaUtils;
import com.dortefen.loginsdk.utils.UrlBuilder;
import com.dortefen.uc.RsaCryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is a static request builder except getQqUserInfo, which is an instance method. No
 * state is kept between calls, since each one builds its own request and fetches the queue fresh.
 */
public class PassportApi
{
  /**
   * Reads the queue from the NetworkFactory singleton on every call, so requests go to whatever
   * queue the factory holds at that moment.
   */
  private static RequestQueue getRequestQueue() {
    return NetworkFactory.getInstance().getRequestQueue();
  }

  /**
   * Fetches the user record for a device id and ppu value. The array has exactly six slots, so
   * adding a field means growing it too. The params list and requesturl are fixed strings sent as
   * they are.
   */
  public static UserInfoBean getUserInfo(String imei, String ppu) throws CommException, IOException, VolleyError
  {
    UserInfoBean localUserInfoBean = null;
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "user/info");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[6];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("imei", imei);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("ppu", ppu);
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("requesturl", "https://passport.58.com/");
    arrayOfBasicNameValuePair[4] = new BasicNameValuePair("params", "1000|1001|1002|2001|2002|2003|2004");
    arrayOfBasicNameValuePair[5] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    // The leading 0 selects a different request method from the 1 used by the other numbered calls
    // here. The parsed result comes back from add as a UserInfoBean or null.
    HttpRequest localHttpRequest = new HttpRequest(0, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new UserInfoParser());
    RequestQueue localRequestQueue = getRequestQueue();
    localUserInfoBean = (UserInfoBean)localRequestQueue.add(localHttpRequest);
    // Cookies are copied only when parsing produced a bean, and a null result is returned
    // unchanged.
    if (localUserInfoBean != null)
      localUserInfoBean.setCookies(localHttpRequest.getCookies());
    return localUserInfoBean;
  }

  public static PassportCommonBean removeWarn(String mobile, String vCodeKey, String mobileCode, String warnKey, String token) throws CommException, IOException, VolleyError {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "warn/remove");
    // fields are joined with a full-width '＃' and suffixed with the security key before encryption
    String secretkey =  RsaCryptService.encrypt(vCodeKey + "＃" + mobile + NetworkFactory.getSecurityKey());
    // Logs only whether the encrypted value is empty, never the value itself.
    LoginLogger.log("PassportCommonBean" ,"secretkey empty = " + TextUtils.isEmpty(secretkey));
    BasicNameValuePair[] params = new BasicNameValuePair[6];
    // An empty encryption result is sent as an empty secretkey rather than left out, so slot 0 is
    // never null when the array is encoded.
    if (!TextUtils.isEmpty(secretkey))
      params[0] = new BasicNameValuePair("secretkey", secretkey);
    else
      params[0] = new BasicNameValuePair("secretkey", "");
    params[1] = new BasicNameValuePair("mobilecode", mobileCode);
    params[2] = new BasicNameValuePair("source", LoginConfig.clientName);
    params[3] = new BasicNameValuePair("rsakeyversion", "1");
    params[4] = new BasicNameValuePair("warnkey", warnKey);
    params[5] = new BasicNameValuePair("tokencode", token);
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(params), new PassportCommonParser());
    RequestQueue localRequestQueue = getRequestQueue();
    PassportCommonBean localPassportCommonBean = (PassportCommonBean)localRequestQueue.add(localHttpRequest);
    if (localPassportCommonBean != null)
      localPassportCommonBean.setCookies(localHttpRequest.getCookies());
    return localPassportCommonBean;
  }

  /**
   * Posts a password and server token to the risk-checked mobile login, identifying the device by
   * the id LoginNavigator reads from the context. There is no empty check here, so whatever
   * encrypt returns is sent as the password.
   */
  public static PassportCommonBean riskMobileLogin(Context context, String password, String token)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "riskmobilelogin");
    String imei = LoginNavigator.getDeviceId(context);
    String encryptedPassword =  RsaCryptService.encrypt(password + NetworkFactory.getSecurityKey());
    PassportCommonBean localPassportCommonBean = null;
    BasicNameValuePair[] mapParams = new BasicNameValuePair[4];
    mapParams[0] = new BasicNameValuePair("password", encryptedPassword);
    mapParams[1] = new BasicNameValuePair("token", token);
    mapParams[2] = new BasicNameValuePair("source", LoginConfig.clientName);
    mapParams[3] = new BasicNameValuePair("imei", imei);
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(mapParams), new RiskLoginParser());
    RequestQueue localRequestQueue = getRequestQueue();
    localPassportCommonBean = (PassportCommonBean)localRequestQueue.add(localHttpRequest);
    if (localPassportCommonBean != null)
      localPassportCommonBean.setCookies(localHttpRequest.getCookies());
    return localPassportCommonBean;
  }

  /**
   * Password login. Fields go into a map rather than an array so that optional ones can be left
   * out: validcode and vcodekey appear only when non-empty. The password, vptype, rsakeyversion
   * and source are added by addEncryptedPassword, so source is present only when that method's
   * success branch runs.
   */
  public static PassportCommonBean login(String username, String password, boolean isRemember, String vCode, String vCodeKey)
    throws CommException, IOException, VolleyError
  {
    RequestQueue localRequestQueue = getRequestQueue();
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "login/dologin");
    HashMap localHashMap = new HashMap();
    localHashMap.put("username", username);
    // isremember is always sent, as the text true or false.
    if (isRemember)
    {
      localHashMap.put("isremember", "true");
    }
    else
    {
      localHashMap.put("isremember", "false");
    }
    if (!TextUtils.isEmpty(vCode))
      localHashMap.put("validcode", vCode);
    if(!TextUtils.isEmpty(vCodeKey)){
        localHashMap.put("vcodekey", vCodeKey);
    }
    localHashMap.put("validcodetype", "200");
    HttpRequest localHttpRequest = new HttpRequest(1, url, addEncryptedPassword(localHashMap, password), new PassportCommonParser());
    // Sets the Apache HttpClient cookie-policy parameter to compatibility mode before the request
    // is queued. The same setting is repeated on several calls below.
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    PassportCommonBean localPassportCommonBean = (PassportCommonBean)localRequestQueue.add(localHttpRequest);
    if (localPassportCommonBean != null)
      localPassportCommonBean.setCookies(localHttpRequest.getCookies());
    return localPassportCommonBean;
  }

  /**
   * Adds fields to the given map and returns that same map. When encryption gives a non-empty
   * result and the map is non-null, it adds four fields: the encrypted password plus vptype,
   * rsakeyversion and a fixed source. For example, password p becomes encrypt(p + security key).
   * When encryption gives an empty result, only an empty password is put.
   */
  private static HashMap<String, String> addEncryptedPassword(HashMap<String, String> params, String password)
  {
    String encryptedPassword =  RsaCryptService.encrypt(password + NetworkFactory.getSecurityKey());
    if ((!TextUtils.isEmpty(encryptedPassword)) && (params != null))
    {
      params.put("password", encryptedPassword);
      params.put("vptype", "RSA2");
      params.put("rsakeyversion", "1");
      params.put("source", "58app-android");
    }
    else
    {
      params.put("password", "");
    }
    return params;
  }

  /**
   * Asks for a text code to be sent to a mobile number. There are two field layouts. Seven fields
   * are sent when no image code was entered. Nine are sent when one was, adding validcode and
   * vcodekey. warnKey is sent in both, and no cookies are copied onto the result.
   */
  public static GetCodeBean getMobileCode(String source, String mobile, String codeType, String vCode, String vCodeKey, String warnKey)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/getcode");
    String encryptedMobile =  RsaCryptService.encrypt(mobile + NetworkFactory.getSecurityKey());
    Object result = null;
    BasicNameValuePair[] mapParams;
    if (TextUtils.isEmpty(vCode))
    {
      mapParams = new BasicNameValuePair[7];
      mapParams[0] = new BasicNameValuePair("source", source);
      mapParams[1] = new BasicNameValuePair("rsakeyversion", "1");
      mapParams[2] = new BasicNameValuePair("mobile", encryptedMobile);
      mapParams[3] = new BasicNameValuePair("codetype", codeType);
      mapParams[4] = new BasicNameValuePair("validcodetype", "180");
      mapParams[5] = new BasicNameValuePair("voicetype", "0");
      mapParams[6] = new BasicNameValuePair("warnkey", warnKey);
    }else {
        mapParams = new BasicNameValuePair[9];
        mapParams[0] = new BasicNameValuePair("source", source);
        mapParams[1] = new BasicNameValuePair("rsakeyversion", "1");
        mapParams[2] = new BasicNameValuePair("mobile", encryptedMobile);
        mapParams[3] = new BasicNameValuePair("codetype", codeType);
        mapParams[4] = new BasicNameValuePair("validcode", vCode);
        mapParams[5] = new BasicNameValuePair("validcodetype", "180");
        mapParams[6] = new BasicNameValuePair("voicetype", "0");
        mapParams[7] = new BasicNameValuePair("vcodekey", vCodeKey);
        mapParams[8] = new BasicNameValuePair("warnkey", warnKey);
    }
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(mapParams), new GetCodeParser());
    RequestQueue localRequestQueue = getRequestQueue();
    // The queue's result is cast straight to GetCodeBean, so a null from the queue is returned as
    // null.
    Object response = localRequestQueue.add(localHttpRequest);
    return (GetCodeBean)response;
  }

  /**
   * Logs in with a mobile number and the code sent to it, and the type argument is sent as
   * tokencode. If encryption yields an empty string, the raw mobile value is sent instead, so the
   * field is never left empty by the encryption step alone.
   */
  public static PassportCommonBean mobileLogin(String mobile, String mobileCode, String type)
    throws CommException, IOException, VolleyError
  {
    PassportCommonBean localPassportCommonBean = null;
    String joinUrl = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/login");
    String encryptMobile =  RsaCryptService.encrypt(mobile + NetworkFactory.getSecurityKey());
    BasicNameValuePair[] mapParams = new BasicNameValuePair[5];
    mapParams[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    if (!TextUtils.isEmpty(encryptMobile))
      mapParams[1] = new BasicNameValuePair("mobile", encryptMobile);
    else
      mapParams[1] = new BasicNameValuePair("mobile", mobile);
    mapParams[2] = new BasicNameValuePair("mobilecode", mobileCode);
    mapParams[3] = new BasicNameValuePair("tokencode", type);
    mapParams[4] = new BasicNameValuePair("rsakeyversion", "1");
    HttpRequest httpRequest = new HttpRequest(1, joinUrl, ParamsEncoder.encode(mapParams), new PassportCommonParser());
    RequestQueue localRequestQueue = getRequestQueue();
    localPassportCommonBean = (PassportCommonBean)localRequestQueue.add(httpRequest);
    if (localPassportCommonBean != null)
      localPassportCommonBean.setCookies(httpRequest.getCookies());
    return localPassportCommonBean;
  }

  /**
   * Fetches the image-code picture rather than a parsed reply. The fields are appended to the URL
   * as query parameters and the image is loaded through ImageLoaderUtils, bypassing the
   * RequestQueue.
   */
  public static LoginAuthenticationBean getImageAuthentication(String source, String vCodeKey)
    throws CommException, IOException
  {
    LoginAuthenticationBean authenticationBean = null;
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "validcode/get");
    LoginLogger.log("getImageAuthenticationUrl", "url = " + url);
    HashMap<String, String> areaParams = new HashMap<String, String>();
    areaParams.put("source", source);
    areaParams.put("vcodekey", vCodeKey);
    areaParams.put("validcodetype", "200");
    areaParams.put("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    String imageUrl = UrlBuilder.appendParams(url, areaParams);
    ImageLoaderUtils imageLoaderUtils = ImageLoaderUtils.getInstance();
    Uri imageUrlUri = Uri.parse(imageUrl);
    Bitmap bitmap = imageLoaderUtils.loadBitmap(imageUrlUri, false);
    // Returns null when no bitmap loads; otherwise it returns a bean that carries only the bitmap.
    if (bitmap != null) {
      authenticationBean = new LoginAuthenticationBean();
      authenticationBean.setBitmap(bitmap);
    }
    return authenticationBean;
  }

  /**
   * Registers with a mobile number and the code sent to it, which is passed in as secret and sent
   * as mobilecode. The combined secret puts mobile first, then the full-width separator, then
   * vCodeKey, the reverse of removeWarn's order. For example, mobile M and key K give M＃K followed
   * by the security key before encryption.
   */
  public static PassportResultBean mobileRegister(String source, String mobile, String secret, String vCodeKey, String token)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/doreg");
    String secretKey =  RsaCryptService.encrypt(mobile + "＃" + vCodeKey + NetworkFactory.getSecurityKey());
    BasicNameValuePair[] paramsArray = new BasicNameValuePair[5];
    paramsArray[0] = new BasicNameValuePair("source", source);
    paramsArray[1] = new BasicNameValuePair("mobilecode", secret);
    paramsArray[2] = new BasicNameValuePair("rsakeyversion", "1");
    paramsArray[3] = new BasicNameValuePair("tokencode", token);
    paramsArray[4] = new BasicNameValuePair("secretkey", secretKey);
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(paramsArray), new RegisterParser());
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    RequestQueue localRequestQueue = getRequestQueue();
    // Registration yields a PassportResultBean from RegisterParser, a different type from the
    // PassportCommonBean the login calls return.
    PassportResultBean localPassportResultBean = (PassportResultBean)localRequestQueue.add(localHttpRequest);
    if (localPassportResultBean != null)
      localPassportResultBean.setCookies(localHttpRequest.getCookies());
    return localPassportResultBean;
  }

  /**
   * Posts a token and password, with checksafety fixed to true, to a URL the caller supplies, and
   * reads the reply with BindParser. This uses the constructor that takes no method number.
   */
  public static BindBean getBindInfo(String url ,String token, String password, String refer) throws CommException, IOException, VolleyError {
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    localHashMap.put("token", token);
    localHashMap.put("refer", refer);
    localHashMap.put("checksafety", "true");
    HttpRequest localHttpRequest = new HttpRequest(url, addEncryptedPassword(localHashMap, password), new BindParser());
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    // prepare() runs after the cookie policy is set and before the request is queued. No other
    // method in this class calls it.
    localHttpRequest.prepare();
    RequestQueue localRequestQueue = getRequestQueue();
    BindBean localBindBean = (BindBean)localRequestQueue.add(localHttpRequest);
    // Logs the whole bean as text, including when it is null.
    LoginLogger.log("APPAPI" ,"bindbean = " + localBindBean);
    if (localBindBean != null) {
      // the confirm-password endpoint reports status "1" as "0"
      if (("1".equals(localBindBean.getStatus())) && (url != null) && (url.contains("passport.58.com/app/confirmPsw")))
      {
        localBindBean.setStatus("0");
      }
      localBindBean.setCookies(localHttpRequest.getCookies());
    }
    return localBindBean;
  }

  /**
   * Binds or unbinds a mobile number, with type picking the endpoint. An empty or null type
   * returns a locally built bean with code 998 and a message, without sending any request. Any
   * type other than bind or unbind sends nothing and returns null.
   */
  public static PassportCommonBean bindMobile(String source, String mobile, String mobileCode, String tokencode, String type)
    throws CommException, IOException, VolleyError
  {
    PassportCommonBean localPassportCommonBean = null;
    String encryptedMobile =  RsaCryptService.encrypt(mobile + NetworkFactory.getSecurityKey());
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[5];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", source);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("mobile", encryptedMobile);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("mobilecode", mobileCode);
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("tokencode", tokencode);
    arrayOfBasicNameValuePair[4] = new BasicNameValuePair("rsakeyversion", "1");
    if (TextUtils.isEmpty(type)) {
      PassportCommonBean localPassportCommonBean2 = new PassportCommonBean();
      localPassportCommonBean2.setMsg("输入正确的绑定解绑方法");
      localPassportCommonBean2.setCode(998);
      return localPassportCommonBean2;
    }
    // Both branches send the same five fields built above and use BindUnbindParser; only the path
    // differs. Neither branch copies cookies onto the result.
    if (type.equals("bind"))
    {
      String bindUrl = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/bind");
      HttpRequest localHttpRequest2 = new HttpRequest(1, bindUrl, ParamsEncoder.encode(arrayOfBasicNameValuePair), new BindUnbindParser());
      RequestQueue localRequestQueue2 = getRequestQueue();
      localPassportCommonBean = (PassportCommonBean)localRequestQueue2.add(localHttpRequest2);
    }
    else if (type.equals("unbind"))
    {
      String unbindUrl = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/unbind");
      HttpRequest localHttpRequest3 = new HttpRequest(1, unbindUrl, ParamsEncoder.encode(arrayOfBasicNameValuePair), new BindUnbindParser());
      RequestQueue localRequestQueue3 = getRequestQueue();
      localPassportCommonBean = (PassportCommonBean)localRequestQueue3.add(localHttpRequest3);
    }
    return localPassportCommonBean;
  }

  /**
   * Sets a new password. The combined secret is token, the separator, then secretkey, with the
   * security key appended before encryption, and vCodeKey is sent as tokencode. The map goes to
   * HttpRequest directly rather than through ParamsEncoder, and no cookies are copied.
   */
  public static PassportCommonBean resetPassword(String source, String token, String secretkey, String vCode, String vCodeKey)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "mobile/resetpassword");
    String encryptedSecret =  RsaCryptService.encrypt(token + "＃" + secretkey + NetworkFactory.getSecurityKey());
    HashMap<String, String> localHashMap = new HashMap<String, String>();
    localHashMap.put("source", source);
    localHashMap.put("tokencode", vCodeKey);
    localHashMap.put("secretkey", encryptedSecret);
    localHashMap.put("vptype", "RSA2");
    localHashMap.put("rsakeyversion", "1");
    localHashMap.put("source", "58app-android");
    HttpRequest localHttpRequest = new HttpRequest(1, url, localHashMap, new ResetPasswordParser());
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    RequestQueue localRequestQueue = getRequestQueue();
    PassportCommonBean localPassportCommonBean = (PassportCommonBean)localRequestQueue.add(localHttpRequest);
    return localPassportCommonBean;
  }

  /**
   * Confirms the password of a third-party account tied to a token. Unlike login, validcode and
   * vcodekey are sent even when empty.
   */
  public static PassportCommonBean confirmThirdPassword(String token, String password, String vCode, String vCodeKey)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/confirmpsw");
    Object result = null;
    String encryptedPassword =  RsaCryptService.encrypt(password + NetworkFactory.getSecurityKey());
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[5];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("token", token);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("password", encryptedPassword);
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("validcode", vCode);
    arrayOfBasicNameValuePair[4] = new BasicNameValuePair("vcodekey", vCodeKey);
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new PassportCommonParser());
    RequestQueue localRequestQueue = getRequestQueue();
    return (PassportCommonBean)localRequestQueue.add(localHttpRequest);
  }

  /**
   * Calls the QQ graph user-info endpoint rather than the passport host. Each of the three OAuth
   * values goes through BytesEncoder first, and here the encrypted security key travels under the
   * name secretkey. Because this is an instance method, it needs a PassportApi object.
   */
  public ExtraInfoBean getQqUserInfo(String accessToken, String consumerKey, String openId)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://graph.qq.com/", "user/get_user_info");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[4];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("access_token", BytesEncoder.encode(accessToken));
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("oauth_consumer_key", BytesEncoder.encode(consumerKey));
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("openid", BytesEncoder.encode(openId));
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("secretkey",  RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest localHttpRequest = new HttpRequest(url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new QqUserInfoParser());
    RequestQueue localRequestQueue = getRequestQueue();
    ExtraInfoBean localExtraInfoBean = (ExtraInfoBean)localRequestQueue.add(localHttpRequest);
    return localExtraInfoBean;
  }

  /**
   * Posts the nickname and face URL to ProfileUpdater.FACE_UPDATE_URL. The int type is turned into
   * text by string concatenation, so 2 becomes "2".
   */
  public static ExtInfoBean updateProfile(int type, String nickName, String faceUrl, String source)
    throws CommException, IOException, VolleyError
  {
    Object result = null;
    BasicNameValuePair[] localBasicNameValuePair = new BasicNameValuePair[5];
    localBasicNameValuePair[0] = new BasicNameValuePair("type", type + "");
    localBasicNameValuePair[1] = new BasicNameValuePair("nickname", nickName);
    localBasicNameValuePair[2] = new BasicNameValuePair("source", source);
    localBasicNameValuePair[3] = new BasicNameValuePair("faceurl", faceUrl);
    localBasicNameValuePair[4] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest localHttpRequest = new HttpRequest(1, ProfileUpdater.FACE_UPDATE_URL, ParamsEncoder.encode(localBasicNameValuePair), new FaceUpdateParser());
    RequestQueue localRequestQueue = getRequestQueue();
    ExtInfoBean localExtInfoBean = (ExtInfoBean)localRequestQueue.add(localHttpRequest);
    return localExtInfoBean;
  }

  /**
   * Asks for the third-party bind state of a token, sending only source, token and the encrypted
   * key, and parses the reply with ThirdBindParser.
   */
  public static BindResultBean getThirdBindStatus(String token)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/bind_change");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[3];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("token", token);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new ThirdBindParser());
    RequestQueue localRequestQueue = getRequestQueue();
    BindResultBean localBindResultBean = (BindResultBean)localRequestQueue.add(localHttpRequest);
    return localBindResultBean;
  }

  /**
   * Logs in or binds with a third-party identity: operation "login" picks comm_login and "bind"
   * picks comm_bind. unionid, countryCode and openId are joined with the full-width separator
   * before the security key is appended, so U, C and O give U＃C＃O followed by the key.
   */
  public static PassportCommonBean thirdPartyLogin(String thirdType, String unionid, String countryCode, String openId, String appId, String operation)
    throws CommException, IOException, VolleyError
  {
    Object result = null;
    String url = "";
    PassportCommonBean passportCommonBean = null;
    if ("login".equals(operation)) {
      url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/comm_login");
    } else if ("bind".equals(operation)) {
      url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/comm_bind");
    }
    String thirdInfo =  RsaCryptService.encrypt(unionid + "＃" + countryCode + "＃" + openId + NetworkFactory.getSecurityKey());
    BasicNameValuePair[] mapParams = new BasicNameValuePair[4];
    mapParams[0] = new BasicNameValuePair("thirdtype", thirdType);
    // If encryption yields an empty string, the bare unionid is sent as thirdinfo instead.
    if (!TextUtils.isEmpty(thirdInfo))
      mapParams[1] = new BasicNameValuePair("thirdinfo", thirdInfo);
    else
      mapParams[1] = new BasicNameValuePair("thirdinfo", unionid);
    mapParams[2] = new BasicNameValuePair("source", LoginConfig.clientName);
    mapParams[3] = new BasicNameValuePair("appid", appId);
    LoginLogger.log("SINALOGIN", "loginFromSinaQQ");
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(mapParams), new PassportCommonParser());
    passportCommonBean = (PassportCommonBean)getRequestQueue().add(localHttpRequest);
    if (passportCommonBean != null)
      passportCommonBean.setCookies(localHttpRequest.getCookies());
    return passportCommonBean;
  }

  /**
   * Sends a WeChat authorization code. The same login or bind choice as in thirdPartyLogin picks
   * oauth_login or oauth_bind. thirdtype is fixed to WECHAT and appid comes from
   * LoginConfig.wxAppId. An empty encryption result sends the raw code instead.
   */
  public static PassportCommonBean wechatLogin(String code, String operation)
    throws CommException, IOException, VolleyError
  {
    PassportCommonBean localPassportCommonBean = null;
    String url = "";
    String encryptedCode =  RsaCryptService.encrypt(code + NetworkFactory.getSecurityKey());
    if ("login".equals(operation))
      url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/oauth_login");
    else if ("bind".equals(operation))
      url = UrlBuilder.joinUrl("https://passport.58.com/", "third/app/oauth_bind");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[4];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("thirdtype", "WECHAT");
    if (!TextUtils.isEmpty(encryptedCode))
      arrayOfBasicNameValuePair[1] = new BasicNameValuePair("code", encryptedCode);
    else
      arrayOfBasicNameValuePair[1] = new BasicNameValuePair("code", code);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("appid", LoginConfig.wxAppId);
    HttpRequest httpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new PassportCommonParser());
    localPassportCommonBean = (PassportCommonBean)getRequestQueue().add(httpRequest);
    if (localPassportCommonBean != null)
      localPassportCommonBean.setCookies(httpRequest.getCookies());
    return localPassportCommonBean;
  }

  /**
   * Checks requestUrl against the passport ppu validation, sending only source, requesturl and the
   * encrypted key. The result is returned without cookies.
   */
  public static PassportCommonBean validatePpu(String requestUrl)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "ppu/validate");
    BasicNameValuePair[] params = new BasicNameValuePair[3];
    params[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    params[1] = new BasicNameValuePair("requesturl", requestUrl);
    params[2] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest req = new HttpRequest(1, url, ParamsEncoder.encode(params), new PassportCommonParser());
    req.setParam("http.protocol.cookie-policy", "compatibility");
    RequestQueue queue = getRequestQueue();
    Object respObj = queue.add(req);
    return (PassportCommonBean)respObj;
  }

  /**
   * Uploads a face image as a file part. The encoded security field is set at construction, then
   * the caller's map is passed through setParams, and the file is attached by file name, form
   * field name and File, with null as the last argument. Only VolleyError is declared.
   */
  public static ExtInfoBean uploadFace(Map<String, String> params, UploadFile uploadFile)
    throws VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "user/face/update_b");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[1];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new FaceUpdateParser());
    localHttpRequest.setParams(params);
    localHttpRequest.addFile(uploadFile.getFileName(), uploadFile.getFieldName(), uploadFile.getFile(), null);
    RequestQueue localRequestQueue = getRequestQueue();
    ExtInfoBean localExtInfoBean = (ExtInfoBean)localRequestQueue.add(localHttpRequest);
    return localExtInfoBean;
  }

  /**
   * This is the only call that uses RsaUtils.encryptString instead of RsaCryptService. It is
   * applied to appid, the separator and info with the security key appended, and the result is
   * sent as the info field.
   */
  public static DunLoginListBean getDunLoginUserList(String appid, String info)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "app/dunlogin_userlist");
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[2];
    String encryptedInfo = RsaUtils.encryptString(appid + "＃" + info + NetworkFactory.getSecurityKey());
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("info", encryptedInfo);
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new DunLoginListParser());
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    RequestQueue localRequestQueue = getRequestQueue();
    DunLoginListBean localDunLoginListBean = (DunLoginListBean)localRequestQueue.add(localHttpRequest);
    return localDunLoginListBean;
  }

  /**
   * Sends the userId and token along with the encrypted key, and parses the reply with
   * DunLoginParser. No cookies are copied onto the result.
   */
  public static DunLoginBean dunLogin(String userId, String token)
    throws CommException, IOException, VolleyError
  {
    String url = UrlBuilder.joinUrl("https://passport.58.com/", "app/dunlogin");
    Object result = null;
    BasicNameValuePair[] arrayOfBasicNameValuePair = new BasicNameValuePair[4];
    arrayOfBasicNameValuePair[0] = new BasicNameValuePair("source", LoginConfig.clientName);
    arrayOfBasicNameValuePair[1] = new BasicNameValuePair("token", token);
    arrayOfBasicNameValuePair[2] = new BasicNameValuePair("userid", userId);
    arrayOfBasicNameValuePair[3] = new BasicNameValuePair("security", RsaCryptService.encrypt(NetworkFactory.getSecurityKey()));
    HttpRequest localHttpRequest = new HttpRequest(1, url, ParamsEncoder.encode(arrayOfBasicNameValuePair), new DunLoginParser());
    localHttpRequest.setParam("http.protocol.cookie-policy", "compatibility");
    RequestQueue localRequestQueue = getRequestQueue();
    return (DunLoginBean)localRequestQueue.add(localHttpRequest);
  }
}
