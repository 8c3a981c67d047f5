/*
 * Sends form-encoded POST requests and returns the body of a 200 reply, turning every failure into
 * null. postFormData builds the body and opens the connection through openConnection, which routes
 * through the HTTP proxy held in ApmState when one is set. Before it checks the status, it passes
 * the server-time header of any reply to ReportUploader. Both connection paths go through the
 * agent's HttpInstrumentation wrappers.
 */
package com.cn21.ued.apm.util;

import com.cloudapm.agent.android.instrumentation.HttpInstrumentation;
import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单（application/x-www-form-urlencoded，UTF-8）方式 POST 数据
 */
public final class HttpPoster {

	private static final String CLASS_NAME = HttpPoster.class.getName();

	/**
	 * @param url 上传地址
	 * @param params 表单字段，值为 null 的字段不发送
	 * @param timeoutMs 连接与读取超时（毫秒）
	 * @return HTTP 200 时的响应内容，否则为 null
	 */
	public static String postFormData(String url, Map<String, String> params, int timeoutMs) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// params must not be null; a null map throws inside the try and ends in null. Keys and
			// values are URL-encoded, so {a=1, b=null, c=x y} gives a=1&c=x+y.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}

			conn = openConnection(new URL(url));
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			// The body has to be written before getResponseCode, because asking for the response
			// code sends the request.
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.flush();
			os.close();

			int code = conn.getResponseCode();
			//服务器时间校正
			String serverTime = conn.getHeaderField("uedDate");
			if (!StringUtils.isBlank(serverTime)) {
				ReportUploader.syncServerTime(serverTime);
			}
			// A reply other than 200 leaves result null, and its error stream is never read.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) != -1) {
					baos.write(buf, 0, len);
				}
				is.close();
				// Decoding once, after all bytes are collected, keeps a multi-byte UTF-8 character
				// from being split across 1024-byte reads.
				result = baos.toString("UTF-8");
			}
		} catch (Exception e) {
			Logger.log(CLASS_NAME, "postFormData出错：" + url + " " + e);
		} finally {
			// disconnect runs on every path, including after an exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 打开连接，设置了 ApmState.proxyHost:proxyPort 时经该 HTTP 代理
	 */
	public static HttpURLConnection openConnection(URL url) throws IOException {
		// A proxy is used only when both a host and a port other than -1 are set; with only one of
		// them set, the request goes direct.
		if (null != ApmState.proxyHost && -1 != ApmState.proxyPort) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(ApmState.proxyHost, ApmState.proxyPort));
			return (HttpURLConnection) HttpInstrumentation.openConnectionWithProxy(url.openConnection(proxy));
		}
		return (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
	}
}
