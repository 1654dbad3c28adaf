/*
 * Wraps one Apache DefaultHttpClient bound to a base host and builds GET, POST and PUT requests
 * from relative or absolute URLs plus name-value pairs or raw bodies. Results come back as text,
 * as a stream, or as a status-and-text pair. Every request first goes through getUrl, which merges
 * per-call and instance-wide parameters into the query string. It then goes through the private
 * sendRequest, which executes it and retries socket timeouts as many times as the calling method
 * allows. Text results are gunzipped when the response says so and read whole as UTF-8, while the
 * cookie methods read, replace or clear the client's cookie store.
 */
package com.jalvetix.common;

import cn.jalvetix.common.util.ServerSetting;
import cn.jalvetix.trainfinder.model.NetworkManager;
import com.jalvetix.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * All requests share one client, so its cookie store is per instance, not per call.
 */
public class HttpClient {

    /**
     * Prefix for relative URLs, which getUrl joins with no separator, so host "H" and url "/a"
     * give "H/a".
     */
    private final String host;

    private final DefaultHttpClient httpclient;

    /**
     * Pairs appended after each call's own parameters to the query string of every request, POST
     * and PUT included, whose form bodies never get them; null adds nothing.
     */
    private List<NameValuePair> basicParams;

    private static final String DEFAULT_UA = "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/77.0.3865.90 Safari/537.36";

    private static final int HTTP_TIMEOUT_RETRY_TIMES = 2;

    public HttpClient(String host) {
        this.host = host;
        SSLSocketFactory sslSocketFactory = null;
        try {
            SSLContext ctx = SSLContext.getInstance("SSL");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            ctx.init(null, null, null);

            sslSocketFactory = new TrustAllSocketFactory(ctx);
            // TrustAllSocketFactory.createSocket checks each layered socket's host name against
            // this verifier.
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BasicHttpParams params = new BasicHttpParams();
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Port 80 for plain requests and 443 for TLS ones apply when the URL names no port.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        // Thirty seconds to connect, and thirty seconds of silence on a read, after which the read
        // throws SocketTimeoutException, the one failure sendRequest may retry.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        // The pooled thread-safe manager lets one instance serve requests from several threads.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        // Create an HttpClient with the ThreadSafeClientConnManager.
        httpclient = new DefaultHttpClient(cm, params);
        // The older pages (NetworkManager) keep the same 12306 session as the scripts.
        httpclient.setCookieStore(NetworkManager.instance().get12306Cookie());
        // The anonymous subclass overrides nothing, so redirects follow the library's default
        // rules.
        httpclient.setRedirectHandler(new DefaultRedirectHandler() {
        });
    }

    /**
     * The list itself is kept, not copied, so later changes to it show up in every following URL.
     */
    public void setBasicParams(List<NameValuePair> basicParams) {
        this.basicParams = basicParams;
    }

    public String getHost() {
        return host;
    }

    /**
     * Call params come first, then basicParams, form-encoded as UTF-8 with "&" between pairs and
     * "+" for spaces. Example: host "H", url "/q", params k=v and basicParams x="1 2" give
     * "H/q?k=v&x=1+2" before ServerSetting.url gets it.
     */
    private String getUrl(String url, List<NameValuePair> params) {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        if (params != null) {
            p.addAll(params);
        }
        if (basicParams != null) {
            p.addAll(basicParams);
        }
        String str = null;
        try {
            // If encoding fails, str stays null and no query part is added; an empty list yields
            // an empty string, with the same result.
            str = EntityUtils.toString(new UrlEncodedFormEntity(p, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        // The test is a case-sensitive prefix check, so "https" URLs also count as absolute and
        // skip the host.
        if (url.startsWith("http")) {
            sb.append(url);
        } else {
            sb.append(host).append(url);
        }
        if (StringUtils.isNotEmpty(str)) {
            sb.append("?").append(str);
        }
        return ServerSetting.url(sb.toString());
    }

    /**
     * This path grants no timeout retries and adds no default User-Agent, and the given headers
     * replace any already on the request.
     */
    public InputStream getStream(String url, List<NameValuePair> params, Header[] headers)
            throws IOException {
        // The caller owns the returned stream and must close it. It is null when the response has
        // no entity.
        HttpGet get = new HttpGet(getUrl(url, params));
        get.setHeaders(headers);
        return getStreamFromResponse(sendRequest(get));
    }

    /**
     * Going through sendRequestGetContent gives this GET its timeout retries, and it returns ""
     * rather than null when the response has no body.
     */
    public String get(String url, List<NameValuePair> params) throws IOException {
        return sendRequestGetContent(new HttpGet(getUrl(url, params)));
    }

    public String get(String url) throws IOException {
        return get(url, null);
    }

    /**
     * Params go only into the form body and the query string carries just basicParams; a null list
     * sends a POST with no body.
     */
    public String post(String url, List<NameValuePair> params) throws IOException {
        HttpPost post = new HttpPost(getUrl(url, null));
        if (params != null) {
            try {
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sendRequestGetContent(post);
    }

    /**
     * The form is encoded with the given charset name; if that name is unsupported, the error is
     * printed and the POST goes out with no body.
     */
    public String post(String url, List<NameValuePair> params, String charset) throws IOException {
        HttpPost post = new HttpPost(getUrl(url, null));
        if (params != null) {
            try {
                post.setEntity(new UrlEncodedFormEntity(params, charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sendRequestGetContent(post);
    }

    /**
     * PUT counterpart of post, with the same split of params into the body and basicParams into
     * the query.
     */
    public String put(String url, List<NameValuePair> params) throws IOException {
        HttpPut put = new HttpPut(getUrl(url, null));
        if (params != null) {
            try {
                put.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sendRequestGetContent(put);
    }

    /**
     * The body is sent as UTF-8 text with no form encoding, and no entity is set when
     * StringUtils.isNotEmpty rejects it.
     */
    public String postWithoutUrlEncode(String url, String body) throws IOException {
        HttpPost post = new HttpPost(getUrl(url, null));
        if (StringUtils.isNotEmpty(body)) {
            post.setEntity(new StringEntity(body, "UTF-8"));
        }
        return sendRequestGetContent(post);
    }

    public String sendRequest(String method, String url, Header[] headers,
            List<NameValuePair> params) throws IOException {
        // Drops the status code.
        Response2 response = sendRequest2(method, url, headers, params);
        return response.content;
    }

    public Response2 sendRequest3(String method, String url, Header[] headers,
            List<NameValuePair> params) throws IOException {
        return sendRequest2(method, url, headers, params);
    }

    /**
     * Only the exact uppercase names GET, POST and PUT build a request. GET puts params in the
     * query, while POST and PUT form-encode them as UTF-8 in the body. This path grants no timeout
     * retries.
     */
    public Response2 sendRequest2(String method, String url, Header[] headers,
            List<NameValuePair> params) throws IOException {
        HttpRequestBase req = null;
        if ("GET".equals(method)) {
            req = new HttpGet(getUrl(url, params));
        } else if ("POST".equals(method)) {
            req = new HttpPost(getUrl(url, null));
            if (params != null) {
                try {
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                    ((HttpPost) req).setEntity(formEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else if ("PUT".equals(method)) {
            req = new HttpPut(getUrl(url, null));
            if (params != null) {
                try {
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
                    ((HttpPut) req).setEntity(formEntity);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // setHeaders replaces the request's headers with the caller's array, so the default
        // User-Agent is added only when that array carries none.
        req.setHeaders(headers);
        Header[] uas = req.getHeaders("User-Agent");
        if (uas == null || uas.length == 0) {
            req.addHeader("User-Agent", DEFAULT_UA);
        }
        // statusCode stays 0 and content null unless a response came back.
        Response2 response2 = new Response2();
        HttpResponse response = sendRequest(req);
        if (response != null) {
            response2.statusCode = response.getStatusLine().getStatusCode();
            response2.content = getContentFromResponse(response);
        }
        return response2;
    }

    /**
     * Like sendRequest2, except the body string is sent verbatim as UTF-8 and only POST and PUT
     * build a request; a null body sends no entity.
     */
    public Response2 sendRequestWithBody(String method, String url, Header[] headers, String body)
            throws IOException {
        HttpRequestBase req = null;
        if ("POST".equals(method)) {
            req = new HttpPost(getUrl(url, null));
            if (body != null) {
                try {
                    StringEntity formEntity = new StringEntity(body, "UTF-8");
                    ((HttpPost) req).setEntity(formEntity);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
        } else if ("PUT".equals(method)) {
            req = new HttpPut(getUrl(url, null));
            if (body != null) {
                try {
                    StringEntity formEntity = new StringEntity(body, "UTF-8");
                    ((HttpPut) req).setEntity(formEntity);
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }
            }
        }
        req.setHeaders(headers);
        Header[] uas = req.getHeaders("User-Agent");
        if (uas == null || uas.length == 0) {
            req.addHeader("User-Agent", DEFAULT_UA);
        }
        Response2 response2 = new Response2();
        HttpResponse response = sendRequest(req);
        if (response != null) {
            response2.statusCode = response.getStatusLine().getStatusCode();
            response2.content = getContentFromResponse(response);
        }
        return response2;
    }

    private HttpResponse sendRequest(HttpRequestBase request) throws IOException {
        return sendRequest(request, 0);
    }

    /**
     * Retries works as a countdown passed down the recursion, not a loop counter, and a zero value
     * makes the first timeout final.
     */
    private HttpResponse sendRequest(HttpRequestBase request, int retries) throws IOException {
        HttpResponse response = null;
        try {
            if (request instanceof HttpPost && ((HttpPost) request).getEntity() != null) {
                EntityUtils.toString(((HttpPost) request).getEntity());
            }
            response = httpclient.execute(request);
            response.getHeaders("Cookie");
        } catch (SocketTimeoutException e) {
            // Only socket timeouts retry, each spending one of this call's retries. Only
            // sendRequestGetContent grants any, so other paths do not retry.
            if (retries > 0) {
                // With 2 granted, timeouts at 2, 1 and then 0 give three attempts, and the third
                // timeout is rethrown.
                response = sendRequest(request, retries - 1);
            } else {
                throw e;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // A failed request throws its IOException to the caller once the timeout retries run out.
        return response;
    }

    private String sendRequestGetContent(HttpRequestBase request) throws IllegalStateException,
            IOException {
        // Each call gets up to two extra attempts after timeouts.
        return getContentFromResponse(sendRequest(request, HTTP_TIMEOUT_RETRY_TIMES));
    }

    /**
     * Hands back the raw entity stream, or null when there is no response or no entity. The
     * Content-Encoding value must equal "gzip" exactly, so other spellings come back undecoded.
     */
    private InputStream getStreamFromResponse(HttpResponse response) throws IllegalStateException,
            IOException {
        InputStream in = null;
        if (response != null) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // 获取结果实体 检测是否是用gzip方式压缩过的内容 如果是的就先解压缩
                Header header = response.getFirstHeader("Content-Encoding");
                if (header != null && "gzip".equals(header.getValue())) {
                    in = new GZIPInputStream(entity.getContent());
                } else {
                    in = entity.getContent();
                }
            }
        }
        return in;
    }

    private String getContentFromResponse(HttpResponse response) throws IllegalStateException,
            IOException {
        InputStream in = getStreamFromResponse(response);
        String content = null;
        // A missing stream becomes "" rather than null, so the text-returning methods never pass
        // null up from here.
        if (in == null) {
            content = "";
        } else {
            try {
                // The "\A" delimiter matches only at the start of input, so next() returns the
                // whole stream as one token, decoded as UTF-8 whatever charset the response
                // declares. An empty stream has no token and lands in the catch.
                content = new Scanner(in, "utf-8").useDelimiter("\\A").next();
            } catch (NoSuchElementException e) {
                content = "";
            }
            // Closing the entity stream after reading returns its connection to the pooled manager
            // for reuse.
            in.close();
        }
        return content;
    }

    /**
     * Each cookie becomes "name=value; path=P; secure, " with the value URL-encoded. For example,
     * a=1 on "/" and b="x y" on "/p" give "a=1; path=/; secure, b=x+y; path=/p; secure". The
     * result is null when the store is empty.
     */
    public String getCookieString() {
        String str = null;
        List<Cookie> cookies = httpclient.getCookieStore().getCookies();
        if (cookies != null && !cookies.isEmpty()) {
            StringBuilder sbu = new StringBuilder();
            for (final Cookie cookie : cookies) {
                sbu.append(cookie.getName())
                        .append("=")
                        .append(URLEncoder.encode(cookie.getValue()))
                        .append("; path=")
                        .append(cookie.getPath()).append("; secure, ");
            }
            // Cuts the trailing ", " left by the last entry.
            sbu.setLength(sbu.length() - 2);
            str = sbu.toString();
        }
        return str;
    }

    public List<Cookie> getCookies() {
        return httpclient.getCookieStore().getCookies();
    }

    /**
     * The store is cleared before adding, so a null or empty list leaves it empty, and cookies
     * missing from the list are dropped.
     */
    public void setCookies(List<Cookie> cookies) {
        CookieStore cookieStore = httpclient.getCookieStore();
        cookieStore.clear();
        if (cookies != null && !cookies.isEmpty()) {
            for (Cookie cookie : cookies) {
                cookieStore.addCookie(cookie);
            }
        }
    }

    /**
     * Empties the store installed in the constructor.
     */
    public void clearCookies() {
        CookieStore cookieStore = httpclient.getCookieStore();
        cookieStore.clear();
    }

    public static void main(String[] args) {
    }

    /**
     * Being a non-static inner class, each instance is tied to an enclosing HttpClient.
     */
    public class Response2 {
        public int statusCode;
        public String content;
    }

    /**
     * TLS sockets come from the SSLContext passed in rather than from the superclass's own, and
     * the host name is checked here on layered sockets.
     */
    public static class TrustAllSocketFactory extends SSLSocketFactory {

        /**
         * The constructor replaces this initial value. Because getInstance can throw
         * NoSuchAlgorithmException, every constructor must declare it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSocketFactory(SSLContext ctx) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            // The superclass gets a null trust store, while the sockets this class returns come
            // from sslContext.
            super((KeyStore) null);
            sslContext = ctx;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket,
                    host, port, autoClose);
            try {
                getHostnameVerifier().verify(host, sslSocket);
            } catch (IOException e) {
                sslSocket.close();
                throw e;
            }
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

    }

}
