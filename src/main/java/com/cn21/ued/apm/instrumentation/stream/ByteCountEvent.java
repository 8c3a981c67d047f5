package com.cn21.ued.apm.instrumentation.stream;

import java.util.EventObject;

/**
 * 注册流字节数量事件类
 */
public final class ByteCountEvent extends EventObject {
	// 传输字节数
	private final long bytes;
	
	// 产生输出流的异常
	private final Exception exception;
	
	/**
	 * 构造函数
	 * @param source 产生事件对象
	 * @param bytes	已传输的字节数
	 */
	public ByteCountEvent(Object source, long bytes){
		// Close events carry a null exception and only error events set one, so getException()
		// tells the two apart.
		this(source, bytes, null);
	}
	
	/**
	 * 构造事件传输异常的构造函数
	 * @param source 产生事件对象
	 * @param bytes	已传输的字节数
	 * @param exception	异常
	 */
	public ByteCountEvent(Object source, long bytes, Exception exception){
		super(source);
		this.bytes = bytes;
		this.exception = exception;
	}

	/**
	 * 获取字节数
	 * @return bytes 字节数
	 */
	public final long getBytes() {
		return bytes;
	}

	/**
	 * 获取传输异常
	 * @return 异常
	 */
	public final Exception getException() {
		return exception;
	}
}
