package standin;

import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's own servers (the *.example hosts) and the file host that serves the rule,
 * splash and question files, which cannot be reached here.
 */
public final class MakerServer {

	private MakerServer() {
	}

	static void register(HttpServer server) {
		Map<String, Exchange.Route> files = new HashMap<String, Exchange.Route>();
		Exchange.serve(server, "dl.dropboxusercontent.com", files);
	}
}
