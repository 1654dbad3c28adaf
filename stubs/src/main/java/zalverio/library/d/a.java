// Stand-in for the zalverio ad SDK (not available here): the SDK's debug log.
package zalverio.library.d;

import android.util.Log;

public class a {

	public static void a(String message) {
		Log.d("zalverio", message);
	}
}
