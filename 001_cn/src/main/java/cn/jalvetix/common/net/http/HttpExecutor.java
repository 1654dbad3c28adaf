package cn.jalvetix.common.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * 发出一个 HTTP 请求；状态 200 时把响应流交给 onSuccess，返回它的结果，否则返回 null。
 */
public abstract class HttpExecutor<T> {

	private final HttpUriRequest request;

	public HttpExecutor(HttpUriRequest request) {
		this.request = request;
	}

	protected abstract T onSuccess(InputStream stream);

	public T execute() throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			try {
				return onSuccess(in);
			} finally {
				in.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
