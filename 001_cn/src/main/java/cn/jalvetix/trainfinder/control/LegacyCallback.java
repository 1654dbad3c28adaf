/*
 * Deprecated callback contract: keyed query results plus loading-started and loading-finished
 * notifications.
 */
package cn.jalvetix.trainfinder.control;

@Deprecated
public interface LegacyCallback extends BasePresenter {
	public void onQueryResult(String directId, String extra, String key, String result, String oldKey);
	
	public void onLoading();

	public void onLoaded();
}
