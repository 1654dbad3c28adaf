package standin;

import cn.jalvetix.common.util.ServerSetting;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in servers for this machine: the railway site and the maker's servers cannot be had here.
 * One HTTP server on 127.0.0.1 with a free port serves both, each original host under its own first
 * path segment, and the setting {@link ServerSetting#PROPERTY} points the app at it.
 */
public final class StandIns {

	private static HttpServer server;

	private StandIns() {
	}

	/** Starts the servers once and points the app at them; returns their base URL. */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			RailwaySite.register();
			MakerServer.register();
			SearchSite.register();
			AccountSite.register();
			OrderSite.register();
			LegacySite.register();
			MoreSite.register();
			PassengerSite.register();
			BannerSite.register();
			FinderSite.register();
			PaySite.register();
			BookingSite.register();
			TransitSite.register();
			GrabSite.register();
			RegisterSite.register();
			for (Map.Entry<String, Map<String, Exchange.Route>> host : Exchange.HOSTS.entrySet()) {
				Exchange.serve(server, host.getKey(), host.getValue());
			}
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(ServerSetting.PROPERTY, base);
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		System.clearProperty(ServerSetting.PROPERTY);
	}
}
