/*
 * Wraps an OkHttp 2 response builder so that the body set on it is read fully into memory. The
 * body is then replaced by a TracedResponseBody whose length HttpResponseTracker can report. All
 * other setters, and build, forward to the wrapped builder and return its result. Setting the body
 * is handed to the com.cloudapm OkHttp2Instrumentation whenever the delegate is non-null.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.squareup.okhttp.Handshake;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

public final class TracedResponseBuilder extends Response.Builder {
	private Response.Builder delegate;
	
	public TracedResponseBuilder(Response.Builder b){
		delegate = b;
	}

	@Override
	public Response.Builder addHeader(String name, String value) {
		return delegate.addHeader(name, value);
	}

	@Override
	public Response.Builder body(ResponseBody body) {
		// A null body, a null source, or an IllegalStateException while copying all fall back to
		// passing the original body on unchanged. An IOException part-way passes on what was
		// copied, followed by the rest of the original source, which raises the failure again if
		// it persists.
		if(body != null){
			okio.Buffer copy = new okio.Buffer();
			okio.BufferedSource source = null;
			try{
				source = body.source();
				if(source != null){
					// 将响应数据读入副本，以便统计长度
					source.readAll(copy);
					// The original source is now drained, so the app reads the data from copy
					// through the new body.
					TracedResponseBody traceBody = new TracedResponseBody(body, copy);
					
					return (!(delegate instanceof Response.Builder)) ? delegate.body(traceBody)
							: com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.body(delegate, traceBody);
				}	
			}catch (IOException e) {
				// Example: if 4 KB were copied before the failure, the replacement body yields
				// those 4 KB from copy and then keeps reading from the original source. Its length
				// is given as -1, meaning unknown.
				final okio.BufferedSource rest = source;
				if (rest != null) {
					body = ResponseBody.create(body.contentType(), -1, okio.Okio.buffer(new okio.ForwardingSource(copy) {
						@Override
						public long read(okio.Buffer sink, long byteCount) throws IOException {
							long read = super.read(sink, byteCount);
							// copy returns -1 once it is emptied, and that is the point where
							// reading switches to the original source.
							return read != -1 ? read : rest.read(sink, byteCount);
						}

						@Override
						public void close() throws IOException {
							// Only the original source needs closing; copy is an in-memory buffer.
							rest.close();
						}
					}));
				}
			}catch (IllegalStateException e) {}
		}
		
		return (!(delegate instanceof Response.Builder)) ? delegate.body(body)
				: com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.body(delegate, body);
	}

	@Override
	public Response build() {
		return delegate.build();
	}

	@Override
	public Response.Builder cacheResponse(Response arg0) {
		return delegate.cacheResponse(arg0);
	}

	@Override
	public Response.Builder code(int arg0) {
		return delegate.code(arg0);
	}

	@Override
	public Response.Builder handshake(Handshake arg0) {
		return delegate.handshake(arg0);
	}

	@Override
	public Response.Builder header(String arg0, String arg1) {
		return delegate.header(arg0, arg1);
	}

	@Override
	public Response.Builder headers(Headers arg0) {
		return delegate.headers(arg0);
	}

	@Override
	public Response.Builder message(String arg0) {
		return delegate.message(arg0);
	}

	@Override
	public Response.Builder networkResponse(Response arg0) {
		return delegate.networkResponse(arg0);
	}

	@Override
	public Response.Builder priorResponse(Response arg0) {
		return delegate.priorResponse(arg0);
	}

	@Override
	public Response.Builder protocol(Protocol arg0) {
		return delegate.protocol(arg0);
	}

	@Override
	public Response.Builder removeHeader(String arg0) {
		return delegate.removeHeader(arg0);
	}

	@Override
	public Response.Builder request(Request arg0) {
		return delegate.request(arg0);
	}
}
