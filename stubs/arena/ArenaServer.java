// Plain stand-in for the game's arena server: keeps each player's uploaded deck and answers with
// the deck of another player whose level is nearest. Start: java stubs/arena/ArenaServer.java [port]
package arena;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class ArenaServer {
	/** player id (else name) -> request body: level, name, then one card a line */
	private final Map<String, String> mDecks = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	public static HttpServer start(int port) throws Exception {
		final ArenaServer decks = new ArenaServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/arena", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					byte[] reply = decks.match(ex.getRequestHeaders().getFirst("Player-Id"), read(ex.getRequestBody())).getBytes("UTF-8");
					ex.sendResponseHeaders(200, reply.length);
					OutputStream out = ex.getResponseBody();
					out.write(reply);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return server;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n = in.read(b); n > 0; n = in.read(b))
			buf.write(b, 0, n);
		return buf.toString("UTF-8");
	}

	/** Stores the sender's deck and returns "OK\n" + the nearest other deck, or "NONE". */
	synchronized String match(String id, String body) {
		String[] lines = body.split("\n", 3);
		if (id == null)
			id = lines[1];
		int level = Integer.parseInt(lines[0].trim());
		String best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Map.Entry<String, String> e : mDecks.entrySet()) {
			if (e.getKey().equals(id))
				continue;
			int diff = Math.abs(Integer.parseInt(e.getValue().split("\n", 2)[0].trim()) - level);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = e.getValue();
			}
		}
		mDecks.put(id, body);
		return best == null ? "NONE\n" : "OK\n" + best;
	}
}
