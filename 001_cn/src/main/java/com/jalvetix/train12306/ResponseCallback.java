/*
 * Base for script-result callbacks that learns its response class from the subclass's type
 * argument and receives success, failure or exception outcomes.
 */
package com.jalvetix.train12306;

import com.jalvetix.train12306.response.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 执行脚本方法后的回调
 */
public abstract class ResponseCallback<T extends Response> {
	
	private Class<T> responseClass;

	/**
	 * 通过java的泛型，获取T的类型类
	 */
	@SuppressWarnings("unchecked")
	public ResponseCallback() {
		// Requires a direct subclass with a concrete argument, e.g. new
		// ResponseCallback<VerifyCodeResponse>(){...}; otherwise the cast fails.
		Type superClass = getClass().getGenericSuperclass();
		responseClass = (Class<T>) ((ParameterizedType) superClass)
				.getActualTypeArguments()[0];
	}
	public Class<T> getTypeClass() {
		return responseClass;
	}

	/**
	 * 该方法成功后的调用
	 */
	public abstract void succeed(T result);

	/**
	 * 该方法失败后的调用
	 */
	public abstract void fail(T result);

	/**
	 *该方法异常后的调用
	 */
	public abstract void occurException(Exception ex);

}
