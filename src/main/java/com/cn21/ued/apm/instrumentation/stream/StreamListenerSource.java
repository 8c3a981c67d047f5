/*
 * Implemented by streams that allow StreamListener objects to be registered and removed.
 */
package com.cn21.ued.apm.instrumentation.stream;

/**
 * 可注册流量监听的流
 */
public interface StreamListenerSource {

	void addListener(StreamListener listener);

	void removeListener(StreamListener listener);
}
