/*
 * Loads JavaScript sources into one shared Rhino scope that also exposes console, http, dom,
 * concurrent and thread helper objects. Java can then read script globals as JSON mapped by
 * Jackson, call script functions, and run script constructors on a five-thread pool. For async
 * work, the string returned by the script object's run is parsed into the callback's response type
 * and routed to onSucceed, onFail or onException. Pending futures and running script objects are
 * kept per Runnable under the instance lock, so cancelAll can interrupt threads and flag scripts.
 * Cookies come from the same HTTP helper the scripts use.
 */
package com.jalvetix.train12306;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvetix.common.HttpClient;
import com.jalvetix.js.Concurrent;
import com.jalvetix.js.Console;
import com.jalvetix.js.Dom;
import com.jalvetix.js.JsHttp;
import com.jalvetix.js.JsThread;
import com.jalvetix.train12306.response.Response;
import com.jalvetix.train12306.response.VerifyCodeResponse;
import com.jalvetix.util.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public class ScriptRunner {
	/**
	 * The site that the scripts' relative http URLs go to.
	 */
	public static final String BASE_URL = "https://kyfw.12306.cn/";

	/**
	 * Keyed by the submitted Runnable so a task can remove its own entry; guarded by this
	 * instance's lock.
	 */
	private Map<Runnable, Future<?>> pendingFutures = new HashMap<Runnable, Future<?>>();
	/**
	 * Script objects currently inside run, so cancelAll can set their interupt property.
	 */
	private Map<Runnable, Scriptable> runningScopes = new HashMap<Runnable, Scriptable>();
	private ExecutorService executor;
	private ObjectMapper mapper;
	private Context context;
	private HttpClient httpClient;
	protected Scriptable scope;

	public ScriptRunner(Reader[] scripts) {
		// At most five scripts run at once; further submissions queue.
		executor = Executors.newFixedThreadPool(5);
		mapper = new ObjectMapper();
		// Script JSON may carry fields the response classes lack; those are ignored instead of
		// failing.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		context = Context.enter();
		// Level -1 makes Rhino interpret scripts rather than compile them to bytecode.
		context.setOptimizationLevel(-1);
		scope = context.initStandardObjects();

		Object consoleObj = Context.javaToJS(new Console(), scope);
		ScriptableObject.putProperty(scope, "console", consoleObj);
		// Kept as a field so getCookies and clearCookies act on the cookies from the scripts'
		// requests.
		httpClient = new JsHttp(BASE_URL, scope);
		Object httpObj = Context.javaToJS(httpClient, scope);
		ScriptableObject.putProperty(scope, "http", httpObj);
		Object dom = Context.javaToJS(new Dom(scope), scope);
		ScriptableObject.putProperty(scope, "dom", dom);
		Object concurrent = Context.javaToJS(new Concurrent(), scope);
		ScriptableObject.putProperty(scope, "concurrent", concurrent);
		Object thread = Context.javaToJS(new JsThread(), scope);
		ScriptableObject.putProperty(scope, "thread", thread);

		// Scripts are evaluated in order into the same scope, so later ones can use globals of
		// earlier ones; a read failure is printed and the loop continues.
		for (Reader script : scripts) {
			try {
				context.evaluateReader(scope, script, "", 1, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Releases the constructor's context; each later method enters its own context on whatever
		// thread it runs.
		Context.exit();
	}

	public <T> T readGlobal(String globalVarName, Class<T> clazz) {
		// Goes through JSON: a global {a:1} becomes the string {"a":1}, then Jackson builds clazz
		// from it; parse errors are printed and give null.
		String json = getJson(globalVarName);
		T info = null;
		try {
			info = mapper.readValue(json,
					mapper.getTypeFactory().constructType(clazz));
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}

	public <E> List<E> readGlobalList(String globalVarName, Class<E> clazz) {
		// Same path as readGlobal but builds a List of clazz, so the global should be a JS array.
		String json = getJson(globalVarName);
		List<E> result = null;
		try {
			result = mapper.readValue(json, mapper.getTypeFactory()
					.constructCollectionType(List.class, clazz));
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getJson(String globalVarName) {
		// Any exception is printed and yields null; the finally exits the context entered here.
		try {
			Context con = Context.enter();
			Object jsObj = scope.get(globalVarName, scope);

			return (String) NativeJSON.stringify(con, scope, jsObj, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Context.exit();
		}
		return null;
	}

	public byte[] readGlobalBytes(String funcName) throws IOException {
		// The named script function is called with no arguments, and its result must convert to an
		// InputStream.
		Object result = callFunction(funcName);
		InputStream in = (InputStream) Context.jsToJava(result,
				InputStream.class);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// Copies in 1024-byte chunks: a 2500-byte stream reads 1024, 1024 and 452, then -1 ends
		// the loop; the stream is closed even if a read fails.
		try {
			while ((n = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	public Object callFunction(String funcName, Object... args) {
		// Runs synchronously on the caller's thread with the global scope as this; a name that is
		// not a function fails the cast.
		Context con = Context.enter();
		try {
			Function func = (Function) scope.get(funcName, scope);
			Object result = func.call(con, scope, scope, args);
			return result;
		} finally {
			Context.exit();
		}
	}

	public void fetchVerifyCode(final String funcName,
			final ResponseCallback<VerifyCodeResponse> callback) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// On an exception, onException is called and then, with bytes still null, onFail
				// too, unless the thread was interrupted.
				byte[] bytes = null;
				try {
					bytes = readGlobalBytes(funcName);
				} catch (Exception e) {
					e.printStackTrace();
					onException(callback, e);
				}
				// Waits until the submitting thread has finished its put below, so the entry is
				// removed only after it was added.
				synchronized (ScriptRunner.this) {
					pendingFutures.remove(this);
				}
				if (!Thread.currentThread().isInterrupted()) {
					if (bytes != null) {
						VerifyCodeResponse responseObj = new VerifyCodeResponse(
								bytes);
						onSucceed(callback, responseObj);
					} else {
						onFail(callback, null);
					}
				}
			}
		};
		// Submitting and recording under one lock keeps the task from removing its entry before it
		// exists.
		synchronized (this) {
			pendingFutures.put(run, executor.submit(run));
		}
	}

	public <T> T runConstructed(String ctorName, Class<T> clazz, Object... args)
			throws Exception {
		// Synchronous form of runAsync: a string from run is parsed into clazz, any other result
		// gives null, and parse errors reach the caller.
		String json = null;
		T obj = null;
		try {
			Context con = Context.enter();
			Function ctor = (Function) scope.get(ctorName, scope);
			Scriptable proto = ctor.construct(con, scope, args);
			Function func = (Function) proto.get("run", proto);
			Object result = func.call(con, proto, proto, new Object[0]);
			if (result instanceof String) {
				json = (String) result;
			} else if (result instanceof Undefined) {
				return null;
			}
		} finally {
			Context.exit();
		}
		AppLogger.debug("call()--json is "+json);
		if (json != null) {
			obj = mapper.readValue(json, clazz);
		}
		return obj;
	}

	/** The names callers use for runAsync, callFunction and cancelAll. */
	@SuppressWarnings("rawtypes")
	public <T extends Response> Future runAction(String ctorName, ResponseCallback<T> callback, Object... args) {
		return runAsync(ctorName, callback, args);
	}

	@SuppressWarnings("rawtypes")
	public <T extends Response> Future execute(String ctorName, ResponseCallback<T> callback, Object... args) {
		return runAsync(ctorName, callback, args);
	}

	public Object call(String funcName, Object... args) {
		return callFunction(funcName, args);
	}

	public Object invoke(String funcName, Object... args) {
		return callFunction(funcName, args);
	}

	public void cancel() {
		cancelAll();
	}

	@SuppressWarnings("rawtypes")
	public <T extends Response> Future runAsync(final String ctorName,
			final ResponseCallback<T> callback, final Object... args) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String json = null;
				try {
					Context con = Context.enter();
					// A new object is built from the named constructor on each call and registered
					// so cancelAll can flag it while run executes.
					Function ctor = (Function) scope.get(ctorName, scope);
					Scriptable proto = ctor.construct(con, scope, args);
					synchronized (ScriptRunner.this) {
						runningScopes.put(this, proto);
					}
					Function func = (Function) proto.get("run", proto);
					Object result = func.call(con, proto, proto, new Object[0]);
					// Only a string result is parsed; any other value ends the task with no
					// callback, though the finally still clears both maps.
					if (result instanceof String) {
						json = (String) result;
						AppLogger.debug("call() -- json is "+json);
					} else if (result instanceof Undefined) {
						return;
					} else {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					onException(callback, e);
				} finally {
					// Runs on every exit path, so a finished, failed or early-returned task leaves
					// neither map.
					Context.exit();
					synchronized (ScriptRunner.this) {
						runningScopes.remove(this);
						pendingFutures.remove(this);
					}
				}

				// json stays null after an exception, so onException is not followed by a second
				// callback.
				if (!Thread.currentThread().isInterrupted() && json != null) {
					try {
						// The target class comes from the callback's type argument; isSuccessful
						// on the parsed response picks onSucceed or onFail.
						Response responseObj = mapper.readValue(json,
								callback.getTypeClass());							
						if (responseObj.isSuccessful()) {
							onSucceed(callback, responseObj);
						} else {
							onFail(callback, responseObj);
						}
					} catch (JsonParseException e) {
						e.printStackTrace();
						onException(callback, e);
					} catch (JsonMappingException e) {
						e.printStackTrace();
						onException(callback, e);
					} catch (IOException e) {
						e.printStackTrace();
						onException(callback, e);
					}
				}
			}
		};
		Future<?> future;
		// The task's own remove waits on this lock, so it cannot run before the put.
		synchronized (this) {
			future = executor.submit(run);
			pendingFutures.put(run, future);
		}
		return future;
	}

	/**
	 * These three hooks are empty in this class, so callbacks passed in are reached only where
	 * they are overridden.
	 */
	protected void onSucceed(ResponseCallback<?> callback, Response responseObj) {
	}

	protected void onFail(ResponseCallback<?> callback, Response responseObj) {
	}

	protected void onException(ResponseCallback<?> callback, Exception exception) {
	}

	public synchronized void cancelAll() {
		// cancel(true) interrupts a running task's thread, so its isInterrupted check skips the
		// callbacks; queued tasks never start.
		for (Future<?> future : pendingFutures.values()) {
			future.cancel(true);
		}
		pendingFutures.clear();

		// Running script objects get interupt set to true, which a script may check; this loop
		// variable shadows the scope field.
		for (Scriptable scope : runningScopes.values()) {
			scope.put("interupt", scope, true);
		}
		runningScopes.clear();
	}

	public String getCookies() {
		return httpClient.getCookieString();
	}

	public void clearCookies() {
		httpClient.clearCookies();
	}
}
