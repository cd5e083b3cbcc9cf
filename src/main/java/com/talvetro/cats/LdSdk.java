/*
 * Connects the game's native code to the Whale and Extend libraries on Android. One lazily created
 * instance holds the Activity, the channel id, the payment method id, and the login, push and ad
 * helpers. The static methods are the game's entry points. Most of them move to the UI thread with
 * runOnUIThread, then call an instance method that builds a share, questionnaire, report or exit
 * request. Results from library callbacks are posted to the game thread with runOnGameThread
 * before the private native methods deliver them. init must run first, because the later calls
 * read mContext and sdkImplementation.
 */
package com.talvetro.cats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.cats.talvetro.R;
import com.ixlavik.single.pack.Extend;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.interfaces.IChannel;
import com.ixlavik.single.pack.notifier.ReportListener;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class LdSdk {

    /**
     * Log tag used by the questionnaire result lines in showQuestionViewImp.
     */
    private static final String TAG = "alden";
    /**
     * Set to true only in the init listener's onSucceeded and never reset; a failed initialization
     * leaves it false.
     */
    private boolean mIsInitSucess = false;


    private LdLogin mLogin = null;
    /**
     * Stays null until the init listener succeeds and reads it from Extend, so getChannelId
     * returns null before that.
     */
    private String mChannelId = null;
    /**
     * Created in init; doWePlayKitFunc dereferences it, so calling that before init throws a
     * NullPointerException.
     */
    private LdSdkImplementation sdkImplementation = null;
    /**
     * The Activity passed to init; every Whale and Extend call in this class receives it as its
     * context.
     */
    private Activity mContext;
    /**
     * Shared instance reached through ins(); every static entry point goes through it, so init
     * must have been called on it first.
     */
    private static LdSdk mInstance = null;
    /**
     * Empty until getPredictPaymen succeeds, so isLoveGame returns false until then.
     */
    private String mPayType = "";

    /**
     * Result strings passed to the native onShowQuestionResult, onIsShowQuestion and onExit
     * methods.
     */
    private static final String OK = "ok";
    private static final String FAILED = "failed";
    private static final String CANCEL = "cancel";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LdSdk ins()
    {
        if (mInstance == null) mInstance = new LdSdk();

        return mInstance;
    }

    public Activity getContext() {
        return mContext;
    }

    /**
     * The listener is set before Whale.initialize so that it receives the result of this
     * initialization. onFailed ignores the error, leaving mIsInitSucess false and mChannelId null.
     * The login, push, implementation and ad helpers are set up whether initialization succeeds or
     * not.
     */
    public void init(Activity context) {
        Log.d("LDSDK", "LDSDK init");

        mContext = context;
        Whale.setInitListener(new Whale.WhaleCallBack(){
            @Override
            public void onFailed(int code, String error) {
            }

            @Override
            public void onSucceeded(final String paymentMethod) {
                mIsInitSucess = true;
                // Uses mContext, which was assigned at the top of init, so the channel lookup has
                // a context.
                mChannelId = Extend.getChannelId(mContext);
            }
        });
        Whale.initialize(context);
        mLogin = new LdLogin();
        mLogin.initLogin(context);

        LdPush.getInstance().init(context);

        sdkImplementation = new LdSdkImplementation();

        AdImplementation.onCreate(context);
    }

    /**
     * Forwards the stored Activity, which is null until init has run, so this must follow init.
     */
    public void onCreate() {
        Whale.onCreate(mContext);
    }

    public void onStart() {
        Whale.onStart(mContext);

        AdImplementation.onStart();
    }

    public void onPause() {
        Whale.onPause(mContext);

        AdImplementation.onPause();
    }

    public void onResume() {
        Whale.onResume(mContext);
        // Clears pending local push notifications each time the Activity resumes.
        LdPush.getInstance().clearLocalPush();

        AdImplementation.onResume();
    }

    public void onStop() {
        Whale.onStop(mContext);
        // The native side hears of the stop only after push registration has happened. The call is
        // posted to the game thread because native methods here are only called from there.
        if (LdPush.getInstance().getHasRegistered()) {
            ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Brody", "onStop");
                    LdSdk.this.onGameStateChanged("onStop");
                }
            });
        }

        AdImplementation.onStop();
    }

    public void onDestroy() {
        Whale.onDestroy(mContext);
        // Same rule as onStop: the native state change is sent only if push registered, and only
        // on the game thread.
        if (LdPush.getInstance().getHasRegistered()) {
            ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("Brody", "onDestroy");
                    LdSdk.this.onGameStateChanged("onDestroy");
                }
            });
        }

        AdImplementation.onDestroy();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Whale.onActivityResult(mContext, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        Whale.onNewIntent(mContext, intent);
    }

    /**
     * Native callbacks into the game. Every call to them in this class is made inside a Runnable
     * given to runOnGameThread.
     */
    private native void onGameStateChanged(String state);

    private native void onExit(String result);

    private native void onShowQuestionResult(String result);

    private native void onIsShowQuestion(String result);

    /**
     * type is 1 for success and 0 for failure. Channel is "wechat", "moment" or "qq" from the
     * share methods, or whatever channel string shareImg received when its file read fails.
     */
    private native void onShareResult(int type, String Channel);

    public boolean getIsInitSucess() {
        return mIsInitSucess;
    }

    /**
     * On success the JSON text is parsed and its "method_id" value is stored in mPayType. A parse
     * error or missing key throws, is caught and logged, and mPayType keeps its previous value. A
     * library failure is only logged.
     */
    public void getPredictPaymen(){
        Log.e("cats", "getPredictPaymen request");
        Extend.getPredictPayment(LdSdk.ins().getContext(), null, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.e("cats", "getPredictPaymen fail:" + message);
            }

            @Override
            public void onSucceeded(String paymentMethod) {
                Log.e("cats", "getPredictPaymen success:" + paymentMethod);
                try
                {
                    JSONObject object=new JSONObject(paymentMethod);
                    if(object != null)
                    {
                        // getString turns a numeric value into text, so {"method_id":7} stores "7"
                        // and isLoveGame then returns true.
                        mPayType = object.getString("method_id");
                    }
                }catch (Exception e)
                {
                    Log.e("kqv", e.toString());
                }
            }
        });
    }

    /**
     * Opens the mini object at the given path. Success reports onShareResult(1, "wechat") and
     * failure reports (0, "wechat"), both on the game thread.
     */
    public void openMiniObject(final String miniObjectPath){

        IChannel.WeixinMessage miniObject = new IChannel.WeixinMessage();
        miniObject.miniObjectPath = miniObjectPath;
        miniObject.miniprogramType = 0;

        Extend.openMiniObject(LdSdk.ins().getContext(), miniObject, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "-----openMinObject"+" onFailed");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "wechat"); // 失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "-----openMinObject"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "wechat"); // 成功
                    }
                });
            }
        });
    }

    /**
     * Sends the title, web URL, path and thumbnail bytes as one message. The result goes to the
     * native side under channel "wechat".
     */
    public void shareMiniObject(String msgTitle, String webUrl, String miniObjectPath, byte[] image){

        IChannel.WeixinMessage miniObject = new IChannel.WeixinMessage();
        // 5: 小程序
        miniObject.msgType = 5;
        miniObject.msgTitle = msgTitle;
        miniObject.webUrl = webUrl;
        miniObject.image = image;
        miniObject.miniObjectPath = miniObjectPath;

        // 2: 分享给微信好友, 1: 分享微信朋友圈
        miniObject.msgShareType = 2;
        Extend.sendWeixinMessage(LdSdk.ins().getContext(), miniObject, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "-----shareMinObject"+" onFailed");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "wechat"); // 分享失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "-----shareMinObject"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "wechat"); // 分享成功
                    }
                });
            }
        });
    }

    /**
     * Sends a text-only message. Like the other share methods, it reports 1 or 0 to onShareResult
     * under "wechat" on the game thread.
     */
    public void shareText_WeChat(String msgTitle, String fieldText, String msgDescription) {
        IChannel.WeixinMessage textOnly = new IChannel.WeixinMessage();
        textOnly.msgTitle = msgTitle;
        textOnly.fieldText = fieldText;
        textOnly.msgDescription = msgDescription;
        // 1: 文本
        textOnly.msgType = 1;
        // 2: 分享给微信好友
        textOnly.msgShareType = 2;
        Extend.sendWeixinMessage(LdSdk.ins().getContext(), textOnly, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "-----shareText_WeChat"+" onFailed");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "wechat"); // 分享失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "-----shareText_WeChat"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "wechat"); // 分享成功
                    }
                });
            }
        });
    }

    /**
     * Delegates to sdkImplementation, which is only set once init has run.
     */
    public void doWePlayKitFunc(String openID, String nickName){
        sdkImplementation.doWePlayKitFunc(openID, nickName);
    }

    /**
     * Sends an image message to the moment target (share type 1), and the result is reported under
     * "moment" rather than "wechat".
     */
    public void sharePicToWechatMoment(String msgTitle, String fieldText,
                                             String msgDescription, byte[] image){

        IChannel.WeixinMessage pic = new IChannel.WeixinMessage();
        pic.msgTitle = msgTitle;
        pic.fieldText = fieldText;
        pic.msgDescription = msgDescription;
        // 2: 图片
        pic.msgType = 2;
        // 1: 分享微信朋友圈
        pic.msgShareType = 1;
        pic.image = image;
        Extend.sendWeixinMessage(LdSdk.ins().getContext(), pic, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "sharePicToWechatMoment"+" onFailed");
                Log.d("cats" , message);
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "moment"); // 分享失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "sharePicToWechatMoment"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "moment"); // 分享成功
                    }
                });
            }
        });
    }

    /**
     * Same as sharePicToWechatMoment except the share type is 2, and the result is reported under
     * "wechat".
     */
    public void sharePicToWechatFriend(String msgTitle, String fieldText,
                                             String msgDescription, byte[] image){

        IChannel.WeixinMessage pic = new IChannel.WeixinMessage();

        pic.msgTitle = msgTitle;
        pic.fieldText = fieldText;
        pic.msgDescription = msgDescription;
        // 2: 图片
        pic.msgType = 2;
        // 2: 分享给微信好友
        pic.msgShareType = 2;
        pic.image = image;
        Extend.sendWeixinMessage(LdSdk.ins().getContext(), pic, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "sharePicToWechatFriend"+" onFailed");
                Log.d("cats" , message);
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "wechat"); // 分享失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "sharePicToWechatFriend"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "wechat"); // 分享成功
                    }
                });
            }
        });
    }

    /**
     * Builds a QQShareMessage with the fixed app name; msgDescription becomes the summary. The
     * result is reported under "qq".
     */
    public void sharePicToQQ(String msgTitle, String fieldText,
                                       String msgDescription, byte[] image){

        IChannel.QQShareMessage pic = new IChannel.QQShareMessage();

        pic.msgAppName = "喵星大作战"; //App的名字。
        pic.msgTitle = msgTitle; //分享的文字标题
        pic.msgType = 5;
        pic.shareTo = 0;
        pic.msgImage = image;
        pic.msgSummary = msgDescription;

        Extend.sendQQShareMessage(LdSdk.ins().getContext(), pic, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, String message) {
                Log.d("cats" , "sharePicToQQ"+" onFailed");
                Log.d("cats" , message);
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(0, "qq"); // 分享失败
                    }
                });
            }

            @Override
            public void onSucceeded(String message) {
                Log.d("cats" , "sharePicToQQ"+" onSucceeded");
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShareResult(1, "qq"); // 分享成功
                    }
                });
            }
        });
    }

    /**
     * Encodes the bitmap as PNG; PNG is lossless, so the quality of 100 has no effect. bm must not
     * be null, since compress is called on it directly.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Reads the field through ins(), so it returns null until the init listener has succeeded.
     */
    public static String getChannelId() {
        Log.e("getChannelId", "channelId= " + ins().mChannelId);
        return ins().mChannelId;
    }

    /**
     * Moves to the UI thread before building the request; the result comes back later through
     * onShareResult.
     */
    public static void openMinObject(final String path) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LdSdk.ins().openMiniObject(path);
            }
        });
    }

    /**
     * On the UI thread, decodes the drawable R.drawable.icon, converts it to PNG bytes with
     * Bitmap2Bytes and uses them as the shared image.
     */
    public static void shareMinObject(final String msgTitle, final String webUrl, final String miniObjectPath) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = BitmapFactory.decodeResource(LdSdk.ins().getContext().getResources(), R.drawable.icon);
                byte[] image = Bitmap2Bytes(bmp);

                LdSdk.ins().shareMiniObject(msgTitle, webUrl, miniObjectPath, image);

            }
        });
    }

    /**
     * Only "wechat" is handled. Any other channel shares nothing and sends no onShareResult. A
     * null Channel throws when equals is called.
     */
    public static void shareText(final String Channel, final String msgTitle, final String fieldText, final String msgDescription) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (Channel.equals("wechat"))
                    LdSdk.ins().shareText_WeChat(msgTitle, fieldText, msgDescription);
            }
        });
    }

    /**
     * Reads the image from the app's external Pictures folder. For filePath "shot.png" the path
     * becomes that folder plus "/shot.png". The file is read in 1024-byte chunks until read
     * returns -1, so a 2500-byte file takes reads of 1024, 1024 and 452 bytes.
     */
    public static void shareImg(final String Channel, final String msgTitle, final String fieldText, final String msgDescription, final String filePath) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d("share","type=" + Channel + " title=" + msgTitle + " context=" + fieldText + " desc=" + msgDescription + " path=" +filePath);

                String path = ServiceLocator.instance().getGlobalContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" +filePath;
                Log.d("share", path);
                // 打开本地上传图片
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                try
                {
                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(path));
                    byte[] bytes = new byte[1024];
                    int size;

                    while ((size = bis.read(bytes)) != -1)
                    {
                        outStream.write(bytes, 0, size);
                    }
                    bis.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    // A picture that can't be read is not shared; the game hears a failed share.
                    ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            LdSdk.ins().onShareResult(0, Channel); // 分享失败
                        }
                    });
                    return;
                }
                byte[] buffer = outStream.toByteArray();
                Log.d("share", "got data");

                // The bytes are shared only for "wechat", "moment" or "qq". Any other channel,
                // even after a successful read, sends nothing and reports no result.
                if (Channel.equals("wechat"))
                {
                    Log.d("share", "sharePicToWechatFriend");
                    LdSdk.ins().sharePicToWechatFriend(msgTitle, fieldText, msgDescription, buffer);
                }
                else if (Channel.equals("moment"))
                {
                    Log.d("share", "sharePicToWechatMoment");

                    LdSdk.ins().sharePicToWechatMoment(msgTitle, fieldText, msgDescription, buffer);
                }
                else if (Channel.equals("qq"))
                {
                    Log.d("share", "sharePicToQQ");

                    LdSdk.ins().sharePicToQQ(msgTitle, fieldText, msgDescription, buffer);
                }

            }
        });
    }

    /**
     * Passes straight to LdPush on the calling thread, unlike the share methods, which move to the
     * UI thread.
     */
    public static void localPush(int time,String fireContent) {

        LdPush.getInstance().localPush(time, fireContent);
    }

    public static void registerPush(String pushTargetId) {
        LdPush.getInstance().register(pushTargetId);
    }
    public static void updateTag(String strJsonObj){
        LdPush.getInstance().updateTag(strJsonObj);
    }
    /**
     * Builds the map on the UI thread. The four type strings map as follows: the enter, level-up
     * and create-role constants map to their event names, and any other value, including a
     * misspelled one, becomes "exitServer".
     */
    public static void report(final String type, final String roleId, final String roleName, final int serverId, final int level) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.d("cats", "type=" + type +" aaaaroleId=" + roleId + " roleName=" + roleName);
                HashMap<String, String> parameters = new HashMap<String, String>();

                //判断上传协议的参数
                if (type.equals("TYPE_VALUE_ENTER_SERVER")) {
                    parameters.put("type", "enterServer");    //上传事件的类型对应 1.enterServer:进入服务器场景 2.levelUp:等级提升 3.createRole:创建角色
                } else if (type.equals("TYPE_VALUE_LEVEL_UP")) {
                    parameters.put("type", "levelUp");
                } else if (type.equals("TYPE_VALUE_CREATE_ROLE")) {
                    parameters.put("type", "createRole");
                } else {
                    parameters.put("type", "exitServer");   //退出游戏时的上传事件类型
                }

                //上传事件中的参数
                parameters.put("zoneId", "0");
                parameters.put("zoneName", "");
                parameters.put("roleId", roleId);
                parameters.put("roleName", roleName);
                parameters.put("professionid", "0");
                parameters.put("profession", "无");
                parameters.put("gender", "无");
                parameters.put("roleLevel", "0");
                parameters.put("power", "0");
                parameters.put("vip", "0");
                parameters.put("balance", "0");

                // HashMap.put replaces the "0" stored under "balance" above, so the JSON array
                // string is the value sent.
                parameters.put("balance", "[{\"balanceid\":1,\"balancename\":\"com.zeptolab.cats.gems1\",\"balancenum\":\"6\"}]");

                parameters.put("partyid", "0");
                parameters.put("partyName", "无");
                parameters.put("partyroleid", "0");
                parameters.put("partyrolename", "无");

                parameters.put("friendList", "无");


                // Both listener methods are empty, so the game receives no result for a report.
                Whale.reportUserInfo(LdSdk.ins().getContext(), parameters, new ReportListener() {

                    @Override
                    public void onSuccess(String successMsg) {
                        //上传游戏玩家事件后，返回的消息
                    }

                    @Override
                    public void onError(int errorCode, final String failedMsg) {

                    }
                });
            }
        });
    }

    /**
     * Moves to the UI thread; the outcome reaches the native side through onShowQuestionResult.
     */
    public static void showQuestionView(final String extData) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LdSdk.ins().showQuestionViewImp(extData);
            }
        });
    }

    /**
     * Moves to the UI thread; the answer comes back as "ok" or "failed" through onIsShowQuestion.
     */
    public static void isShowQuestionView() {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LdSdk.ins().isShowQuestionViewImp();
            }
        });
    }

    /**
     * Moves to the UI thread before delegating to doWePlayKitFunc, which needs init to have set
     * sdkImplementation.
     */
    public static void doWePlayKit(final String openId, final String nickName) {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {
                LdSdk.ins().doWePlayKitFunc(openId, nickName);
            }
        });
    }

    /**
     * True only when mPayType is exactly "7" or "70". For example, "7" returns true and "17"
     * returns false. It stays false while mPayType is still the initial empty string.
     */
    public static boolean isLoveGame() {
        return ins().mPayType.equals("7") || ins().mPayType.equals("70");
    }

    /**
     * Shows the Whale exit prompt on the UI thread. Confirming runs exitImp; cancelling does
     * nothing and sends nothing to the native side.
     */
    public static void exit() {
        ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable() {
            @Override
            public void run() {

                Whale.showExit(LdSdk.ins().getContext(), new Whale.ExitCallback() {

                    @Override
                    public void onExitConfirmed() {
                        LdSdk.ins().exitImp();
                    }

                    @Override
                    public void onExitCanceled() {

                    }
                });
            }
        });
    }

    /**
     * Maps the three listener outcomes to "ok", "failed" and "cancel", each delivered on the game
     * thread. The failure code and message are only logged.
     */
    private void showQuestionViewImp(String extData) {
        Extend.showQuestionnaireView(mContext, extData, new Whale.WhaleCommonListener() {

            @Override
            public void onSucceed(Object o) {
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onShowQuestionResult(OK);");
                        LdSdk.this.onShowQuestionResult(OK);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String s) {
                Log.e(TAG, "onShowQuestionResult(FAILED);" + "code=" + code + " error=" +s );
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onShowQuestionResult(FAILED);
                    }
                });
            }

            @Override
            public void onCanceled() {
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "onShowQuestionResult(CANCEL);");
                        LdSdk.this.onShowQuestionResult(CANCEL);
                    }
                });
            }
        });
    }

    /**
     * The tip and error strings are not passed on; the native side only receives "ok" on success
     * or "failed" on failure.
     */
    private void isShowQuestionViewImp() {
        Extend.isShowQuestionnaireView(mContext, new Whale.WhaleCallBack() {
            @Override
            public void onFailed(int code, final String error) {
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onIsShowQuestion(FAILED);
                    }
                });
            }

            @Override
            public void onSucceeded(final String tip) {
                ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        LdSdk.this.onIsShowQuestion(OK);
                    }
                });
            }
        });
    }

    /**
     * Blocks whichever thread runs onExitConfirmed for 2000 ms, then posts onExit("ok") to the
     * game thread. If the sleep is interrupted, the stack trace is printed and onExit is never
     * called.
     */
    private void exitImp() {
        try {
            Thread.sleep(2 * 1000);
            ServiceLocator.instance().get(IThreadManager.class).runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    LdSdk.this.onExit(OK);
                }
            });
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
