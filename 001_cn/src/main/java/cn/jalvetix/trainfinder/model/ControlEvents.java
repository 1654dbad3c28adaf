package cn.jalvetix.trainfinder.model;

/**
 * Request callbacks of the presenters. They are NetworkManager's listener types, so a presenter
 * can be handed straight to the services.
 */
public class ControlEvents {

	/**
	 * Gets the parsed result on the main thread.
	 */
	public interface RequestListener extends NetworkManager.OnHttpDownloadListener {
	}

	/**
	 * Parses the reply body on the worker thread.
	 */
	public interface ActivityListener extends NetworkManager.OnDataParseListener {
	}

	/**
	 * Called on logout: drops the session cookies so the next request starts a new session.
	 */
	public static void reset() {
		NetworkManager.clearCookies();
	}
}
