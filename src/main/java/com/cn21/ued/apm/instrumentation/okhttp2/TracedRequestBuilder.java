/*
 * Wraps an OkHttp 2 request builder so that requests built from it carry the agent's cross-process
 * id in the X-UxApm-ID header. The header is set once, at construction. Every other setter
 * forwards to the wrapped builder and returns its result, so a chained call continues on the
 * wrapped builder rather than on this wrapper. Building is handed to the same-named
 * OkHttp2Instrumentation in the com.cloudapm okhttp2 package.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.cn21.ued.apm.Agent;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.net.URL;

public final class TracedRequestBuilder extends Request.Builder {
	private Request.Builder delegate;
	
	public TracedRequestBuilder(Request.Builder b){
		delegate = b;
		
		String crossProcessId = Agent.getCrossProcessId();
		// Removing first leaves exactly one X-UxApm-ID value, since addHeader appends. When no id
		// is available, any header the app set stays as it was.
		if(crossProcessId != null){
			//移除请求头原来的“X-UxApm-ID”的属性字段
			delegate.removeHeader("X-UxApm-ID");
			//增加请求头的“X-UxApm-ID”的属性字段
			delegate.addHeader("X-UxApm-ID", crossProcessId);
		}
	}

	@Override
	public Request.Builder addHeader(String name, String value) {
		return delegate.addHeader(name,  value);
	}

	@Override
	public Request build() {
		// delegate is a Request.Builder whenever it is non-null, so the com.cloudapm build is the
		// one used.
		return (!(delegate instanceof Request.Builder)) ? delegate.build()
				: com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.build((Request.Builder)delegate);
	}

	@Override
	public Request.Builder cacheControl(CacheControl arg0) {
		return delegate.cacheControl(arg0);
	}

	@Override
	public Request.Builder delete() {
		return delegate.delete();
	}

	@Override
	public Request.Builder get() {
		return delegate.get();
	}

	@Override
	public Request.Builder head() {
		return delegate.head();
	}

	@Override
	public Request.Builder header(String arg0, String arg1) {
		return delegate.header(arg0, arg1);
	}

	@Override
	public Request.Builder headers(Headers arg0) {
		return delegate.headers(arg0);
	}

	@Override
	public Request.Builder method(String arg0, RequestBody arg1) {
		return delegate.method(arg0, arg1);
	}

	@Override
	public Request.Builder patch(RequestBody arg0) {
		return delegate.patch(arg0);
	}

	@Override
	public Request.Builder post(RequestBody arg0) {
		return delegate.post(arg0);
	}

	@Override
	public Request.Builder put(RequestBody arg0) {
		return delegate.put(arg0);
	}

	@Override
	public Request.Builder removeHeader(String arg0) {
		return delegate.removeHeader(arg0);
	}

	@Override
	public Request.Builder tag(Object arg0) {
		return delegate.tag(arg0);
	}

	@Override
	public Request.Builder url(String arg0) {
		return delegate.url(arg0);
	}

	@Override
	public Request.Builder url(URL arg0) {
		return delegate.url(arg0);
	}

}
