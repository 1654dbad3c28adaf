/*
 * Adds a send-to-server call to the service contract. Its own type codes, 0x101 to 0x103, sit well
 * apart from the IService codes.
 */
package cn.jalvetix.trainfinder.service;

import cn.jalvetix.trainfinder.model.NetworkManager;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

public interface IUploadService<E> extends IService<E> {
	public static final int USER = 0x101;
	public static final int ORDER = 0x102;
	public static final int COMMENT = 0x103;
	public int sendData2Server(TFHttpParams param, NetworkManager.OnHttpDownloadListener httpListener);
}
