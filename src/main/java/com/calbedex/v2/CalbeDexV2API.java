/*
 * Tracking plug-in that posts JSON records over OkHttp. onInitialize reads the SdkConfig settings,
 * keeps a per-install device id, hands both to InitParamHandler and posts a first record without
 * an event. Each public method updates the shared handler beans and then posts one record that
 * bundles the common, game, sdk, user and terminal beans with an optional event. onInitialize must
 * run first, because it sets the URL that every send uses.
 */
package com.calbedex.v2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calbedex.v2.handler.CustomEventFlowHandler;
import com.calbedex.v2.handler.InitParamHandler;
import com.calbedex.v2.handler.PlayerLoginHandler;
import com.calbedex.v2.vo.CustomEventVo;
import com.calbedex.v2.vo.RequestVo;
import com.google.gson.Gson;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.Plugin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The tracking API, and the "dlog" plug-in that PluginManager creates from the plug-in list. Its
 * initialisation runs InitParamHandler.init with the SdkConfig settings; then every record (DeviceStart,
 * PlayerLogin, PlayerLogout, PlayerRegister, CustomEvent) is posted as JSON to the setting "dlog_url".
 */
public class CalbeDexV2API extends Plugin {
    public static final String TAG = "Dsv2Trackstat";
    /**
     * One client is shared by all records, so its connections and threads are reused.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Set only in onInitialize; static, so it holds for every later send.
     */
    private static String url;

    @Override
    protected void onInitialize(Context context) {
        SdkConfig config = SdkConfig.getInstance();
        url = (String) config.get("dlog_url");
        // The device id is made once for this install and kept (the terminal carries ANDROID_ID apart).
        SharedPreferences prefs = context.getSharedPreferences("dlog", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", UUID.randomUUID().toString());
        prefs.edit().putString("device_id", deviceId).apply();
        InitParamHandler.init(context, (String) config.get("Gameid"), (String) config.get("dlog_app_key"),
                config.getChannelId(), deviceId, (String) config.get("sdk_version"));
        // The first record carries no event, only the beans that init set up.
        send(null);
    }

    public static void setGameUid(String guid) {
        InitParamHandler.setGameUid(guid);
    }

    public static void PlayerLogin(RequestVo requestVo) {
        PlayerLoginHandler.setValue(requestVo);
        send(null);
    }

    /** PlayerLoginHandler takes the player's fields; the record is then named for what happened. */
    public static void PlayerLogout(RequestVo requestVo) {
        PlayerLoginHandler.setValue(requestVo);
        InitParamHandler.getCommonParamBean().setMethod("PlayerLogout");
        send(null);
    }

    public static void PlayerRegister(RequestVo requestVo) {
        PlayerLoginHandler.setValue(requestVo);
        InitParamHandler.getCommonParamBean().setMethod("PlayerRegister");
        send(null);
    }

    /** The "dlog" plug-in's CustomEvent; an event without an id is rejected by the handler and not sent. */
    public static void CustomEvent(String eventId, String eventParam, String eventParamValue) {
        CustomEventFlowHandler.setValue(new CustomEventVo(eventId, eventParam, eventParamValue));
        // The bean is read again after setValue; a null bean means nothing is sent.
        if (CustomEventFlowHandler.getCustomEventFlowBean() != null) {
            send(CustomEventFlowHandler.getCustomEventFlowBean());
        }
    }

    /** Posts the beans as they are now (the next event changes them) as one record. */
    private static void send(Object event) {
        // LinkedHashMap keeps insertion order, so the JSON lists common, game, sdk, user, terminal
        // and event in that order.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("common", InitParamHandler.getCommonParamBean());
        record.put("game", InitParamHandler.getGameInfoBean());
        record.put("sdk", InitParamHandler.getSdkParamBean());
        record.put("user", InitParamHandler.getUserParamBean());
        record.put("terminal", InitParamHandler.getTerminalBean());
        // A null event is still put; Gson leaves out null map values by default, so such records
        // have no event key.
        record.put("event", event);
        // The beans are serialized here on the calling thread, so later changes to them do not
        // affect this record.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(record));
        // enqueue runs the request on OkHttp's own threads and returns at once; the outcome only
        // reaches the log.
        HTTP.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "record not sent", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i(TAG, "record sent: " + response.code());
                // Closing the response releases its connection back to the client.
                response.close();
            }
        });
    }
}
