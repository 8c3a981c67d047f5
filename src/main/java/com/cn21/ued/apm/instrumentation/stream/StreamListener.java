package com.cn21.ued.apm.instrumentation.stream;

/**
 * 输出\ 输入流事件监听，用于在流被关闭或返回错误时的回调函数
 */
public abstract interface StreamListener {
	/**
	 * 输入、输出流关闭时回调
	 * @param e 关闭时输入、输出流事件实例
	 */
	public void onClose(ByteCountEvent e);
	
	/**
	 * 输入、输出流抛异常回调
	 * @param e 异常时输入、输出流事件实例
	 */
	public void onError(ByteCountEvent e);
}
