// Stand-in for the zalverio ad SDK (not available here): the SDK's download task, as its download
// and package-install receivers see it. The SDK that creates the tasks is not here.
package zalverio.library.download.b;

public abstract class a {

	/**
	 * Handles a finished download; true when the download id is this task's.
	 */
	public abstract boolean a(long downloadId);

	/**
	 * Handles an installed package.
	 */
	public abstract void a(String packageName);

	/**
	 * True when the task is done and takes no more broadcasts.
	 */
	public abstract boolean b();
}
