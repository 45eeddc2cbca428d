/*
 * Plain holder for one request's method, headers, parameters, target interface and silent flag. It
 * is filled through setters and read by HttpRequestHelper and HttpAsyncTask.
 */
package com.welbefen.client.http;

import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class RequestSpec {
	private TreeMap<String, String> headers;
	/**
	 * Used as the query string for GET and as the form body for POST and PUT.
	 */
	private List<NameValuePair> params;
	private HttpMethod method;
	private Interface interfaceDef;

	/**
	 * Copied into every ServiceError built for this request.
	 */
	private boolean silent;

	public TreeMap<String, String> getHeaders() {
		return headers;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Interface getInterfaceDef() {
		return interfaceDef;
	}

	public boolean isSilent() {
		return silent;
	}

	public void setHeaders(TreeMap<String, String> headers) {
		this.headers = headers;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setInterfaceDef(Interface interfaceDef) {
		this.interfaceDef = interfaceDef;
	}
}
