// Stand-in for the news server, which can't be had: serves over HTTP, on loopback port 80 at /news,
// the news line it is given.
package example.news;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class NewsServer
{
	private final HttpServer mServer;

	public NewsServer(String newsLine) throws IOException
	{
		final byte[] body = (newsLine + "\n").getBytes(StandardCharsets.UTF_8);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		mServer.createContext("/news", exchange ->
		{
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(body);
			}
		});
		mServer.start();
	}

	public void stop()
	{
		mServer.stop(0);
	}
}
