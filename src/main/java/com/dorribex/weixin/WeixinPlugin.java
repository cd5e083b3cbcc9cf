/*
 * Connects the host SDK's plugin and login interfaces to the Weixin open SDK, for sharing
 * messages, logging in and launching mini programs. onInitialize must run before the other
 * methods. It registers the static wxApi once per process, passes it to WXAuthManager, and builds
 * the static resourceManager that getString and every install-check message read. Share data
 * reaches the Weixin client in one of two ways. Callers pass a ready map to
 * sendWeixinMessage(HashMap, ...), which validates it, builds a ShareMessage and dispatches on
 * msg_type to a send*ToWeixin helper that wraps it in a SendMessageToWX.Req. Otherwise a template
 * is fetched through WXShareManager first, and its callbacks come back into shareWeiXin,
 * parserTemplate or mapToUrlParams, which end in the same map path. The static
 * pendingResultHandler holds the latest non-null share handler and is shared by all instances,
 * while onCallBack posts the immediate results.
 */
package com.dorribex.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calbedex.track.CalbeDexAPI;
import com.dorribex.weixin.bean.ShareMessage;
import com.s1.lib.internal.NetworkManager;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.internal.ResultListener;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultCallback;
import com.s1.lib.plugin.interfaces.LoginInterface;
import com.s1.lib.plugin.leisure.interfaces.WeixinAbstract;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.IdentifierUtils;
import com.s1.lib.utils.LogUtil;
import com.s1.lib.utils.StreamUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPlugin extends WeixinAbstract implements ResourceProvider, LoginInterface
{
  /**
   * Minimum value of getWXAppSupportAPI() for timeline sharing. Both isWeixinTimelineSupported and
   * the map-based sendWeixinMessage compare against it.
   */
  private static final int timelineSupportedVersion = 553779201;

  private static final String logTag = "WeixinPlugin";
  private static final int weixinMsgType = 5;
  /**
   * The title, description and text limits are checked with String.length(). Going over any of
   * them throws RuntimeException instead of reporting an error through the handler.
   */
  private static final int maxTitleLength = 512;
  private static final int maxDescriptionLength = 1024;
  private static final int maxTextLength = 10240;
  /**
   * Created by registerToWeixin on the first initialization and null until then. Methods such as
   * isWXAppInstalled and login dereference it directly, so onInitialize has to run first.
   */
  private static IWXAPI wxApi;
  /**
   * Keeps registration and WXAuthManager setup to one run per process, even when several instances
   * initialize. The resource manager is still rebuilt on every initialization.
   */
  private static boolean initialized = false;

  /**
   * Static, so the most recent share request from any instance overwrites it. Only paths that
   * receive a non-null handler assign it, except the template-based sendWeixinMessage overloads,
   * which store the handler even when it is null.
   */
  protected static PluginResultCallback pendingResultHandler = null;
  /**
   * Static and replaced on every initWXShare call. It stays null if the SDK classes were missing
   * at initialization.
   */
  protected static ResourceManager resourceManager = null;
  Context context;
  Plugin plugin;

  /**
   * Leaves plugin null, which is why every loading-bar call below checks it first.
   */
  public WeixinPlugin() {}

  public WeixinPlugin(Plugin plugin)
  {
    this.plugin = plugin;
  }

  @Override
  public ResourceManager getResourceManager()
  {
    return resourceManager;
  }

  @Override
  protected void onInitialize(Context context)
  {
    this.context = context;
    initWXShare(context);
  }

  @Deprecated
  public void getServerWeixinMsgTemplate(int dialogType, ResultListener listener)
  {
    SharedPreferences sp = SdkConfig.getInstance().getContext().getSharedPreferences("dgc_sms_template", 0);
    String savedWeixinMsgTemplate;
    if (5 == dialogType) {
      savedWeixinMsgTemplate = sp.getString("weixin", null);
    }
    else {
      savedWeixinMsgTemplate = sp.getString("friends", null);
    }

    long currentTime = System.currentTimeMillis();
    // A missing "time" entry defaults to now, so its age is 0 and only a null template can trigger
    // the fetch.
    long saveTime = sp.getLong("time", currentTime);
    LogUtil.d("WeixinPlugin", "本地缓存微信模板:" + savedWeixinMsgTemplate + ":" + saveTime);
    if ((savedWeixinMsgTemplate == null) || (currentTime - saveTime >= 172800000L))
    {
      String gameId = (String)SdkConfig.getInstance().getAttribute("Gameid");
      String channelId = SdkConfig.getInstance().getChannelId();
      HashMap params = new HashMap();
      params.put("gid", gameId);
      params.put("cid", channelId);
      params.put("type", Integer.valueOf(dialogType));
      // The argument is evaluated before "sign" is put, so the signature covers only gid, cid and
      // type.
      params.put("sign", SignUtil.sign(params));
      NetworkManager.request("GET", "get_weixin_template", params, 285212929, null, 5000, new TemplateCallback(this, dialogType, sp, listener));
    }
    else {
      listener.onResult(savedWeixinMsgTemplate);
    }
  }

  @Override
  public boolean isWeixinTimelineSupported()
  {
    if (!isEnabled()) {
      LogUtil.e("WeixinPlugin", "libammsdk.jar not found");
      return false;
    }
    return wxApi.getWXAppSupportAPI() >= timelineSupportedVersion;
  }

  @Override
  public boolean isWXAppInstalled()
  {
    return wxApi.isWXAppInstalled();
  }

  /**
   * Runs ShareResultRunnable on the activity's UI thread. A null activity means the result is
   * never delivered.
   */
  public static void onShareResult(Activity activity, PluginResult result)
  {
    if (activity != null)
      activity.runOnUiThread(new ShareResultRunnable(result));
  }

  @Override
  @Deprecated
  public void sendWeixinMessage(PluginResultCallback resultHandler)
  {
    if (!isEnabled()) {
      resultHandler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "libammsdk.jar not found"));
    }
    else {
      CalbeDexAPI.onActionReportEvent(Integer.valueOf(120063));
      if (!wxApi.isWXAppInstalled())
      {
        super.makeToast(getString("weixin_share_install_weixin_client"));
        resultHandler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR));
        return;
      }
      ShareDialog dialog = new ShareDialog(this, SdkConfig.getInstance().getActivity(), resourceManager, resultHandler);
      dialog.show();
    }
  }

  @Override
  public void getWXUserInfo(PluginResultCallback handler)
  {
    WXAuthManager.getInstance().authorize(handler);
  }

  @Override
  public void getWeixinLoginAccessToken(PluginResultCallback handler)
  {
    if (handler == null) {
      LogUtil.e("WeixinPlugin", "getWeixinLoginAccessToken()-> PluginResultHandler is null !");
      return;
    }
    WXAuthManager.getInstance().authorize(new AccessTokenCallback(this, handler));
  }

  final void requestIdsOauth(String result, PluginResultCallback handler)
  {
    String pf = "";
    String openid = "";
    String openkey = "";
    String platform = "";
    String pfkey = "";
    String pay_token = "";
    try {
      // getString throws on the first missing key, and the catch keeps whatever was read before
      // it. For example, if "platform" is absent, pf, openid and openkey keep their values, while
      // platform, pfkey and pay_token stay empty strings in the query.
      JSONObject jsonObject = new JSONObject(result);
      pf = jsonObject.getString("pf");
      openid = jsonObject.getString("openid");
      openkey = jsonObject.getString("openkey");
      platform = jsonObject.getString("platform");
      pfkey = jsonObject.getString("pfkey");
      pay_token = jsonObject.getString("pay_token");
      LogUtil.d("WeixinPlugin", "requestIdsOauth() pf:" + pf);
    }
    catch (Exception e) {
      Log.d("WeixinPlugin", "Json exception at requestIdsOauth:" + e);
    }
    Context context = SdkConfig.getInstance().getContext();
    String at_udid = DeviceUtils.getUdid(context);
    String at_nudid = IdentifierUtils.getNudid(context);
    String channelId = SdkConfig.getInstance().getChannelId();
    String at_imei = DeviceUtils.getImei(context);

    LogUtil.d("WeixinPlugin", "pf/openid/" + pf + "/" + openid);
    String url = "sns/msdkLogin?udid=" + at_udid + "&nudid=" + at_nudid + "&imei=" + at_imei + "&channel_id=" + channelId + "&openid=" + openid + "&openkey=" + openkey + "&platform=" + platform + "&pf=" + pf + "&pf_key=" + pfkey + "&paytoken=" + pay_token;
    if (handler != null)
      handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, url));
  }

  @Override
  public void login(Activity activity, String extraInfo, PluginResultCallback callback)
  {
    if (!wxApi.isWXAppInstalled()) {
      if (this.plugin != null) {
        this.plugin.closeLoadingBar();
      }
      if (callback == null)
      {
        super.makeToast(getString("weixin_share_install_weixin_client"));
        return;
      }

      Toast.makeText(activity, getString("weixin_share_install_weixin_client"), Toast.LENGTH_LONG).show();
      onCallBack(callback, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_install_weixin_client")));
      return;
    }

    // Once the client is known to be installed, a null callback closes the bar and aborts.
    // Authorization only starts when there is somewhere to deliver the result.
    if (callback == null)
    {
      if (this.plugin != null) {
        this.plugin.closeLoadingBar();
      }
      LogUtil.e("WeixinPlugin", "getWeixinLoginAccessToken()-> PluginResultHandler is null !");
      return;
    }
    WXAuthManager.getInstance().authorize(new LoginCallback(this, callback));
  }

  @Deprecated
  public void sendSnsWeixinMessage(PluginResultCallback weixinSenderCallback, int type)
  {
    try {
      if (type == 1) {
        getServerWeixinMsgTemplate(6, new SnsTemplateCallback(this, weixinSenderCallback, type));
      }
      else
        getServerWeixinMsgTemplate(5, new SnsFallbackCallback(this, weixinSenderCallback, type));
    }
    catch (Exception e) {
      weixinSenderCallback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR));
      e.printStackTrace();
    }
  }

  @Deprecated
  final void inviteRewardGot()
  {
    NetworkManager.request("GET", "get_server_time", null, 0, null, new SmsRewardsCallback(this));
  }

  @Deprecated
  final void sendRewardsGotBroadcast(int shareCount)
  {
    LogUtil.d("weixin", "发送微信份数：" + shareCount);
    Intent intent = new Intent(SdkConfig.getInstance().getContext().getPackageName() + ".REWARDS.ACTION");
    Bundle bundle = new Bundle();
    bundle.putInt("data", shareCount);
    bundle.putInt("type", 1);
    bundle.putLong("time", System.currentTimeMillis());
    bundle.putString("key", DeviceUtils.getSignKey(SdkConfig.getInstance().getContext()));
    String sign = SignUtil.sign(bundle);
    bundle.remove("key");
    bundle.putString("sign", sign);
    intent.putExtras(bundle);
    SdkConfig.getInstance().getContext().sendBroadcast(intent);
  }

  @Override
  public void sendWeixinMessage(HashMap<String, Object> data, PluginResultCallback handler)
  {
    LogUtil.d("WeixinPlugin", "===> sendWeixinMessage data:" + data);

    // This first branch also closes the loading bar. The later install check at 303 does not.
    if (wxApi != null && !wxApi.isWXAppInstalled()) {
      if (this.plugin != null) {
        this.plugin.closeLoadingBar();
      }
      if (handler == null)
      {
        super.makeToast(getString("weixin_share_install_weixin_client"));
        return;
      }

      Toast.makeText(this.context, getString("weixin_share_install_weixin_client"), Toast.LENGTH_LONG).show();
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_install_weixin_client")));
      return;
    }
    if (!isEnabled()) {
      LogUtil.e("WeixinPlugin", "libammsdk.jar not found");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }
    if (!wxApi.isWXAppInstalled()) {
      if (handler == null)
        super.makeToast(getString("weixin_share_install_weixin_client"));
      else {
        onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_install_weixin_client")));
      }

      return;
    }

    if (data == null) {
      LogUtil.e("WeixinPlugin", "data is null");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }

    ShareMessage msg = new ShareMessage();
    // Each key is cast straight from the map, so a value of the wrong type throws
    // ClassCastException. A missing key yields null.
    msg.msgType = ((Integer)data.get("msg_type"));
    msg.shareType = ((Integer)data.get("share_type"));
    msg.title = ((String)data.get("title"));
    msg.description = ((String)data.get("desc"));
    msg.text = ((String)data.get("text"));
    msg.imageData = ((byte[])data.get("imageBYTE"));
    msg.webUrl = ((String)data.get("web_url"));
    msg.thumbPath = ((String)data.get("thumb"));
    msg.imageUrl = ((String)data.get("image_url"));
    msg.miniObjectPath = ((String)data.get("KEY_MINIObjectPath"));
    LogUtil.d("WeixinPlugin", "WeixinMsg:" + msg.toString());

    if ((msg.title != null) && (msg.title.length() > maxTitleLength)) {
      throw new RuntimeException("msgTitle length can not bigger than 512bytes");
    }

    if ((msg.description != null) && (msg.description.length() > maxDescriptionLength)) {
      throw new RuntimeException("msgDescription length can not bigger than 1024bytes");
    }
    // Reports event 160060 for session shares and 160059 for every other share type.
    if (msg.shareType == ShareOptions.sessionScene) {
      CalbeDexAPI.onActionReportEvent(Integer.valueOf(160060));
    } else {
      CalbeDexAPI.onActionReportEvent(Integer.valueOf(160059));
    }

    int currentVersion = wxApi.getWXAppSupportAPI();
    LogUtil.d("WeixinPlugin", "sendWeixinMessage Weixin currentVersion " + currentVersion + "," + "TIMELINE_SUPPORTED_VERSION" + " " + timelineSupportedVersion);
    // A timeline share on a client below timelineSupportedVersion is refused with the
    // "unsupported" message, and nothing is sent.
    if ((msg.shareType == ShareOptions.timelineScene) && (currentVersion < timelineSupportedVersion)) {
      if (handler == null)
        super.makeToast(getString("weixin_share_unspported"));
      else
        onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_unspported")));
    }
    else {
      if (msg.msgType == -1) {
        throw new RuntimeException("please set msgType!");
      }

      // Stored before dispatch, so the handler remains pending even if the chosen helper then
      // rejects the message.
      if (handler != null) {
        pendingResultHandler = handler;
      }

      // msg_type 1 is text, 2 is image, 3 is webpage and 4 is app data. The literal 5 is mini
      // program, and any other value throws. The app-data helper is the only one given no handler,
      // so it has no way to report a failure.
      if (msg.msgType == ShareOptions.textType)
        sendTextToWeixin(msg, handler);
      else if (msg.msgType == ShareOptions.imageType)
        sendImageToWeixin(msg, handler);
      else if (msg.msgType == ShareOptions.webpageType)
        sendWebpageUrlToWeixin(msg, handler);
      else if (msg.msgType == ShareOptions.appDataType)
        sendAppDataToWeixin(msg);
      else if (msg.msgType == 5)
        sendMiniObjectToWeixin(msg, handler);
      else
        throw new RuntimeException("invalid msgType!");
    }
  }

  @Override
  public String getString(String key)
  {
    return resourceManager.getString(key);
  }

  private void sendAppDataToWeixin(ShareMessage msg) {
    // Sends the description both as the app-extend extInfo and as the visible description. The
    // thumbnail comes from ImageUtil.loadThumbBitmap on thumbPath with 150, 150 and true.
    WXAppExtendObject appdata = new WXAppExtendObject();

    appdata.extInfo = msg.description;

    WXMediaMessage appMsg = new WXMediaMessage();
    Bitmap thumbBmp = ImageUtil.loadThumbBitmap(msg.thumbPath, 150, 150, true);
    appMsg.setThumbImage(thumbBmp);
    appMsg.title = msg.title;
    appMsg.description = msg.description;

    appMsg.mediaObject = appdata;

    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
    req.transaction = buildTransaction("appdata");
    req.message = appMsg;

    // sessionScene (2) maps to the SDK's session scene 0. Any other shareType, including
    // timelineScene (1), maps to 1.
    if (msg.shareType == ShareOptions.sessionScene)
      req.scene = 0;
    else {
      req.scene = 1;
    }

    wxApi.sendReq(req);
    LogUtil.d("WeixinPlugin", "sendAppDataToWeixin success: " + msg.toString());
  }

  private void sendMiniObjectToWeixin(ShareMessage msg, PluginResultCallback handler)
  {
    Log.d("WeixinPlugin", "sendWebpageUrlToWeixin begin");

    String miniObjectId = SdkConfig.getInstance().getConfigValue("weixin_miniobject_id");
    if ((msg.webUrl == null) || (miniObjectId == null)) {
      Log.e("WeixinPlugin", "invalid fieldWebUrl || miniObjectId");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }

    WXMiniProgramObject miniProgram = new WXMiniProgramObject();
    miniProgram.webpageUrl = msg.webUrl;
    miniProgram.miniprogramType = 0;
    miniProgram.userName = miniObjectId;
    miniProgram.path = msg.miniObjectPath;

    WXMediaMessage wxMediaMessage = new WXMediaMessage(miniProgram);
    wxMediaMessage.title = msg.title;
    wxMediaMessage.description = msg.description;
    wxMediaMessage.thumbData = msg.imageData;

    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = wxMediaMessage;
    req.scene = 0;
    wxApi.sendReq(req);
  }

  private void initWXShare(Context context)
  {
    if (!isEnabled()) {
      LogUtil.e("WeixinPlugin", "libammsdk.jar not found");
      return;
    }

    LogUtil.d("WeixinPlugin", "onInitialize");

    if (!initialized)
    {
      registerToWeixin(context);
      WXAuthManager.getInstance().init(wxApi, SdkConfig.getInstance().getConfigValue("weixin_app_id"), SdkConfig.getInstance().getConfigValue("weixin_app_key"));
      initialized = true;
    }

    resourceManager = new ResourceManager(context);
    resourceManager.addResources("dorribex/weixin", new String[] { "drawable" });
    resourceManager.addResourceFiles("dorribex/weixin", "string", new String[] { "values.xml" });
    resourceManager.load();

    LogUtil.e("WeixinPlugin", "微信libammSDK初始化成功");
  }

  private void registerToWeixin(Context context) {
    // Builds the API with the "weixin_app_id" config value and registers that id. The id is read
    // again separately for WXAuthManager during initialization.
    String app_id = SdkConfig.getInstance().getConfigValue("weixin_app_id");
    LogUtil.d("WeixinPlugin", "registerToWeixin weixin_app_id: " + app_id);
    wxApi = WXAPIFactory.createWXAPI(context, app_id);
    if (wxApi != null)
      wxApi.registerApp(app_id);
  }

  private void sendTextToWeixin(ShareMessage msg, PluginResultCallback handler)
  {
    LogUtil.d("WeixinPlugin", "sendTextToWeixin begin");

    if ((msg.text == null) || (msg.text.length() == 0)) {
      Log.e("WeixinPlugin", "invalid fieldText");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }

    if (msg.text.length() > maxTextLength) {
      throw new RuntimeException("fieldText length can not bigger than 10240bytes");
    }

    WXTextObject textObj = new WXTextObject();
    textObj.text = msg.text;

    WXMediaMessage mediaMessage = new WXMediaMessage();
    mediaMessage.mediaObject = textObj;
    mediaMessage.description = msg.description;
    mediaMessage.title = msg.title;

    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
    req.transaction = buildTransaction("text");
    req.message = mediaMessage;
    if (msg.shareType == ShareOptions.sessionScene)
      req.scene = 0;
    else {
      req.scene = 1;
    }
    wxApi.sendReq(req);

    LogUtil.d("WeixinPlugin", "sendTextToWeixin success");
  }

  private void sendImageToWeixin(ShareMessage msg, PluginResultCallback handler)
  {
    LogUtil.d("WeixinPlugin", "sendImageToWeixin begin");

    if ((msg.imageData == null) || (msg.imageData.length == 0)) {
      Log.e("WeixinPlugin", "invalid fieldImage");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }

    byte[] image = msg.imageData;
    Log.i("WeixinPlugin", "image.length:" + image.length);
    WXImageObject imgObj = new WXImageObject(image);

    WXMediaMessage mediaMessage = new WXMediaMessage();
    mediaMessage.mediaObject = imgObj;

    if ((msg.shareType == ShareOptions.timelineScene) && (isWeixinTimelineSupported()))
    {
      mediaMessage.thumbData = null;
    }
    else
    {
      Bitmap bitmap;
      if (image == null)
        bitmap = null;
      else
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(image), null, null);

      long startTime = System.currentTimeMillis();
      LogUtil.d("WeixinPlugin", "compressImage thumb begin " + startTime);

      byte[] jpegData;
      if (bitmap == null) {
        jpegData = null;
      } else {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        jpegData = outputStream.toByteArray();
      }

      // scale the image down to about 480px on its longer side before limiting the thumb size
      byte[] thumbData;
      if (jpegData == null) {
        thumbData = null;
      } else {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // outWidth and outHeight stay -1 when the bounds-only decode cannot read the image, and in
        // that case no thumbnail is made.
        if ((outWidth != -1) && (outHeight != -1)) {
          int sampleSize;
          // The comparisons are strict, so a square image never scales. For example, 1920x1080
          // gives (int)(1920/480) = 4, which decodes to about 480x270, and 1000x600 gives
          // (int)2.08 = 2, which decodes to 500x300. An 800x800 image keeps sampleSize 1 and full
          // size.
          if ((outWidth > outHeight) && (outWidth > 480.0F))
            sampleSize = (int)(options.outWidth / 480.0F);
          else if ((outWidth < outHeight) && (outHeight > 480.0F))
            sampleSize = (int)(options.outHeight / 480.0F);
          else
            sampleSize = 1;
          options.inSampleSize = sampleSize <= 0 ? 1 : sampleSize;
          Bitmap scaledBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
          ByteArrayOutputStream scaledStream = new ByteArrayOutputStream();
          scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledStream);
          // ImageCompressor.compress is given the 32768-byte target. The check at 579 still guards
          // its output.
          thumbData = ImageCompressor.compress(scaledStream.toByteArray(), 32768);
        } else {
          thumbData = null;
        }
      }

      long endTime = System.currentTimeMillis();
      LogUtil.d("WeixinPlugin", "compressImage thumb end " + endTime + ", consume " + (endTime - startTime) + "ms");

      // A thumbnail still over 32768 bytes is dropped. The image is then sent without a thumbnail
      // instead of being rejected.
      if ((thumbData != null) && (thumbData.length > 32768))
        mediaMessage.thumbData = null;
      else
        mediaMessage.thumbData = thumbData;
    }

    mediaMessage.description = msg.description;
    mediaMessage.title = msg.title;

    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
    req.transaction = buildTransaction("img");
    req.message = mediaMessage;
    if (msg.shareType == ShareOptions.sessionScene)
      req.scene = 0;
    else {
      req.scene = 1;
    }
    wxApi.sendReq(req);

    LogUtil.d("WeixinPlugin", "sendImageToWeixin success");
  }

  public byte[] checkShareImage(String imageImagePath)
  {
    if ((imageImagePath == null) || ("".equals(imageImagePath.trim())))
      return null;
    Bitmap imageBitmap = (Bitmap)NetworkManager.loadImage(imageImagePath);
    if (imageBitmap != null) {
      byte[] imageByte = ImageUtil.bitmapToBytes(imageBitmap, true);
      LogUtil.d("WeixinPlugin", "===>imageByte is not exist:" + imageByte);
      return imageByte;
    }

    return null;
  }

  private void sendWebpageUrlToWeixin(ShareMessage msg, PluginResultCallback handler)
  {
    LogUtil.d("WeixinPlugin", "sendWebpageUrlToWeixin begin");

    if (msg.webUrl == null) {
      Log.e("WeixinPlugin", "invalid fieldWebUrl");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }

    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = msg.webUrl;

    WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
    wxMediaMessage.title = msg.title;
    wxMediaMessage.description = msg.description;
    if ((msg.imageUrl != null) && (!TextUtils.isEmpty(msg.imageUrl)))
    {
      wxMediaMessage.thumbData = checkShareImage(msg.imageUrl);
    }
    else
    {
      wxMediaMessage.thumbData = msg.imageData;
    }
    if (msg.imageData != null) {
      if (msg.imageData.length > 32768)
        Log.e("WeixinPlugin", "image size:" + msg.imageData.length);
      else {
        LogUtil.d("WeixinPlugin", "image size:" + msg.imageData.length);
      }
    }
    if (wxMediaMessage.thumbData != null) {
      if (wxMediaMessage.thumbData.length > 32768)
        Log.e("WeixinPlugin", "msg.thumbData size:" + wxMediaMessage.thumbData.length);
      else {
        LogUtil.d("WeixinPlugin", "msg.thumbData size:" + wxMediaMessage.thumbData.length);
      }

    }

    com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req req = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = wxMediaMessage;
    if (msg.shareType == ShareOptions.sessionScene)
      req.scene = 0;
    else {
      req.scene = 1;
    }
    wxApi.sendReq(req);
    LogUtil.d("WeixinPlugin", "sendWebpageUrlToWeixin success");
  }

  private String buildTransaction(String prefix)
  {
    return prefix == null ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
  }

  @Override
  public void sendWeixinMessage(int type, Map<String, Object> data, PluginResultCallback handler)
  {
    if (!wxApi.isWXAppInstalled()) {
      if (handler == null)
        super.makeToast(getString("weixin_share_install_weixin_client"));
      else
        onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_install_weixin_client")));
    }
    else
    {
      pendingResultHandler = handler;
      WXShareManager.getInstance().requestTemplate(type, new MessageShareCallback(this, type, data, handler));
    }
  }

  final void shareWeiXin(int type, String result, boolean needRefresh, Map<String, Object> data, PluginResultCallback handler) throws IOException, JSONException
  {
    LogUtil.d("WeixinPlugin", "最终获取微信模板：" + result);
    JSONObject objects = new JSONObject(result);
    JSONObject dataObjects = objects.optJSONObject("result");
    JSONObject weixinObjects = null;
    if (type == 1)
      weixinObjects = dataObjects.optJSONObject("wt_friends");
    else {
      weixinObjects = dataObjects.optJSONObject("wt_session");
    }

    String msgTitle = weixinObjects.optString("title");
    String msgDesc = weixinObjects.optString("text");
    String msgUrl = weixinObjects.optString("link");
    String image_url = weixinObjects.optString("img_url");
    int share_type = weixinObjects.optInt("share_type");

    HashMap map = new HashMap();
    map.put("title", msgTitle);
    map.put("desc", msgDesc);
    map.put("text", msgDesc);
    map.put("msg_type", Integer.valueOf(share_type));
    if (type == 1)
      map.put("share_type", Integer.valueOf(1));
    else
      map.put("share_type", Integer.valueOf(2));
    FileInputStream fileInputStream = new FileInputStream(needRefresh ? WXShareManager.refreshImagePath : WXShareManager.imagePath);
    map.put("imageBYTE", StreamUtils.readBytes(fileInputStream));
    map.put("thumb", needRefresh ? WXShareManager.refreshImagePath : WXShareManager.imagePath);

    // A link without '?' gets "?userId=…" appended, and one with a query gets "&userId=…". After
    // this step the link always contains '?', so the extra parameters below are always joined with
    // '&'.
    if (!TextUtils.isEmpty(msgUrl)) {
      if (!msgUrl.contains("?"))
        msgUrl = msgUrl + "?";
      else
        msgUrl = msgUrl + "&";
      msgUrl = msgUrl + "userId=" + SdkConfig.getInstance().getAttribute("Userid");
      LogUtil.d("WeixinPlugin", "weixin_msg_url:" + msgUrl);
    }
    // Joins every entry of data except "is_weixin_authorize" as key=value pairs. The pairs are
    // appended only when the template gave a link, so they are dropped if msgUrl is empty.
    if ((data != null) && (!data.isEmpty())) {
      String param = "";
      for (String key : data.keySet()) {
        if (key.equalsIgnoreCase("is_weixin_authorize"))
          continue;
        if (!TextUtils.isEmpty(param)) param = param + "&";
        param = param + key + "=" + data.get(key);
      }
      if (!TextUtils.isEmpty(msgUrl)) {
        if (!msgUrl.contains("?"))
          msgUrl = msgUrl + "?";
        else
          msgUrl = msgUrl + "&";
        msgUrl = msgUrl + param;
      }
      // When authorization is requested, the URL is passed separately and the map never gets
      // "web_url". The share continues from the ShareUrlCallback.
      if ((data.containsKey("is_weixin_authorize")) && 
        (((Boolean)data.get("is_weixin_authorize")).booleanValue())) {
        sendWXMsgWithWXOpenId(msgUrl, map, handler);
        return;
      }
    }
    // The success log runs after dispatch, whatever sendWeixinMessage decided.
    map.put("web_url", msgUrl);
    sendWeixinMessage(map, handler);
    LogUtil.d("WeixinPlugin", "分享成功：" + map);
  }

  private void sendWXMsgWithWXOpenId(String url, HashMap<String, Object> shareData, PluginResultCallback handler) {
    WXAuthManager.getInstance().authorize(new ShareUrlCallback(this, url, shareData, handler));
  }

  @Override
  public void sendWXRedPackageMessage(int rewardType, int amount, PluginResultCallback handler)
  {
    if (!isEnabled()) {
      LogUtil.e("WeixinPlugin", "libammsdk.jar not found");
      onCallBack(handler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_status_failure")));
      return;
    }
    WXShareManager.getInstance().requestRedPackageTemplate(rewardType, amount, new RedPackageCallback(this, rewardType, handler));
  }

  /**
   * Drops the result when handler is null. Otherwise CallbackPoster wraps it and hands it to post.
   */
  final void onCallBack(PluginResultCallback handler, PluginResult result) {
    if (handler != null)
      post(new CallbackPoster(this, handler, result));
  }

  @Override
  public void getWeixinShareCount(PluginResultCallback handler)
  {
    HashMap params = new HashMap();
    params.put("consumer_key", SdkConfig.getInstance().getConsumerKey());
    params.put("channel_id", SdkConfig.getInstance().getChannelId());
    params.put("v", "2");
    NetworkManager.request("GET", "sns/wechat_redbag_count", params, 16777216, null, new ShareCountCallback(this, handler));
  }

  public boolean isEnabled()
  {
    try {
      Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI", false, getClass().getClassLoader());
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return false;
  }

  @Override
  public void sendWeixinMessage(int type, String templateURL, Map<String, Object> extraData, PluginResultCallback resultHandler)
  {
    if (!wxApi.isWXAppInstalled()) {
      if (resultHandler == null)
        super.makeToast(getString("weixin_share_install_weixin_client"));
      else
        onCallBack(resultHandler, new PluginResult(PluginResult.ResultCode.ERROR, getString("weixin_share_install_weixin_client")));
    }
    else
    {
      pendingResultHandler = resultHandler;
      Map data4Template = addExtraInfo(extraData);
      WXShareManager.getInstance().requestTemplate(type, templateURL, new ShareCallback(this, resultHandler, extraData, type, data4Template));
    }
  }

  @Override
  public void openMiniObject(HashMap<String, Object> data, PluginResultCallback handler)
  {
    LogUtil.i("WeixinPlugin", "openMiniObject == " + data);
    try
    {
      String miniObjectId = SdkConfig.getInstance().getConfigValue("weixin_miniobject_id");
      String miniobjectpath = (String)data.get("KEY_MINIObjectPath");
      int miniprogramType = ((Integer)data.get("KEY_MiniprogramType")).intValue();
      LogUtil.d("WeixinPlugin", "openMiniObject: id: " + miniObjectId + ", path: " + miniobjectpath + ", type: " + miniprogramType);
      WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
      req.userName = miniObjectId;
      req.path = miniobjectpath;
      req.miniprogramType = miniprogramType;
      wxApi.sendReq(req);
    } catch (Exception e) {
      e.printStackTrace();
      if (handler != null)
        handler.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "Exception"));
    }

    if (handler != null)
      pendingResultHandler = handler;
  }

  final String parserTemplate(Map<String, Object> data, String url)
  {
    if (url == null) {
      url = "";
    } else {
      boolean isLogined = false;
      Object objIsAuthorized = SdkConfig.getInstance().getAttribute("IsAuthorized");
      if (objIsAuthorized != null)
        isLogined = ((Boolean)objIsAuthorized).booleanValue();
      String UserId = "";
      if (isLogined) {
        UserId = (String)SdkConfig.getInstance().getAttribute("Userid");
      }
      url = url.replaceAll("#playerId#", data != null ? data.containsKey("game_player_id") ? (String)data.get("game_player_id") : UserId : UserId);
    }

    return url;
  }

  private Map<String, Object> addExtraInfo(Map<String, Object> data)
  {
    boolean isLogined = false;

    if (data == null) {
      data = new HashMap();
    }
    String gid = "";
    String pid = "";
    Object objIsAuthorized = SdkConfig.getInstance().getAttribute("IsAuthorized");
    if (objIsAuthorized != null)
      isLogined = ((Boolean)objIsAuthorized).booleanValue();
    if (isLogined) {
      gid = (String)SdkConfig.getInstance().getAttribute("Gameid");
      pid = (String)SdkConfig.getInstance().getAttribute("Userid");
    }
    String playerId = data.containsKey("game_player_id") ? (String)data.get("game_player_id") : pid;
    data.put("channelId", SdkConfig.getInstance().getChannelId());
    data.put("nudid", SdkConfig.getInstance().getNudid());
    data.put("playerId", playerId);
    data.put("gameId", gid);
    data.put("sns_source", "wechat");
    return data;
  }

  final String mapToUrlParams(String url, Map<String, Object> paramsMap)
  {
    if (url.indexOf("?") == -1)
      url = url + "?";
    else
      url = url + "&";
    StringBuilder sb = new StringBuilder();
    if (paramsMap != null) {
      for (String key : paramsMap.keySet()) {
        String value = String.valueOf(paramsMap.get(key));
        sb.append(key).append("=").append(value).append("&");
      }

    }
    url = url + sb.toString();
    url = url.substring(0, url.length() - 1);
    LogUtil.i("WeixinPlugin", "link:" + url);
    return url;
  }

  @Override
  public void showLoginView(Activity activity, String extraInfo, PluginResultCallback callback)
  {
    if (this.plugin != null) {
      this.plugin.showLoadingBar(activity);
    }
    login(activity, extraInfo, callback);
  }

  @Override
  public String getFollowersUrl()
  {
    return null;
  }

  @Override
  public String getFriendsUrl()
  {
    return null;
  }

  @Override
  public String getBilateralUrl()
  {
    return null;
  }

  @Override
  public int getLoginType()
  {
    return 5;
  }

  @Override
  public boolean isSupport()
  {
    return false;
  }

  /**
   * Constants compared by sendWeixinMessage and the send helpers. Message types 1 to 4 are named
   * here, while mini program is the literal 5. Scenes 1 and 2 are mapped by the helpers to the SDK
   * scene values 1 and 0.
   */
  public static final class ShareOptions
  {
    public static final int textType = 1;
    public static final int imageType = 2;
    public static final int webpageType = 3;
    public static final int appDataType = 4;
    public static final int timelineScene = 1;
    public static final int sessionScene = 2;
    public String thumbUrl;
    public int thumbHeight = -1;
    public int thumbWidth = -1;
    public String extraText;
    public Bitmap thumbBitmap;
    public String miniObjectPath;
  }
}
