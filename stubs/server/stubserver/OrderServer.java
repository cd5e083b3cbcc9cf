// Stand-in for the order and payment server, under the SDK server's /s1/payments/ (the order hosts are set
// there too). payments/create (form fields, signed in: AccountServer's OAuth header, else 401) makes an
// order of that player with its own id and the price it carries; order_update (the client's report that the
// order's charge went through) marks an order paid; order_query answers, among the orders it names, those
// that are paid (else 404). Update and query bodies come RSA-encrypted under the app's public key (assets
// ids_publickey and RSA_config.txt); this server holds the private half, with which it also encrypts the
// product catalogues that the client caches (catalogue).
// payments/sms_report keeps an SMS payment that the client reports (payType, amount).
// A WeChat order (wx_version) is answered as itself with its prepay id; get_payment_status carries only a sign
// under another key, so it answers for the order that the signed-in player created last: paid or unpaid.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

public class OrderServer implements HttpHandler
{
	private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMtZmX7FkOgjG8487pDlOqVQ0HtqkxVkfEMssIFanWhdeD/fJYM6Z2lo8uFsyxJhbMgwW6jhn+Hlpa/pShOAeEBMx4RY0rI/4+UQOCNkFiUaw2F2v+GRTRaewDBqB0eywBFQujEljSkmyHX1sX8PM7VzMstIAGzj+Si5+x18DgePAgMBAAECgYEAhRx90fJZzNtOlE5mjArBvP2Nu3wkE9jXTtGuKL68U1j8IjNcRu6wStwcQVwKAlor709YcNBg7Gp7bw9zIhjynVk7WCrdmtBrNwWo7YTY4HqmH668Tm/JT3yUBzlfbrkxn3+HoUp5qY2/vUp9/yXahsP1pKHUk9IZoFYuKgA1YaECQQD0XozMPey3etGfQkmtRYbQPEQ0RLMas2n30sqZoan3PtYgfDokD0uEaGHAWh0r4NCFJR2UL1vw6bjA1oTcyAbjAkEA1QdCy99UbWDL7FFrKf6hd/WwByRKJrwNAHbvSzad2RnTFjrC7xg0njz5Afp/GufiPd7X1cywMMcxoJif42BwZQJBAIt77KIoNpYEZOKi06szpF/4BnZPQGxdPH9Ysow+2uVl2JNyVT1//Xr2mdVRmpURHfTh2qBa5//7aJmp2OyswEECQDrJ5C8rFLuSqPQwi+hs8taOIOP3qdcCsnvcVrFlAy60p8JMuRsOjQbWQMnA/W7Ja3AznVDNShpL/nAZbpZrONkCQHS7fpTh7AsWqVbzaoWjJyIqijos5O6wgCPkIumY8ls/CcYTKZcz0YSTLDMtCSjD4GiImiHmZCN/DVumSGp5S38=";
	/** RSA blocks of the 1024-bit key: 128 bytes a cipher block, at most 117 plain bytes a block. */
	private static final int BLOCK = 128;

	private static final AtomicLong next = new AtomicLong(System.currentTimeMillis());
	/** Order id to the price that its payments/create carried, and to its player. */
	private static final Map<String, String> prices = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> players = new ConcurrentHashMap<String, String>();
	public static final Set<String> paid = ConcurrentHashMap.newKeySet();
	/** The SMS payments reported (payments/sms_report), in the order they came. */
	public static final List<Map<String, String>> smsReports = new CopyOnWriteArrayList<Map<String, String>>();
	/** Player to the order it created last. */
	private static final Map<String, String> last = new ConcurrentHashMap<String, String>();

	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		byte[] body = StubServer.body(exchange);
		try
		{
			if (path.endsWith("/payments/create")) create(exchange, new String(body, "UTF-8"));
			else if (path.endsWith("/order/order_update")) update(exchange, new JSONObject(decrypt(body)).getString("orderId"));
			else if (path.endsWith("/get_payment_status")) status(exchange, AccountServer.params(new String(body, "UTF-8")));
			else if (path.endsWith("/order/order_query")) query(exchange, new JSONObject(decrypt(body)).getJSONArray("orderId"));
			else if (path.endsWith("/payments/sms_report")) report(exchange, AccountServer.params(new String(body, "UTF-8")));
			else answer(exchange, 404, "no such path", new JSONArray());
		}
		catch (Exception e)
		{
			answer(exchange, 400, e.toString(), new JSONArray());
		}
	}

	private static void create(HttpExchange exchange, String form) throws Exception
	{
		String player = AccountServer.player(exchange);
		if (player == null)
		{
			AccountServer.error(exchange, 401, "invalid token");
			return;
		}
		JSONObject order = new JSONObject(AccountServer.params(form));
		if (!order.has("price") || !order.has("paymethod"))
		{
			AccountServer.error(exchange, 400, "price and paymethod needed");
			return;
		}
		String id = String.valueOf(next.incrementAndGet());
		prices.put(id, order.getString("price"));
		players.put(id, player);
		last.put(player, id);
		order.put("id", id);
		JSONObject answer = order.has("wx_version") ? order.put("prepayid", "wx" + id).put("created", System.currentTimeMillis()) : new JSONObject().put("result", order);
		StubServer.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
	}

	private static void status(HttpExchange exchange, Map<String, String> form) throws Exception
	{
		String player = AccountServer.player(exchange);
		if (player == null || !form.containsKey("sign"))
		{
			AccountServer.error(exchange, 401, "signed-in sign needed");
			return;
		}
		boolean isPaid = last.containsKey(player) && paid.contains(last.get(player));
		StubServer.reply(exchange, 200, "application/json", new JSONObject().put("result", isPaid ? "success" : "unpaid").toString().getBytes("UTF-8"));
	}

	/** An SMS payment that the client reports (payType, amount): kept, and answered back. */
	private static void report(HttpExchange exchange, Map<String, String> report) throws Exception
	{
		if (!report.containsKey("payType") || !report.containsKey("amount")) AccountServer.error(exchange, 400, "payType and amount needed");
		else
		{
			smsReports.add(report);
			StubServer.reply(exchange, 200, "application/json", new JSONObject().put("result", new JSONObject(report)).toString().getBytes("UTF-8"));
		}
	}

	private static void update(HttpExchange exchange, String orderId) throws Exception
	{
		if (!prices.containsKey(orderId))
		{
			answer(exchange, 404, "no such order", new JSONArray());
			return;
		}
		paid.add(orderId);
		answer(exchange, 200, "updated", new JSONArray().put(record(orderId)));
	}

	private static void query(HttpExchange exchange, JSONArray orderIds) throws Exception
	{
		JSONArray result = new JSONArray();
		for (int i = 0; i < orderIds.length(); i++)
			if (paid.contains(orderIds.getString(i))) result.put(record(orderIds.getString(i)));
		if (result.length() == 0) answer(exchange, 404, "no paid order", result);
		else answer(exchange, 200, "ok", result);
	}

	private static JSONObject record(String orderId) throws Exception
	{
		return new JSONObject().put("orderId", orderId).put("openid", players.get(orderId)).put("amount", Double.parseDouble(prices.get(orderId)))
				.put("actualAmount", Double.parseDouble(prices.get(orderId))).put("success", 1);
	}

	private static void answer(HttpExchange exchange, int code, String msg, JSONArray result) throws IOException
	{
		try
		{
			StubServer.reply(exchange, code, "application/json", new JSONObject().put("code", String.valueOf(code == 200 ? 0 : code))
					.put("msg", msg).put("result", result).toString().getBytes("UTF-8"));
		}
		catch (org.json.JSONException e)
		{
			throw new IOException(e);
		}
	}

	private static Cipher cipher(int mode) throws Exception
	{
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher;
	}

	/** A request body: base64 of RSA blocks under the public key. */
	private static String decrypt(byte[] body) throws Exception
	{
		byte[] data = Base64.getMimeDecoder().decode(body);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += BLOCK)
			out.write(cipher.doFinal(data, i, Math.min(BLOCK, data.length - i)));
		return out.toString("UTF-8");
	}

	/** The catalogue as the client reads it: the URL-encoded JSON in blocks under the private key, a JSON array of base64. */
	public static String catalogue(String json) throws Exception
	{
		byte[] data = URLEncoder.encode(json, "UTF-8").getBytes("UTF-8");
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
		JSONArray blocks = new JSONArray();
		for (int i = 0; i < data.length; i += BLOCK - 11)
			blocks.put(Base64.getEncoder().encodeToString(cipher.doFinal(data, i, Math.min(BLOCK - 11, data.length - i))));
		return blocks.toString();
	}
}
