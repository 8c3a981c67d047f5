/*
 * Static hooks that stand in for OkHttp 2 calls so requests and responses pass through the traced
 * wrappers. Request builders become TracedRequestBuilder, response builders become
 * TracedResponseBuilder, and calls become TracedCall. Connections from OkUrlFactory are wrapped
 * according to their protocol. The body and build hooks then hand the wrapped builder to the
 * same-named class in the com.cloudapm okhttp2 instrumentation package.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.cn21.ued.apm.instrumentation.HttpUrlConnectionWrapper;
import com.cn21.ued.apm.instrumentation.HttpsUrlConnectionWrapper;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/***
 * OKHttp2库的插桩入口：包装Request和Response的Builder、Call以及URL连接，以便跟踪HTTP请求。
 *
 */
public class OkHttp2Instrumentation {	
	/**
	 * 用TracedResponseBuilder包装原有的Response的Builder，再设置body
	 * @param b 输入的Response的Builder
	 * @param body	Response的body
	 * @return 设置body后的Response的Builder
	 */
	public static Response.Builder body(Response.Builder b, ResponseBody body){
		Response.Builder tb = new TracedResponseBuilder(b);
		
		// tb is always a TracedResponseBuilder, which is itself a Response.Builder, so this test
		// is false and the else branch runs.
		if(!(tb instanceof Response.Builder))
			return tb.body(body);
		else{
			return com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.body(tb, body);
		}
	}
	
	/**
	 * 用TracedRequestBuilder包装原有的Request的Builder（注入跟踪请求头），再构建Request
	 * @param b 输入的Request的Builder
	 * @return 构建的Request
	 */
	public static Request build(Request.Builder b){
		Request.Builder tb = new TracedRequestBuilder(b);
		if(!(tb instanceof Request.Builder))
			return tb.build();
		else{
			return com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.build(tb);
		}
	}
	
	/**
	 * 用TracedResponseBuilder包装原有的Response的Builder
	 * @param b 输入的Response的Builder
	 * @return TracedResponseBuilder 包装后的Builder
	 */
	public static Response.Builder newBuilder(Response.Builder b){
		return new TracedResponseBuilder(b);
	}

	/**
	 * 产生一个带跟踪的HTTP请求调用
	 * @param c 发起请求的OkHttpClient
	 * @param request 该函数的请求
	 * @return TracedCall 包装了实际请求调用的跟踪对象
	 */
	public static Call newCall(OkHttpClient c, Request request) {
		// The delegate call is built first and then wrapped. The TracedCall constructor creates
		// the transaction and records the client's connect timeout.
		return new TracedCall(c, request, 
				(c instanceof OkHttpClient) ? com.cloudapm.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation.newCall(c, request)
				: c.newCall(request));
	}
	
	/**
	 * 针对HTTP协议请求的open方法，生成对应的HttpUrlConnection对象
	 * @param factory okHttp2.OkUrlFactory对象
	 * @param url Http的Url请求
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection open(OkUrlFactory factory, URL url) {
		HttpURLConnection c = factory.open(url);
		
		String protocol = url.getProtocol();
		// URL lowercases its protocol, so "HTTP" also matches here. An https URL whose connection
		// is not an HttpsURLConnection, or any other protocol such as "ftp", gets the plain HTTP
		// wrapper.
		if(protocol.equals("http"))
			return new HttpUrlConnectionWrapper(c);
		else if(protocol.equals("https") && c instanceof HttpsURLConnection)
			return new HttpsUrlConnectionWrapper((HttpsURLConnection)c);
		else
			return new HttpUrlConnectionWrapper(c);
	}
}
