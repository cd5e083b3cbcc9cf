// Stand-in for the project's servers (analytics, tracking, garlador's API, the update server and the
// rest): one loopback HTTP server that the app's start and the tests run. The settings that ship with
// the app point every base URL at BASE; each area answers under its own path from what the request carries.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer
{
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;

	/** What each request carried, "METHOD /path?query body", in the order they came (a test reads it while requests come). */
	public static final List<String> requests = new CopyOnWriteArrayList<String>();

	private static HttpServer server;

	public static synchronized void start() throws IOException
	{
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		// Each area's handler, under its own path:
		server.createContext("/syrira", new SyriraHandler());
		server.createContext("/update/", new UpdateServer());
		server.createContext("/garlador/", new GarladorApi());
		server.createContext("/calbedex", new CalbedexHandler());
		server.createContext("/s1/", new AccountServer());
		server.createContext("/s1/payments/", new OrderServer());
		server.createContext("/s1/sns/", new SnsServer());
		server.createContext("/s1/get_weixin_template", new SnsServer());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** Reads the request's body and logs the request. */
	static byte[] body(HttpExchange exchange) throws IOException
	{
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + out.toString("UTF-8"));
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
