/*
 * Adds a service Context setter and check, download and replace calls for a core jar.
 */
package cn.jalvetix.trainfinder.icontroller.train;

import android.content.Context;

public interface IInitControl extends IControl {

	public void setServiceContext(Context context);

	public void downLoadNewJar();
	public boolean isNeedDownLoadNewJar();
	public void replaceCoreByTempJar();
}
