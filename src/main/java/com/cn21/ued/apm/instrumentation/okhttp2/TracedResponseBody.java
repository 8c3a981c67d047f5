/*
 * Response body that reads from an in-memory copy of the original data, while taking its media
 * type from the original and closing the original.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

/**
 * OKHttp2的输入内容抽象类（ResponseBody）的封装，带有跟踪数据的处理。
 *
 */
public final class TracedResponseBody extends ResponseBody {
	private ResponseBody body;		// 原始响应体
	private okio.BufferedSource source;			// 已读入的响应数据

	public TracedResponseBody(ResponseBody body, okio.BufferedSource source){
		this.body = body;
		this.source = source;
	}
	
	@Override
	public void close() throws IOException {
		body.close();
	}
	
	/**
	 * 返回该body的数据长度
	 * @return 响应体数据的长度
	 */
	@Override
	public long contentLength(){
		// Counts the bytes still buffered. After 1024 of 4096 bytes are read, it reports 3072.
		return source.buffer().size();
	}
	
	/**
	 * 返回原始响应体的MIME类型
	 */
	@Override
	public MediaType contentType() {
		return body.contentType();
	}
	
	/**
	 * 返回已读入的响应数据来源
	 * @return 数据来源
	 */
	public okio.BufferedSource source(){
		return source;
	}
}
