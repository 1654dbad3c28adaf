package cn.jalvetix.trainfinder.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.model.param.TFHtmlParams;
import cn.jalvetix.trainfinder.model.param.TFHttpParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs the services' HTTP requests. Each DownLoadTask runs on a worker thread: the reply stream goes
 * to its OnDataParseListener there, and what the listener returns is reported to its
 * OnHttpDownloadListener on the main thread, under the id getXML returned. A request that cannot
 * reach the server reports "error_no_connect". One cookie store serves every request, so the
 * 12306 session is kept from one request to the next until clearCookies.
 */
public class NetworkManager {
	private static final String tag = "NetworkManager";
	public static final String ERROR_NO_CONNECT = "error_no_connect";
	private static final int TIMEOUT = 30 * 1000;

	private static NetworkManager sInstance;
	private static final CookieStore sCookieStore = new BasicCookieStore();

	private final CloseableHttpClient mClient;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Map<Integer, DownLoadTask> mRunningTasks = new HashMap<Integer, DownLoadTask>();
	private int mNextTaskId = 1;

	public interface OnHttpDownloadListener {
		/**
		 * Called on the main thread with what the parse listener returned, or "error_no_connect".
		 */
		public void onHttpDownLoadDone(int taskId, String result);
	}

	public interface OnDataParseListener {
		/**
		 * Called on the worker thread with the reply body; the return value becomes the result.
		 */
		public String onDataParse(int taskId, InputStream is);
	}

	public interface OnHttpClientListener {
		/**
		 * Called on the worker thread with the client, before the request is sent.
		 */
		public void onHttpClient(HttpClient client);
	}

	private NetworkManager() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		// The connections are set up here: the builder's default TLS factory needs a newer
		// AllowAllHostnameVerifier than the one the phone's own copy of these classes has.
		PoolingHttpClientConnectionManager connections = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory()).build());
		connections.setDefaultMaxPerRoute(10);
		connections.setMaxTotal(20);
		mClient = HttpClients.custom().setDefaultCookieStore(sCookieStore)
				.setDefaultRequestConfig(config).setConnectionManager(connections).build();
	}

	/** TLS connections through the platform's default socket factory, checking the host name. */
	private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket,
					target, port, true);
			ssl.startHandshake();
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target, ssl.getSession())) {
				ssl.close();
				throw new SSLException("host name does not match the certificate: " + target);
			}
			return ssl;
		}

		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
			return createLayeredSocket(plain, host.getHostName(), remote.getPort(), context);
		}
	}

	public static synchronized NetworkManager instance() {
		if (sInstance == null) {
			sInstance = new NetworkManager();
		}
		return sInstance;
	}

	public static void initDownLoadService(Context context) {
		instance();
	}

	public static DownLoadTask getTask(TFHttpParams params, OnHttpDownloadListener httpListener,
			OnDataParseListener parseListener) {
		return new DownLoadTask(params, httpListener, parseListener);
	}

	public static void clearCookies() {
		sCookieStore.clear();
	}

	public CookieStore get12306Cookie() {
		return sCookieStore;
	}

	/**
	 * Queues the task and returns its id. Called on the main thread, the task starts once the caller
	 * has returned, so that the caller has stored the id (and what it sets beside it) before the
	 * reply is parsed.
	 */
	public int getXML(final DownLoadTask task) {
		synchronized (mRunningTasks) {
			task.mId = mNextTaskId++;
			mRunningTasks.put(task.mId, task);
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					mExecutor.execute(task);
				}
			});
		} else {
			mExecutor.execute(task);
		}
		return task.mId;
	}

	/**
	 * Aborts the task; its listener is not called.
	 */
	public void stopRunningTask(int taskId) {
		DownLoadTask task;
		synchronized (mRunningTasks) {
			task = mRunningTasks.remove(taskId);
		}
		if (task != null) {
			task.cancel();
		}
	}

	private void finish(final DownLoadTask task, final String result) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				DownLoadTask running;
				synchronized (mRunningTasks) {
					running = mRunningTasks.remove(task.mId);
				}
				if (running != null && task.mHttpListener != null) {
					task.mHttpListener.onHttpDownLoadDone(task.mId, result);
				}
			}
		});
	}

	public static class DownLoadTask implements Runnable {
		private final TFHttpParams mParams;
		private final OnHttpDownloadListener mHttpListener;
		private final OnDataParseListener mParseListener;
		private final OnHttpClientListener mClientListener;
		private int mId;
		private volatile HttpRequestBase mRequest;
		private volatile boolean mCancelled;

		public DownLoadTask(TFHttpParams params, OnHttpDownloadListener httpListener,
				OnDataParseListener parseListener) {
			this(params, httpListener, parseListener, null);
		}

		public DownLoadTask(TFHttpParams params, OnHttpDownloadListener httpListener,
				OnDataParseListener parseListener, OnHttpClientListener clientListener) {
			mParams = params;
			mHttpListener = httpListener;
			mParseListener = parseListener;
			mClientListener = clientListener;
		}

		private void cancel() {
			mCancelled = true;
			HttpRequestBase request = mRequest;
			if (request != null) {
				request.abort();
			}
		}

		@Override
		public void run() {
			NetworkManager manager = instance();
			String result = null;
			try {
				mRequest = buildRequest();
				if (mClientListener != null) {
					mClientListener.onHttpClient(manager.mClient);
				}
				LogUtils.e(tag, "request " + mId + ": " + mRequest.getRequestLine());
				CloseableHttpResponse response = manager.mClient.execute(mRequest);
				try {
					HttpEntity entity = response.getEntity();
					if (entity != null && mParseListener != null && !mCancelled) {
						InputStream is = entity.getContent();
						try {
							result = mParseListener.onDataParse(mId, is);
						} finally {
							is.close();
						}
					}
					EntityUtils.consumeQuietly(entity);
				} finally {
					response.close();
				}
			} catch (IOException e) {
				LogUtils.e(tag, "request " + mId + " failed: " + e);
				result = ERROR_NO_CONNECT;
			} catch (RuntimeException e) {
				e.printStackTrace();
				result = ERROR_NO_CONNECT;
			}
			if (!mCancelled) {
				manager.finish(this, result);
			}
		}

		/**
		 * POST sends the parameters as a form body, GET in the query string. A rule action that
		 * asks for no URL-encoding has its values sent as they are.
		 */
		private HttpRequestBase buildRequest() {
			String url = ServerSetting.url(mParams.getUrl());
			List<NameValuePair> params = mParams.getParams();
			String encoding = mParams.getEncoding();
			boolean encode = !(mParams instanceof TFHtmlParams) || ((TFHtmlParams) mParams).isEncode();
			String query = encode ? URLEncodedUtils.format(params, encoding) : join(params);
			if (mParams.isPost()) {
				HttpPost post = new HttpPost(url);
				if (encode) {
					post.setEntity(new UrlEncodedFormEntity(params, java.nio.charset.Charset.forName(encoding)));
				} else {
					post.setEntity(new StringEntity(query, ContentType.create(
							ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), encoding)));
				}
				return post;
			}
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			return new HttpGet(url);
		}

		private static String join(List<NameValuePair> params) {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(p.getName()).append('=').append(p.getValue() == null ? "" : p.getValue());
			}
			return sb.toString();
		}
	}
}
