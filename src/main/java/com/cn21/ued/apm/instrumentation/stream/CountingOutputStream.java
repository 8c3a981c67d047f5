package com.cn21.ued.apm.instrumentation.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 流量统计输出流
 */
public final class CountingOutputStream extends OutputStream implements StreamListenerSource{
	// 被包装的输出流实例
	private final OutputStream out;
	
	// 传输的字节数
	private long count = 0;
	
	//监听注册类
	private final ListenerRegistry listeners = new ListenerRegistry();
	
	/**	
	 * @param out 被包装的输出流实例
	 */
	public CountingOutputStream(OutputStream out){
		this.out = out;
	}
	
	/**
	 * 通用异常回调函数
	 * @param e 抛出的错误
	 */
	private void notifyError(Exception e) {
		// Skipped once a close or error has been reported, since the registry fires at most one
		// final event per stream.
		if(!listeners.isComplete()){
			// The event carries the bytes counted before the failing call, because count only
			// grows after the wrapped call returns.
			listeners.notifyError(new ByteCountEvent(this, count, e));
		}	
	}
	
	/**
	 * 添加监听
	 * @param listener 监听
	 */
	public final void addListener(StreamListener listener){
		listeners.addListener(listener);
	}
	
	/**
	 * 移除监听
	 * @param listener 监听
	 */
	@Override
	public final void removeListener(StreamListener listener){
		listeners.removeListener(listener);
	}
	
	/* (non-Javadoc)
	 * 关闭输出流
	 * @see java.io.OutputStream#close()
	 */
	@Override
	public final void close() throws IOException{
		try{
			// The wrapped stream is closed before listeners hear of it; if closing throws, they
			// get an error event instead of a close event.
			out.close();
			
			// 通知所有的监听
			if(!listeners.isComplete()){
				listeners.notifyClose(new ByteCountEvent(this, count));
			}
		} catch(IOException e){
			notifyError(e);
			throw e;
		}
	}
	
	/*(non-Javadoc)
	 * 清空缓冲区数据
	 * @see java.io.OutputStream#flush()
	 */
	@Override
	public final void flush() throws IOException {
		try{
			out.flush();
		} catch(IOException e){
			notifyError(e);
			throw e;
		}
		
	}
	
	/**
	 * 获取已传输的字节数
	 * @return 字节数
	 */
	public final long getCount(){
		return count;
	}
	
	/*(non-Javadoc)
	 * 写数据到流	
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public final void write(int b) throws IOException {
		try{
			out.write(b);
			// A byte is counted only after the wrapped write succeeds.
			count++;
		} catch (IOException e){
			notifyError(e);
			throw e;
		}		
	}
	
	/*(non-Javadoc)
	 * 写数据到流	
	 * @see java.io.OutputStream#write(byte[])
	 */
	@Override
	public final void write(byte[] buffer) throws IOException {
		try{
			out.write(buffer);
			count += buffer.length;
		} catch (IOException e){
			notifyError(e);
			throw e;
		}		
	}
	
	/*(non-Javadoc)
	 * 写数据到流	
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	@Override
	public final void write(byte[] buffer, int offset, int length) throws IOException {
		try{
			out.write(buffer, offset, length);
			// Adds length, not the buffer size: with offset 2 and length 3 on a 10-byte buffer,
			// count grows by 3.
			count += length;
		} catch (IOException e){
			notifyError(e);
			throw e;
		}		
	}

}
