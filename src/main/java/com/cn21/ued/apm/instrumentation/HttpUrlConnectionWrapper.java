/*
 * Stands in for an HttpURLConnection and forwards every call to the wrapped connection, which does
 * the real network work. Each wrapper owns one HttpTransaction. The calls that can produce a
 * response or a failure (connect, getOutputStream, getInputStream, getResponseCode) route that
 * outcome to the static traceResponse or traceError. Both helpers skip a transaction that is
 * already complete. The HTTPS wrapper reuses these helpers, so changes to them affect both
 * classes.
 */
package com.cn21.ued.apm.instrumentation;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.UEDAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection 的跟踪包装：调用交给原连接，响应到达或请求失败时上报该 HTTP 事务
 */
public final class HttpUrlConnectionWrapper extends HttpURLConnection {

	/**
	 * The wrapper's own inherited HttpURLConnection fields are never updated, so every accessor is
	 * overridden to read from this delegate instead.
	 */
	private final HttpURLConnection delegate;
	/**
	 * One transaction per wrapper, created together with it, so its timing starts when the wrapper
	 * is built.
	 */
	private final HttpTransaction transaction = new HttpTransaction();

	public HttpUrlConnectionWrapper(HttpURLConnection delegate) {
		// The superclass constructor requires a URL; passing the delegate's URL makes getURL on
		// the wrapper return the same address.
		super(delegate.getURL());
		this.delegate = delegate;
		// Runs during construction, so the header is placed on the delegate before any call
		// through the wrapper can make it connect.
		ReportUploader.addCrossProcessHeader(delegate);
	}

	/**
	 * 响应已到达：记下请求与响应信息并上报（每个事务一次）
	 */
	static void traceResponse(HttpTransaction transaction, HttpURLConnection connection) {
		// The connection details are recorded first, then the response details, and the report is
		// sent last, all on the same transaction.
		if (!transaction.isComplete()) {
			ReportUploader.traceConnection(transaction, connection);
			ReportUploader.traceResponse(transaction, connection);
			ReportUploader.sendHttpReport(transaction);
		}
	}

	/**
	 * 请求失败：记下错误码并上报（每个事务一次）；同 TracedCall 的失败上报，状态码位置为错误码，并附带异常信息
	 */
	static void traceError(HttpTransaction transaction, HttpURLConnection connection, Exception e) {
		// Unlike traceResponse, this builds the record itself through getTransactionData, which
		// also marks the transaction complete; a null record, meaning no URL or method, sends
		// nothing.
		if (!transaction.isComplete()) {
			ReportUploader.traceConnection(transaction, connection);
			ReportUploader.setErrorCode(transaction, e);
			com.cn21.ued.apm.transaction.HttpTransaction t = transaction.getTransactionData();
			if (t != null) {
				// e.toString() supplies the exception class name and message; the sizes and
				// duration are turned into text with String.valueOf.
				UEDAgent.httpReport(ApmState.appContext, t.getTimestamp(), t.getUrl(),
						String.valueOf(t.getRequestSize()), t.getNetworkType(), t.getDeviceModel(),
						String.valueOf(t.getErrorCode()), t.getCarrier(), String.valueOf(t.getResponseSize()),
						e.toString(), String.valueOf(t.getDuration()));
			}
		}
	}

	@Override
	public void connect() throws IOException {
		try {
			// The failure is reported and then rethrown unchanged, so callers see the same
			// exception they would get without the wrapper.
			delegate.connect();
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public void disconnect() {
		// Disconnecting does no tracing.
		delegate.disconnect();
	}

	@Override
	public boolean usingProxy() {
		return delegate.usingProxy();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		try {
			// Opening the request body stream can make the delegate connect, so a failure here is
			// reported in the same way as a connect failure.
			return delegate.getOutputStream();
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			// The trace runs only after the delegate returns a stream; when getInputStream throws,
			// for example on an HTTP error status, the catch reports the failure through
			// traceError.
			InputStream in = delegate.getInputStream();
			HttpUrlConnectionWrapper.traceResponse(transaction, delegate);
			return in;
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public int getResponseCode() throws IOException {
		try {
			// Reading the status code alone counts as a response, so callers that only check the
			// code are still traced.
			int code = delegate.getResponseCode();
			HttpUrlConnectionWrapper.traceResponse(transaction, delegate);
			return code;
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public String getResponseMessage() throws IOException {
		// The response message, error stream and headers below pass through with no tracing.
		return delegate.getResponseMessage();
	}

	@Override
	public InputStream getErrorStream() {
		return delegate.getErrorStream();
	}

	@Override
	public String getHeaderField(String name) {
		return delegate.getHeaderField(name);
	}

	@Override
	public String getHeaderField(int n) {
		return delegate.getHeaderField(n);
	}

	@Override
	public String getHeaderFieldKey(int n) {
		return delegate.getHeaderFieldKey(n);
	}

	@Override
	public Map<String, List<String>> getHeaderFields() {
		return delegate.getHeaderFields();
	}

	@Override
	public void setRequestMethod(String method) throws ProtocolException {
		// The request setters forward to the delegate, so the request configuration exists only
		// there.
		delegate.setRequestMethod(method);
	}

	@Override
	public String getRequestMethod() {
		return delegate.getRequestMethod();
	}

	@Override
	public void setRequestProperty(String key, String value) {
		delegate.setRequestProperty(key, value);
	}

	@Override
	public void addRequestProperty(String key, String value) {
		delegate.addRequestProperty(key, value);
	}

	@Override
	public String getRequestProperty(String key) {
		return delegate.getRequestProperty(key);
	}

	@Override
	public Map<String, List<String>> getRequestProperties() {
		return delegate.getRequestProperties();
	}

	@Override
	public void setDoInput(boolean doInput) {
		delegate.setDoInput(doInput);
	}

	@Override
	public boolean getDoInput() {
		return delegate.getDoInput();
	}

	@Override
	public void setDoOutput(boolean doOutput) {
		delegate.setDoOutput(doOutput);
	}

	@Override
	public boolean getDoOutput() {
		return delegate.getDoOutput();
	}

	@Override
	public void setUseCaches(boolean useCaches) {
		delegate.setUseCaches(useCaches);
	}

	@Override
	public boolean getUseCaches() {
		return delegate.getUseCaches();
	}

	@Override
	public void setConnectTimeout(int timeout) {
		// The connect and read timeouts apply to the delegate; a timeout raised through the traced
		// calls above is an IOException and reaches traceError.
		delegate.setConnectTimeout(timeout);
	}

	@Override
	public int getConnectTimeout() {
		return delegate.getConnectTimeout();
	}

	@Override
	public void setReadTimeout(int timeout) {
		delegate.setReadTimeout(timeout);
	}

	@Override
	public int getReadTimeout() {
		return delegate.getReadTimeout();
	}

	@Override
	public void setInstanceFollowRedirects(boolean followRedirects) {
		// Redirects are followed, or not, by the delegate; the transaction is not given a separate
		// record for each hop.
		delegate.setInstanceFollowRedirects(followRedirects);
	}

	@Override
	public boolean getInstanceFollowRedirects() {
		return delegate.getInstanceFollowRedirects();
	}

	@Override
	public void setIfModifiedSince(long ifModifiedSince) {
		delegate.setIfModifiedSince(ifModifiedSince);
	}

	@Override
	public long getIfModifiedSince() {
		return delegate.getIfModifiedSince();
	}

	@Override
	public void setFixedLengthStreamingMode(int contentLength) {
		// As with any HttpURLConnection, the streaming mode must be chosen before the delegate
		// connects.
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setFixedLengthStreamingMode(long contentLength) {
		delegate.setFixedLengthStreamingMode(contentLength);
	}

	@Override
	public void setChunkedStreamingMode(int chunkLength) {
		delegate.setChunkedStreamingMode(chunkLength);
	}

	@Override
	public String toString() {
		// Shows the delegate, so logs name the real connection.
		return delegate.toString();
	}
}
