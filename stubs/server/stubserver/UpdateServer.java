// Stand-in for the update server: answers /update/<name> with the file <name> from the folder dir
// (the config, config.json, and the APK and resource zips it names), or 404 when there is none.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UpdateServer implements HttpHandler
{
	public static File dir = new File("target/update-server");

	public void handle(HttpExchange exchange) throws IOException
	{
		StubServer.body(exchange);
		File file = new File(dir, exchange.getRequestURI().getPath().substring("/update/".length()));
		if (file.isFile()) StubServer.reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		else StubServer.reply(exchange, 404, "text/plain", new byte[0]);
	}
}
