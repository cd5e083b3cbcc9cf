// Stand-in for the SDK's account server (ServerConfig.baseUrl, the setting server_base_url = BASE/s1/).
// Tokens: POST /s1/oauth/token issues a token and its secret; the other paths take the OAuth header that
// the SDK signs with them (AuthHelper) and answer 401 when it does not verify. Errors are {"err_code","err_detail"}.
// Accounts: register, channel login, SMS codes, captcha and logout need no token; the player's
// account, open id, game uid, privacy, grade, payment group, real-name auth, phone binding and profile do,
// and so does accountBind, which binds a social account (platform and open_id) that no player has yet.
// Refused: a register without a name, a channel login without channel_uid, a verifycode that is not
// the captcha code issued to the request's nudid, and a game uid (getPlayerId) that has no account.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer implements HttpHandler
{
	/** The secret of each token issued, and the player it signs in. */
	static final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
	static final Map<String, String> players = new ConcurrentHashMap<String, String>();
	/** How many of the next requests fail with 503 (a test sets it to see retries). */
	public static volatile int failures;

	public void handle(HttpExchange exchange) throws IOException
	{
		String body = new String(StubServer.body(exchange), "UTF-8");
		String path = exchange.getRequestURI().getPath().substring("/s1/".length());
		Map<String, String> params = params("GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery() : body);
		if (failures > 0)
		{
			failures--;
			error(exchange, 503, "busy");
			return;
		}
		if (params.containsKey("verifycode") && !code(params.get("nudid"), params.get("verifycode")))
		{
			error(exchange, 403, "wrong captcha");
			return;
		}
		if (path.equals("oauth/token"))
		{
			token(exchange, params);
			return;
		}
		if (unsigned(exchange, path, params)) return;
		String player = player(exchange);
		if (player == null) error(exchange, 401, "invalid token");
		else if (!signed(exchange, path, params, player)) error(exchange, 404, "no such path: " + path);
	}

	/** The accounts by player id (nickname, phone, password, bind_type, is_auth, channel_uid). */
	public static final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<String, Map<String, String>>();
	/** The codes sent, by phone number (SMS) or captcha id (getpic): what the player reads. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	/** The paths that a player not signed in calls; false for any other. */
	private boolean unsigned(HttpExchange exchange, String path, Map<String, String> params) throws IOException
	{
		String player;
		if (path.equals("account/register"))
		{
			boolean phone = "3".equals(params.get("type"));
			String name = params.get(phone ? "mobile" : "nickname");
			if (name == null || name.isEmpty() || find(name, "nickname", "phone") != null) error(exchange, 409, "no name, or name taken");
			else if (phone && !code(name, params.get("verify_code"))) error(exchange, 403, "wrong code");
			else json(exchange, issue(newPlayer(phone ? "phone" : "nickname", name, "password", params.get("password")), true));
		}
		else if (path.equals("channel/login"))
		{
			player = find(params.get("channel_uid"), "channel_uid");
			if (params.getOrDefault("channel_uid", "").isEmpty()) error(exchange, 400, "no channel_uid");
			else json(exchange, issue(player != null ? player : newPlayer("channel_uid", params.get("channel_uid")), true));
		}
		else if (path.equals("accounts/getCode") || path.equals("getpic"))
		{
			String key = path.equals("getpic") ? params.get("verifyid") : params.get("phone"), code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(key, code);
			json(exchange, path.equals("getpic") ? "{\"verifyid\":\"" + key + "\",\"image\":\"" + image(code) + "\"}" : "{\"result\":{\"phone\":\"" + key + "\"}}");
		}
		else if (path.equals("oauth/unauthenticate"))
		{
			if (!players.values().removeIf(v -> v.equals(params.get("playerId")))) error(exchange, 404, "not signed in");
			else json(exchange, "{\"result\":{\"player_id\":\"" + params.get("playerId") + "\"}}");
			secrets.keySet().retainAll(players.keySet());
		}
		else return false;
		return true;
	}

	/** The paths of the signed-in player; false for any other. */
	private boolean signed(HttpExchange exchange, String path, Map<String, String> params, String player) throws IOException
	{
		Map<String, String> account = accounts.get(player);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher game = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"").matcher(auth);
		game.find();
		Map<String, Object> reply = new HashMap<String, Object>(account);
		String social = params.get("platform") + ":" + params.get("open_id");
		if (path.equals("account/verify_credentials"))
		{
			reply.put("id", player);
			reply.put("has_password", account.containsKey("password") ? "1" : "0");
			reply.remove("password");
			json(exchange, new Gson().toJson(Map.of("player", reply, "game", Map.of("id", game.group(1)))));
		}
		else if (path.equals("account/get_openid") && player.equals(params.get("player_id"))) json(exchange, "{\"openid\":\"" + openId(player) + "\",\"sessionid\":\"" + UUID.randomUUID() + "\"}");
		else if (path.equals("account/getPlayerId") && accounts.containsKey(params.get("uid"))) json(exchange, "{\"result\":{\"player_id\":\"" + params.get("game_id") + "_" + params.get("uid") + "\"}}");
		else if (path.equals("accounts/getPrivacy")) json(exchange, "{\"has_password\":\"" + (account.containsKey("password") ? 1 : 0) + "\"}");
		else if (path.equals("game/v2/get_player_grade")) json(exchange, "{\"gradeId\":" + Collections.frequency(players.values(), player) + "}");
		else if (path.equals("get_player_payment_group")) json(exchange, "{\"group\":\"" + (account.containsKey("phone") ? "phone" : "guest") + "\"}");
		else if (path.equals("account/real_name_auth") && String.valueOf(params.get("id_card")).matches("\\d{17}[\\dX]")) update(exchange, account, "is_auth", "1");
		else if (path.equals("account/binding") && code(params.get("mobile"), params.get("code"))) update(exchange, account, "phone", params.get("mobile"));
		else if (path.equals("account/update_profile") && params.get("bind_type") != null) update(exchange, account, "bind_type", params.get("bind_type"));
		else if (path.equals("accounts/accountBind") && !"null".equals(String.valueOf(params.get("open_id"))) && find(social, "social") == null) update(exchange, account, "social", social);
		else if (path.startsWith("account/") || path.startsWith("accounts/")) error(exchange, 400, "refused: " + path);
		else return false;
		return true;
	}

	private static void update(HttpExchange exchange, Map<String, String> account, String field, String value) throws IOException
	{
		account.put(field, value);
		json(exchange, "{\"result\":{\"" + field + "\":\"" + value + "\"}}");
	}

	/** A new player with these fields (name, value, ...); its id is the next number. */
	static synchronized String newPlayer(String... fields)
	{
		String id = String.valueOf(100000 + accounts.size());
		Map<String, String> account = new ConcurrentHashMap<String, String>();
		account.put("nickname", "player" + id);
		for (int i = 0; i < fields.length; i += 2) if (fields[i + 1] != null) account.put(fields[i], fields[i + 1]);
		accounts.put(id, account);
		return id;
	}

	/** The player one of whose fields has that value, or null. */
	static String find(String value, String... fields)
	{
		for (Map.Entry<String, Map<String, String>> account : accounts.entrySet())
		{
			for (String field : fields) if (value != null && value.equals(account.getValue().get(field))) return account.getKey();
		}
		return null;
	}

	/** Whether the code was the one sent to that key; a code serves once. */
	static boolean code(String key, String code)
	{
		return key != null && code != null && code.equals(codes.remove(key));
	}

	public static String openId(String player)
	{
		return Integer.toHexString(("openid:" + player).hashCode());
	}

	/** A new token of the player, as {"token","secret"} or as {"result":{"token_key","token_secret"}}. */
	static String issue(String player, boolean result)
	{
		String token = UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString().replace("-", "");
		secrets.put(token, secret);
		players.put(token, player);
		return result ? "{\"result\":{\"token_key\":\"" + token + "\",\"token_secret\":\"" + secret + "\"}}" : "{\"token\":\"" + token + "\",\"secret\":\"" + secret + "\"}";
	}

	/** The captcha: the code drawn on a PNG, base64. */
	private static String image(String code) throws IOException
	{
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().drawString(code, 10, 15);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	/**
	 * Type 4: a new guest player on a new token; 0: by login_name (nickname or phone) and login_password;
	 * 15: by another token of the player (access_token) with its open_id; 16: by phone and the code sent to it.
	 */
	private void token(HttpExchange exchange, Map<String, String> params) throws IOException
	{
		String type = String.valueOf(params.get("type")), player = null, phone = params.get("phone");
		if (type.equals("4")) player = newPlayer();
		else if (type.equals("0")) player = find(params.get("login_name"), "nickname", "phone");
		else if (type.equals("15")) player = players.get(String.valueOf(params.get("access_token")));
		else if (type.equals("16") && code(phone, params.get("code"))) player = find(phone, "phone") != null ? find(phone, "phone") : newPlayer("phone", phone);
		if (!type.matches("0|4|15|16")) error(exchange, 400, "unsupported token type " + type);
		else if (player == null || type.equals("0") && !String.valueOf(params.get("login_password")).equals(accounts.get(player).get("password"))
				|| type.equals("15") && !openId(player).equals(params.get("open_id"))) error(exchange, 401, "unmatched login");
		else json(exchange, issue(player, false));
	}

	/** The player of the request's OAuth header, or null when its token is unknown or its signature wrong. */
	static String player(HttpExchange exchange) throws IOException
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null) return null;
		Map<String, String> oauth = new HashMap<String, String>();
		Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (matcher.find()) oauth.put(matcher.group(1), matcher.group(2));
		String secret = secrets.get(URLDecoder.decode(String.valueOf(oauth.get("oauth_token")), "UTF-8"));
		if (secret == null) return null;
		String params = "oauth_consumer_key=" + oauth.get("oauth_consumer_key") + "&oauth_nonce=" + oauth.get("oauth_nonce")
				+ "&oauth_signature_method=HMAC-SHA1&oauth_timestamp=" + oauth.get("oauth_timestamp") + "&oauth_token=" + oauth.get("oauth_token") + "&oauth_version=1.0";
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
		String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(params);
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(("&" + encode(secret)).getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
			if (!signature.equals(URLDecoder.decode(String.valueOf(oauth.get("oauth_signature")), "UTF-8"))) return null;
		}
		catch (Exception e)
		{
			throw new IOException(e);
		}
		return players.get(URLDecoder.decode(oauth.get("oauth_token"), "UTF-8"));
	}

	static Map<String, String> params(String text) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty()) return params;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String encode(String text) throws IOException
	{
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	static void json(HttpExchange exchange, String json) throws IOException
	{
		StubServer.reply(exchange, 200, "application/json", json.getBytes("UTF-8"));
	}

	static void error(HttpExchange exchange, int code, String detail) throws IOException
	{
		StubServer.reply(exchange, code, "application/json", ("{\"err_code\":" + code + ",\"err_detail\":\"" + detail + "\"}").getBytes("UTF-8"));
	}
}
