/*
 * Runs the user plug-in, as PluginManager builds it, against the stub account server. It checks
 * logins, registration, phone codes, real-name checks and logout by the results its callback gets
 * and the tracking records the server receives. Results queues each callback result, and next()
 * idles the main looper between polls so that work posted to the main thread runs. setUp clears
 * the plug-in's static instance and resets PluginManager, so each test gets a new plug-in. Tests
 * sign in first before calls that need a user.
 */
package com.dorribex.android.noui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.ixlavik.single.pack.entity.UserInfo;
import com.s1.data.json.ResultExtras;
import com.s1.lib.internal.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.ResultCode;
import com.s1.lib.plugin.PluginResultCallback;
import com.talvetro.cats.LdLogin;
import com.zaldelix.cats.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import adanalysis.AdAnalysisPlugin;
import stubserver.AccountServer;
import stubserver.StubServer;

/** The "user" plug-in that PluginManager creates, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginPluginTest
{
	private UserLoginPlugin plugin;
	private final Results results = new Results();

	/** The results handed to the plug-in's callback; next waits for one, running the main thread's tasks. */
	static class Results implements PluginResultCallback
	{
		final LinkedBlockingQueue<PluginResult> queue = new LinkedBlockingQueue<PluginResult>();

		public void onHandlePluginResult(PluginResult result)
		{
			queue.add(result);
		}

		PluginResult next() throws InterruptedException
		{
			// 400 polls of 25 ms, about ten seconds, with the main looper idled before each.
			for (int i = 0; i < 400; i++)
			{
				shadowOf(Looper.getMainLooper()).idle();
				PluginResult result = queue.poll(25, TimeUnit.MILLISECONDS);
				if (result != null) return result;
			}
			throw new AssertionError("no result");
		}

		/** The next result, which must be OK; its user id when it is a login's. */
		String ok() throws InterruptedException
		{
			PluginResult result = next();
			assertEquals(result.getMessage(), ResultCode.OK, result.getCode());
			// Login results carry ResultExtras with a userID; any other result gives its message,
			// such as the body of a server call.
			return result.getData() instanceof ResultExtras ? ((ResultExtras) result.getData()).get("userID").asString() : result.getMessage();
		}
	}

	@Before
	public void setUp() throws Exception
	{
		StubServer.start();
		Field instance = UserLoginPlugin.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes PluginManager's user plug-in a new one rather than
		// the previous test's.
		instance.set(null, null);
		PluginManager.reset();
		plugin = (UserLoginPlugin) PluginManager.getInstance(RuntimeEnvironment.getApplication()).getPlugin("user");
	}

	private static HashMap<String, Object> params(Object... pairs)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Arguments alternate key then value, so there must be an even number of them.
		for (int i = 0; i < pairs.length; i += 2) params.put((String) pairs[i], pairs[i + 1]);
		return params;
	}

	/** Waits for the tracking record that holds every part. */
	private static void tracked(String... parts) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			synchronized (StubServer.requests)
			{
				next:
				for (String request : StubServer.requests)
				{
					// A request that is not a record POST, or lacks any fragment, moves the search
					// to the next request.
					for (String part : parts) if (!request.startsWith("POST /calbedex/record ") || !request.contains(part)) continue next;
					return;
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("not tracked: " + String.join(", ", parts));
	}

	@After
	public void end() throws Exception
	{
		SdkState.end();
	}

	@Test
	public void gameLoginGetsUserInfoQueriesAnswerAndGuestTokenIsReused() throws Exception
	{
		// get() alone creates the activity without starting it; the login only needs it as a
		// context.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		LdLogin login = new LdLogin();
		login.initLogin(activity);
		// userInfo is filled in asynchronously, so it is polled for up to about ten seconds.
		for (int i = 0; i < 400 && login.userInfo == null; i++) Thread.sleep(25);
		UserInfo user = login.userInfo;
		assertEquals("cats", user.gameId);
		assertEquals("player" + user.userId, user.userName);
		assertEquals(UserLoginPlugin.LOGIN_TYPE_GUEST, user.loginStatus);
		assertEquals(user.openId, plugin.getExtendValue("OPEN_ID"));
		assertEquals(user.userId, plugin.getExtendValue("PID"));
		assertEquals(user.userId, plugin.getExtendValue("LAST_LOGIN_USER_ID"));
		assertEquals("cats", plugin.getExtendValue("GID"));
		// The game uid is the game id, an underscore and the user id, e.g. cats_ followed by the
		// player's id.
		assertEquals("cats_" + user.userId, plugin.getExtendValue("GAME_UID"));
		tracked("\"method\":\"PlayerLogin\"", "\"vUsersid\":\"" + user.userId + "\"", "\"uid\":\"cats_" + user.userId + "\"");
		// The login also started the ad-analysis plug-in.
		assertFalse(AdAnalysisPlugin.starts.isEmpty());
		// The guest's token is kept: the next guest login is the same player, with no new token.
		StubServer.requests.clear();
		plugin.guestLogin(results);
		assertEquals(user.userId, results.ok());
		// With the log cleared first, no oauth/token request shows that the kept token was used.
		assertFalse(String.valueOf(StubServer.requests).contains("oauth/token"));
	}

	@Test
	public void registerPasswordAndSavedAccountLogins() throws Exception
	{
		plugin.guestLogin(results);
		String guest = results.ok();
		// A type 1 registration replaces the guest: it is tracked as the new player's registration
		// and as the guest's logout.
		plugin.post("register", params("username", "kit", "password", "pw", "type", "1"), results);
		String kit = results.ok();
		assertNotEquals(guest, kit);
		tracked("\"method\":\"PlayerRegister\"", "\"vUsersid\":\"" + kit + "\"");
		tracked("\"method\":\"PlayerLogout\"", "\"vUsersid\":\"" + guest + "\"");
		// A second registration, kat, is tracked as a login of kat.
		plugin.post("register", params("username", "kat", "password", "pw", "type", "1"), results);
		tracked("\"method\":\"PlayerLogin\"", "\"vUsersid\":\"" + results.ok() + "\"");
		// Type 2 is a password login; a wrong password gives ERROR.
		plugin.post("login", params("type", 2, "username", "kit", "password", "wrong"), results);
		assertEquals(ResultCode.ERROR, results.next().getCode());
		StubServer.requests.clear();
		plugin.post("login", params("type", 2, "username", "kit", "password", "pw"), results);
		assertEquals(kit, results.ok());
		// Kit's login record carries kit's open id, not that of kat, registered since.
		tracked("\"method\":\"PlayerLogin\"", "\"vUsersid\":\"" + kit + "\"", "\"vOpenId\":\"" + AccountServer.openId(kit) + "\"");
		assertTrue(plugin.getAccountList().contains("kit"));
		// Type 3 logs in a saved account by name alone, kit being in the account list.
		plugin.post("login", params("type", 3, "username", "kit"), results);
		assertEquals(kit, results.ok());
		// Offline, a registration fails instead of leaving the caller waiting.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		plugin.post("register", params("username", "kot", "password", "pw", "type", "1"), results);
		assertEquals(ResultCode.ERROR, results.next().getCode());
	}

	@Test
	public void smsCodePhoneRegisterPhoneLoginAndPhoneBinding() throws Exception
	{
		plugin.post("getCode", params("phone", "13800000001", "type", "register"), results);
		results.ok();
		// Type 3 registers by phone, using the code the server kept for that number.
		plugin.post("register", params("username", "13800000001", "verify_code", AccountServer.codes.get("13800000001"), "password", "pw", "type", "3"), results);
		String player = results.ok();
		tracked("\"method\":\"PlayerRegister\"", "\"vUsersid\":\"" + player + "\"");
		plugin.post("getCode", params("phone", "13800000001", "type", "login"), results);
		results.ok();
		// Phone login takes a fresh login code and returns the same player, whose phone the
		// plug-in then keeps.
		plugin.post("loginbyphone", params("phone", "13800000001", "code", AccountServer.codes.get("13800000001")), results);
		assertEquals(player, results.ok());
		assertEquals("13800000001", plugin.getExtendValue("PLAYER_PHONE_NUMBER"));
		plugin.post("getCode", params("phone", "13900000002", "type", "bindPhone"), results);
		results.ok();
		// Binding takes the number under mobile and stores it on the server's account for the
		// player.
		plugin.post("bindphone", params("mobile", "13900000002", "code", AccountServer.codes.get("13900000002")), results);
		results.ok();
		assertEquals("13900000002", AccountServer.accounts.get(player).get("phone"));
	}

	@Test
	public void realNameAuthProfileAndServerCall() throws Exception
	{
		plugin.guestLogin(results);
		results.ok();
		plugin.post("realnameauth", params("realname", "Kit", "id_card", "12345"), results);
		// The first id card value is refused with ERROR; the second is accepted.
		assertEquals(ResultCode.ERROR, results.next().getCode());
		plugin.post("realnameauth", params("realname", "Kit", "id_card", "11010519491231002X"), results);
		results.ok();
		plugin.post("binduserinfo", params("bind_type", "qq"), results);
		results.ok();
		// A direct GET returns the server's body as the message, which shows both the auth and the
		// binding.
		plugin.get("account/verify_credentials", params(), results);
		String account = results.ok();
		assertTrue(account, account.contains("\"is_auth\":\"1\"") && account.contains("\"bind_type\":\"qq\""));
	}

	@Test
	public void backgroundAndChannelLogins() throws Exception
	{
		plugin.post("login", params("type", 1), results);
		String background = results.ok();
		// A background login after a success watches the network again.
		plugin.backgroundLogin(null);
		// Exactly one NetworkChangeReceiver is registered after the background login, not one per
		// login.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(r -> r.getBroadcastReceiver() instanceof NetworkChangeReceiver).count());
		// Though null was passed, the background login's answer arrives on results, and it is the
		// same user.
		assertEquals(background, results.ok());
		// Type 5 signs in through the given channel login URL and channel uid as a new user;
		// channelLogin with the same uid returns that user.
		plugin.post("login", params("type", 5, "loginUrl", StubServer.BASE + "/s1/channel/login", "channel_uid", "c7"), results);
		String channel = results.ok();
		assertNotEquals(background, channel);
		plugin.channelLogin(params("loginUrl", StubServer.BASE + "/s1/channel/login", "channel_uid", "c7"), results);
		assertEquals(channel, results.ok());
		// After a day of failures, the next background login waits the full hour, not none.
		Field count = UserLoginPlugin.class.getDeclaredField("retryCount");
		count.setAccessible(true);
		// retryCount is private; with it at 27, one more retry schedules the next try 3600 seconds
		// after now on the main looper.
		count.set(plugin, 27);
		plugin.retryBgLogin();
		assertEquals(SystemClock.uptimeMillis() + 3600 * 1000, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
	}

	@Test
	public void uidLookupCaptchaLogoutAndTokenLogin() throws Exception
	{
		plugin.guestLogin(results);
		String player = results.ok();
		String token = plugin.userHelper.getToken(), secret = plugin.userHelper.getTokenSecret();
		// A real player's id answers with its cats_ player id; an unknown id gives ERROR.
		plugin.checkGameUid(player, results);
		assertTrue(results.ok().contains("\"player_id\":\"cats_" + player + "\""));
		plugin.checkGameUid("42", results);
		assertEquals(ResultCode.ERROR, results.next().getCode());
		plugin.getVerifyCode(results);
		// The captcha's verifyid is the device's nudid from SdkConfig.
		assertTrue(results.ok().contains("\"verifyid\":\"" + SdkConfig.getInstance().getNudid() + "\""));
		// The saved token and secret sign the same player in again while it is still logged in.
		plugin.requestUserInfo(token, secret, results);
		assertEquals(player, results.ok());
		plugin.ledouNoUiAccountLogout(results);
		results.ok();
		// Logout empties the stored access token and forgets the last user.
		assertEquals("", SdkConfig.getInstance().get("access_token"));
		assertEquals(null, plugin.getExtendValue("LAST_LOGIN_USER_ID"));
		// The guest's token went with it: the next guest login is a new guest.
		plugin.guestLogin(results);
		assertNotEquals(player, results.ok());
		// The token that logged out signs its player in no more: a new token is fetched instead.
		plugin.requestUserInfo(token, secret, results);
		assertNotEquals(player, results.ok());
	}
}
