/*
 * HTTPS counterpart of the HTTP wrapper: it subclasses HttpsURLConnection so callers that expect
 * that type keep working, and forwards every call to the wrapped connection. The same calls as in
 * the HTTP wrapper report success or failure, through HttpUrlConnectionWrapper's static
 * traceResponse and traceError with this wrapper's own transaction. The TLS accessors are plain
 * pass-throughs.
 */
package com.cn21.ued.apm.instrumentation;

import com.cn21.ued.apm.block.reporting.ReportUploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * HttpsURLConnection 的跟踪包装，同 HttpUrlConnectionWrapper
 */
public final class HttpsUrlConnectionWrapper extends HttpsURLConnection {

	/**
	 * Does all the network and TLS work; the inherited fields of the wrapper itself stay at their
	 * defaults, which is why every accessor reads from here.
	 */
	private final HttpsURLConnection delegate;
	/**
	 * Created together with the wrapper, so the request duration is measured from the wrapper's
	 * construction.
	 */
	private final HttpTransaction transaction = new HttpTransaction();

	public HttpsUrlConnectionWrapper(HttpsURLConnection delegate) {
		// The HttpsURLConnection constructor requires a URL; using the delegate's URL keeps getURL
		// consistent.
		super(delegate.getURL());
		this.delegate = delegate;
		// Done at construction, so the header is on the delegate before any call through the
		// wrapper can connect it.
		ReportUploader.addCrossProcessHeader(delegate);
	}

	@Override
	public void connect() throws IOException {
		try {
			// A failed connection, including a failed TLS handshake surfaced as an IOException, is
			// reported and then rethrown as is.
			delegate.connect();
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public void disconnect() {
		// No tracing on disconnect.
		delegate.disconnect();
	}

	@Override
	public boolean usingProxy() {
		return delegate.usingProxy();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		try {
			// Getting the body stream may connect the delegate, so failures here are reported as
			// well.
			return delegate.getOutputStream();
		} catch (IOException e) {
			HttpUrlConnectionWrapper.traceError(transaction, delegate, e);
			throw e;
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			// The response is traced only after the delegate hands back a stream; an exception
			// goes to traceError instead.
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
			// Reading just the status code is enough for the response to be reported.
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
		// The message, error stream and header accessors forward with no tracing.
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
		// The request setters forward to the delegate, which holds all of the request state.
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
		// The timeouts act on the delegate; a timeout thrown from the traced calls is reported
		// through traceError.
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
		// The streaming mode must be set before the delegate connects, as with any
		// HttpURLConnection.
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
		// Returns the delegate's text, so logs identify the real connection.
		return delegate.toString();
	}

	@Override
	public String getCipherSuite() {
		// The cipher suite and certificates come only from the delegate, the object that actually
		// performed the handshake.
		return delegate.getCipherSuite();
	}

	@Override
	public Certificate[] getLocalCertificates() {
		return delegate.getLocalCertificates();
	}

	@Override
	public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
		// Any SSLPeerUnverifiedException from the delegate reaches the caller unchanged.
		return delegate.getServerCertificates();
	}

	@Override
	public void setHostnameVerifier(HostnameVerifier verifier) {
		// The verifier and socket factory are installed on the delegate, and take effect only if
		// set before it connects.
		delegate.setHostnameVerifier(verifier);
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		return delegate.getHostnameVerifier();
	}

	@Override
	public void setSSLSocketFactory(SSLSocketFactory factory) {
		delegate.setSSLSocketFactory(factory);
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory() {
		return delegate.getSSLSocketFactory();
	}
}
