/*
 * Wraps an Apache HttpClient request entity so that writing it out records on the transaction how
 * many bytes were sent.
 */
package com.cn21.ued.apm.instrumentation.entity;

import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.instrumentation.stream.CountingOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 请求体包装：写出时统计发送的字节数
 */
public final class RequestEntityWrapper extends HttpEntityWrapper {

	private final HttpTransaction transaction;

	public RequestEntityWrapper(HttpEntity entity, HttpTransaction transaction) {
		super(entity);
		this.transaction = transaction;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		CountingOutputStream counting = new CountingOutputStream(out);
		super.writeTo(counting);
		// Set only after writeTo completes, so a failed write leaves the earlier value; writing a
		// repeatable entity twice keeps the second count.
		transaction.setBytesSent(counting.getCount());
	}
}
