// Stand-in for Garlador's API server under /garlador/: checks each request's Hawk signature with the
// key of the app's setting garlador_api_key, challenges a stale timestamp with the server's time,
// and answers /events, /shares, /gifs and /issues from what the request carries. The user's
// referral code is the start of the identity the request is signed with.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GarladorApi implements HttpHandler
{
	static final Map<String, String> keys = Map.of("cats", "c4ts-h4wk-k3y");
	private static final Pattern HAWK = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Map<String, JsonObject> shares = new ConcurrentHashMap<>();

	/** When not 0, every request gets this status, as from a server that is down. */
	public static volatile int failWith;
	/** How far the server's clock is ahead of the device's, in seconds. */
	public static volatile long clockAhead;

	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] body = StubServer.body(exchange);
		Map<String, String> hawk = new HashMap<>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = HAWK.matcher(authorization == null ? "" : authorization);
		while (m.find()) hawk.put(m.group(1), m.group(2));
		long now = System.currentTimeMillis() / 1000 + clockAhead;
		if (failWith != 0) reply(exchange, failWith, "{}");
		else if (!keys.containsKey(hawk.get("id")) || !mac(exchange, hawk, body).equals(hawk.get("mac"))) reply(exchange, 401, "{}");
		else if (Math.abs(now - Long.parseLong(hawk.get("ts"))) > 60)
		{
			exchange.getResponseHeaders().set("WWW-Authenticate", "Hawk ts=\"" + now + "\", error=\"Stale timestamp\"");
			reply(exchange, 401, "{}");
		}
		else reply(exchange, 200, answer(exchange, hawk.get("ext").substring(0, 8), hawk.get("id"), new String(body, StandardCharsets.UTF_8)));
	}

	private static String answer(HttpExchange exchange, String user, String client, String body)
	{
		String path = exchange.getRequestURI().getPath().substring("/garlador".length());
		JsonObject reply = new JsonObject();
		if (path.equals("/events"))
		{
			// A session started from a share link comes back as a notification.
			JsonArray notifications = new JsonArray();
			for (JsonElement event : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data"))
			{
				JsonObject data = event.getAsJsonObject().getAsJsonObject("eventData");
				if (!data.has("fromUrl") || !event.getAsJsonObject().get("event").getAsString().equals("session-started")) continue;
				JsonObject notification = new JsonObject();
				notification.addProperty("type", "RECEIVED_SHARE_OPENED");
				notification.addProperty("link", data.get("fromUrl").getAsString());
				// The opened share: the link's referral code is the sharer's user id, a dash and the share id.
				String code = data.get("fromUrl").getAsString().replaceAll(".*[?&]referralCode=([^&]*).*", "$1");
				notification.add("share", shares.get(code.substring(code.indexOf('-') + 1)));
				notifications.add(notification);
			}
			reply.add("notifications", notifications);
			reply.addProperty("referralCode", user);
			reply.addProperty("referral", "g/" + client);
		}
		else if (path.equals("/shares") && exchange.getRequestMethod().equals("POST"))
		{
			JsonObject share = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
			String shareId = share.getAsJsonObject("referralCode").get("shareId").getAsString();
			shares.put(shareId, share);
			JsonObject data = new JsonObject();
			data.addProperty("id", user + shareId);
			reply.add("data", data);
		}
		else if (path.equals("/shares"))
		{
			JsonArray data = new JsonArray();
			for (String id : exchange.getRequestURI().getQuery().substring("ids=".length()).split(","))
			{
				JsonObject share = shares.get(id.substring(id.indexOf('-') + 1));
				if (share != null) data.add(share);
			}
			reply.add("data", data);
			reply.add("notifications", new JsonArray());
		}
		return reply.toString();
	}

	/** The Hawk MAC of the request, with the payload hash checked against the body where one is given. */
	private static String mac(HttpExchange exchange, Map<String, String> hawk, byte[] body)
	{
		try
		{
			String hash = hawk.getOrDefault("hash", "");
			if (!hash.isEmpty())
			{
				String type = exchange.getRequestHeaders().getFirst("Content-Type").split(";")[0].trim();
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				digest.update(("hawk.1.payload\n" + type + "\n").getBytes(StandardCharsets.UTF_8));
				digest.update(body);
				if (!hash.equals(Base64.getEncoder().encodeToString(digest.digest("\n".getBytes(StandardCharsets.UTF_8))))) return "";
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			String query = exchange.getRequestURI().getRawQuery();
			String normalized = "hawk.1.header\n" + hawk.get("ts") + "\n" + hawk.get("nonce") + "\n" + exchange.getRequestMethod() + "\n"
					+ exchange.getRequestURI().getRawPath() + (query != null ? "?" + query : "") + "\n"
					+ host.replace(':', '\n') + "\n" + hash + "\n" + hawk.getOrDefault("ext", "") + "\n";
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(keys.get(hawk.get("id")).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int code, String json) throws IOException
	{
		StubServer.reply(exchange, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}
}
