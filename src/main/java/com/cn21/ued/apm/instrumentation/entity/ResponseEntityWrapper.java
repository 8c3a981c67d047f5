/*
 * Wraps an Apache HttpClient response entity so that the bytes the app receives are counted and
 * the transaction is reported once the body is consumed. getContent returns a counting stream that
 * reports at end of stream or on close, and writeTo counts what it copies and reports when it
 * finishes. report prefers a known content length over the counted bytes, and skips transactions
 * that are already complete.
 */
package com.cn21.ued.apm.instrumentation.entity;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.instrumentation.stream.CountingOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 响应体包装：读完（或关闭）时记下收到的字节数并上报该 HTTP 事务
 */
public final class ResponseEntityWrapper extends HttpEntityWrapper {

	private final HttpTransaction transaction;
	private final long contentLength;

	/**
	 * @param contentLength 已知的响应长度，未知时为 -1（按读到的字节数计）
	 */
	public ResponseEntityWrapper(HttpEntity entity, HttpTransaction transaction, long contentLength) {
		super(entity);
		this.transaction = transaction;
		this.contentLength = contentLength;
	}

	@Override
	public InputStream getContent() throws IOException {
		return new FilterInputStream(super.getContent()) {
			// The count belongs to each stream: every getContent call starts again from zero.
			private long count = 0;

			@Override
			public int read() throws IOException {
				int b = super.read();
				if (b == -1) {
					report(count);
				} else {
					count++;
				}
				return b;
			}

			@Override
			public int read(byte[] buffer, int offset, int length) throws IOException {
				// FilterInputStream.read(byte[]) delegates to this method, so both kinds of array
				// read are counted; skip() is not overridden, so skipped bytes are not counted.
				int n = super.read(buffer, offset, length);
				if (n == -1) {
					report(count);
				} else {
					count += n;
				}
				return n;
			}

			@Override
			public void close() throws IOException {
				super.close();
				// Reports even if the body was only partly read, using the bytes counted so far.
				report(count);
			}
		};
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		CountingOutputStream counting = new CountingOutputStream(out);
		super.writeTo(counting);
		// Reached only when writeTo finishes; an exception from the copy propagates without a
		// report.
		report(counting.getCount());
	}

	private void report(long count) {
		if (!transaction.isComplete()) {
			// With contentLength 1000, 1000 is recorded whatever was read; with contentLength -1
			// and reads of 100, 100 and 52 bytes, 252 is recorded.
			transaction.setBytesReceived(contentLength >= 0 ? contentLength : count);
			ReportUploader.sendHttpReport(transaction);
		}
	}
}
