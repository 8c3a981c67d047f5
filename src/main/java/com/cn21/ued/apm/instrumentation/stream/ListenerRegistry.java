/*
 * Delivers exactly one end-of-stream notification. The first of notifyClose or notifyError marks
 * the registry complete, takes all listeners out and calls each of them; every later notification
 * is ignored. The complete flag is guarded by the registry's own lock, and the list is guarded by
 * the list's lock.
 */
package com.cn21.ued.apm.instrumentation.stream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class ListenerRegistry {
	//回调的状态	
	private boolean complete = false;
	
	//注册的回调
	private ArrayList listeners = new ArrayList();
	
	/**
	 * 标记回调结束状态
	 * @return 标记前回调是否已结束
	 */
	private boolean markComplete(){
		boolean wasComplete;
		synchronized (this){
			wasComplete = isComplete();
			// The test and the set share one lock, so only one caller ever sees false and gets to
			// notify.
			if(!wasComplete){
				complete = true;
			}
		}
		return wasComplete;
	}
	
	/**
	 * 将回调列表置空
	 * @return ArrayList 回调列表复件
	 */
	private List drainListeners(){
		ArrayList ret = null;
		synchronized(listeners){
			// Listeners are called on this copy outside the lock; a listener added after draining
			// is never notified.
			ret = new ArrayList(listeners);
			listeners.clear();
		}
		return ret;
	}

	/**
	 * 添加监听
	 * @param listener 监听
	 */
	public final void addListener(StreamListener listener){
		synchronized(listeners){
			listeners.add(listener);
		}
	}
	
	/**
	 * 移除监听
	 * @param listener 监听
	 */
	public final void removeListener(StreamListener listener){
		synchronized(listeners){
			listeners.remove(listener);
		}
	}
	
	
	/**
	 * 调用所有的已注册监听的close方法
	 * @param e 被关闭的流
	 */
	public final void notifyClose(ByteCountEvent e){
		if(!markComplete()){
			List tempList = drainListeners();
			for(Iterator iter = tempList.iterator(); iter.hasNext();){
				StreamListener listener = (StreamListener)iter.next();
				listener.onClose(e);
			}
		}
	}
	
	/**
	 * 调用所有的已注册监听的error方法
	 * @param e 抛异常流
	 */
	public final void notifyError(ByteCountEvent e){
		if(!markComplete()){
			for(Iterator iter = drainListeners().iterator(); iter.hasNext();){
				StreamListener listener = (StreamListener)iter.next();
				listener.onError(e);
			}
		}
	}
	
	public final boolean isComplete(){
		synchronized(this){
			return complete;
		}
	}
}
