package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in servers: one request, with its query and form parameters, its session
 * cookie and the answer. Routes map a path below a host to a handler.
 */
public final class Exchange {

	public interface Route {
		/** The answer's body; its type is guessed from its first character. */
		Object answer(Exchange ex) throws Exception;
	}

	public final String path;
	public final Map<String, String> params = new HashMap<String, String>();
	public final String body;
	public String session;
	private String newSession;

	private Exchange(HttpExchange http, String path) throws IOException {
		this.path = path;
		parse(http.getRequestURI().getRawQuery());
		body = new String(readAll(http.getRequestBody()), StandardCharsets.UTF_8);
		String type = http.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.contains("form-urlencoded")) {
			parse(body);
		}
		String cookie = http.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";\\s*")) {
				if (c.startsWith("SESSION=")) {
					session = c.substring(8);
				}
			}
		}
	}

	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	/** The session id, made and sent as a cookie when the client has none yet. */
	public String session() {
		if (session == null) {
			session = newSession = Long.toHexString(System.nanoTime());
		}
		return session;
	}

	private void parse(String query) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Every host's routes: path below the host to handler. */
	static final Map<String, Map<String, Route>> HOSTS = new HashMap<String, Map<String, Route>>();

	/** Adds a route: the answer to path below host. */
	static void route(String host, String path, Route route) {
		HOSTS.computeIfAbsent(host, h -> new HashMap<String, Route>()).put(path, route);
	}

	/** Serves the routes under /host/; an unknown path answers 404. */
	static void serve(HttpServer server, final String host, final Map<String, Route> routes) {
		server.createContext("/" + host + "/", new HttpHandler() {
			@Override
			public void handle(HttpExchange http) throws IOException {
				String path = http.getRequestURI().getPath().substring(host.length() + 2);
				Route route = routes.get(path);
				int status = 200;
				byte[] out;
				Exchange ex = new Exchange(http, path);
				try {
					Object answer = route == null ? null : route.answer(ex);
					if (answer == null) {
						status = 404;
						out = "not found".getBytes(StandardCharsets.UTF_8);
					} else {
						out = answer instanceof byte[] ? (byte[]) answer
								: answer.toString().getBytes(StandardCharsets.UTF_8);
					}
				} catch (Exception e) {
					status = 500;
					out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
				}
				String head = new String(out, 0, Math.min(out.length, 64), StandardCharsets.ISO_8859_1).toLowerCase();
				String text = head.isEmpty() ? "" : head.substring(0, 1);
				String type = head.contains("<html") || head.contains("<!doctype") ? "text/html; charset=utf-8"
						: text.equals("<") ? "text/xml; charset=utf-8"
						: text.equals("{") || text.equals("[") ? "application/json; charset=utf-8"
						: status == 200 && !Character.isLetterOrDigit(text.isEmpty() ? 'a' : text.charAt(0))
						? "application/octet-stream" : "text/plain; charset=utf-8";
				http.getResponseHeaders().add("Content-Type", type);
				if (ex.newSession != null) {
					http.getResponseHeaders().add("Set-Cookie", "SESSION=" + ex.newSession + "; Path=/");
				}
				http.sendResponseHeaders(status, out.length);
				OutputStream os = http.getResponseBody();
				os.write(out);
				os.close();
			}
		});
	}
}
