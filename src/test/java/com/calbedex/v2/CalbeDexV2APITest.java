/*
 * Starts the plug-in manager against the stub server and checks what CalbeDexV2API, the dlog
 * plug-in and CalbeDexAPI send, by the JSON fragments in each POST to /calbedex/record. record
 * polls the server's request list for one request holding every given fragment, so the tests
 * assert by waiting rather than by return values. ParamCheck is also read directly, with its
 * config and with none.
 */
package com.calbedex.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.calbedex.track.CalbeDexAPI;
import com.calbedex.v2.vo.RequestVo;
import com.s1.lib.plugin.PluginManager;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

/** The "dlog" tracking: each job's record as the tracking server stand-in receives it. */
@RunWith(RobolectricTestRunner.class)
public class CalbeDexV2APITest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Cleared before PluginManager starts, so the DeviceStart record made during init is the
        // first one here.
        StubServer.requests.clear();
        context = RuntimeEnvironment.getApplication();
        // Reset drops the previous test's plug-ins, so getInstance builds them afresh with this
        // context.
        PluginManager.reset();
        PluginManager.getInstance(context);
    }

    /** Waits for the record that holds every part. */
    private static String record(String... parts) throws InterruptedException {
        // 200 tries, 25 ms apart: about five seconds before the test fails.
        for (int i = 0; i < 200; i++) {
            synchronized (StubServer.requests) {
                next:
                for (String request : StubServer.requests) {
                    for (String part : parts) {
                        // A request that is not a record POST, or lacks any fragment, moves the
                        // search to the next request.
                        if (!request.startsWith("POST /calbedex/record ") || !request.contains(part)) continue next;
                    }
                    return request;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no record with " + String.join(", ", parts));
    }

    private static RequestVo player(String userId, String openId) {
        RequestVo requestVo = new RequestVo();
        requestVo.setvUsersid(userId);
        requestVo.setvGameId("cats");
        requestVo.setvOpenId(openId);
        return requestVo;
    }

    @After
    public void end() throws Exception {
        SdkState.end();
    }

    @Test
    public void dlogPluginInitSendsDeviceStart() throws Exception {
        record("\"method\":\"DeviceStart\"", "\"dlogSdkVersion\":\"1.6.0\"", "\"vGameAppkey\":\"cats\"", "\"channelID\":\"1001\"", "\"deviceId\":\"");
    }

    @Test
    public void gameUidGoesWithTheNextRecord() throws Exception {
        // The game uid set beforehand appears as uid in the next record.
        CalbeDexV2API.setGameUid("g42");
        CalbeDexV2API.PlayerLogin(player("u1", null));
        record("\"method\":\"PlayerLogin\"", "\"uid\":\"g42\"", "\"vUsersid\":\"u1\"");
    }

    @Test
    public void playerLogoutAndRegisterAreRecordedUnderTheirNames() throws Exception {
        CalbeDexV2API.PlayerLogout(player("u2", "o2"));
        CalbeDexV2API.PlayerRegister(player("u3", "o3"));
        record("\"method\":\"PlayerLogout\"", "\"vUsersid\":\"u2\"", "\"vOpenId\":\"o2\"");
        record("\"method\":\"PlayerRegister\"", "\"vUsersid\":\"u3\"", "\"vOpenId\":\"o3\"");
    }

    @Test
    public void customEventThroughDlogPlugin() throws Exception {
        PluginManager.getInstance(context).getPlugin("dlog").invoke("CustomEvent",
                new Class[] { String.class, String.class, String.class }, new Object[] { "casualGuestLogin", "p", "v" });
        record("\"method\":\"CustomEvent\"", "\"eventId\":\"casualGuestLogin\"", "\"eventParamValue\":\"v\"");
    }

    @Test
    public void paramCheckReadsTheShippedConfig() {
        // vUsersid is required for playerlogin; vOpenId and an unlisted name are not.
        assertTrue(ParamCheck.checkIsMust(context, "playerlogin", "vUsersid"));
        assertFalse(ParamCheck.checkIsMust(context, "PlayerLogin", "vOpenId"));
        assertFalse(ParamCheck.checkIsMust(context, "PlayerLogin", "unknown"));
    }

    /** Without its config asset every parameter reads as optional. */
    @Test
    public void paramCheckWithoutItsConfigAnswersFalse() throws Exception {
        Field instance = ParamCheck.class.getDeclaredField("paramCheck");
        instance.setAccessible(true);
        // The cached instance is cleared so the next call builds it from noConfig, and cleared
        // again afterwards so later calls rebuild from the real config.
        instance.set(null, null);
        Context noConfig = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                // System resources hold none of the app's assets, so the config can't be read.
                return Resources.getSystem();
            }
        };
        try {
            assertFalse(ParamCheck.checkIsMust(noConfig, "PlayerLogin", "vUsersid"));
        } finally {
            instance.set(null, null);
        }
    }

    /** The callers look these up by reflection with Integer.class. */
    @Test
    public void calbeDexApiReportsAsCustomEvents() throws Exception {
        for (String name : new String[] { "onActionReportEvent", "onSessionStartEvent", "onRegisterEvent" }) {
            // Each is called with 1102; ActionReport carries the value, while the other two report
            // it under the playerId parameter.
            CalbeDexAPI.class.getMethod(name, Integer.class).invoke(null, 1102);
        }
        record("\"eventId\":\"ActionReport\"", "\"eventParamValue\":\"1102\"");
        record("\"eventId\":\"SessionStart\"", "\"eventParam\":\"playerId\"");
        record("\"eventId\":\"Register\"", "\"eventParam\":\"playerId\"");
    }
}
