/*
 * Wraps an OkHttp 2 call so each execution fills and reports one HttpTransaction. The transaction
 * is created from the request's URL and method when the call is built. Synchronous failures are
 * reported in execute, asynchronous outcomes are handled by TracedCallback, and successful
 * responses go through HttpResponseTracker. The delegate call does the real work and this object
 * only observes it. The transaction's isComplete flag keeps a finished transaction from being
 * reported again.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 对OkHttp2的Call进行包装，跟踪请求并上报HTTP事务数据
 *
 */
public final class TracedCall extends Call {
	
	private Request request;
	
	// 被包装的实际请求调用对象
	private Call delegate;
	
	/**
	 * Created in the constructor and returned by every later getOrCreateTransaction call, so
	 * execute, enqueue and the callback all share it.
	 */
	private HttpTransaction transaction;
	
	TracedCall(OkHttpClient c, Request r, Call d){
		super(c, r);
		
		request = r;
		delegate = d;
		
		// The field is still null here, so the transaction is always created. A connect timeout of
		// 0 is recorded as "-", while 15000 would be recorded as "15000".
		if(transaction == null){
			transaction = getOrCreateTransaction();
			
			int connWaitTime = c.getConnectTimeout();
			if(connWaitTime == 0)
				transaction.setConnectTimeout("-");
			else
				transaction.setConnectTimeout(String.valueOf(c.getConnectTimeout()));
		}
		
	}
	
	/**
	 * 获取HTTP事务（HttpTransaction）对象（若没有则创建）
	 * @return HttpTransaction对象
	 */
	private HttpTransaction getOrCreateTransaction(){
		if(transaction == null){
			transaction = new HttpTransaction();
			HttpResponseTracker.setUrlAndMethod(transaction, request.urlString(), request.method());
		}
		return transaction;
	}
	
	/**
	 * 取消事务
	 */
	@Override
	public void cancel(){
		delegate.cancel();
	}
	
	/**
	 * 获取HTTP事务（HttpTransaction）对象（若没有则创建）后，
	 * 用带跟踪的回调包装responseCallback并异步执行请求
	 * @param responseCallback 制定的响应监听
	 */
	@Override
	public void enqueue(Callback responseCallback){
		getOrCreateTransaction();
		Callback c = new TracedCallback(responseCallback, transaction);
		delegate.enqueue(c);
	}
	/**
	 * 同步调用
	 * 获取HTTP事务（HttpTransaction）对象（若没有则创建）后执行请求，
	 * 请求失败时上报错误信息
	 * @return Response 响应
	 */
	@Override
	public Response execute() throws IOException {
		getOrCreateTransaction();
		
		Response response;
		try{
			response = delegate.execute();
		}catch(IOException ioe){
			HttpTransaction t = getOrCreateTransaction();
			ReportUploader.setErrorCode(t, ioe);
			
			// Reports with the error code in the status field and the exception text as the error
			// info, then rethrows so the caller still sees the failure.
			if(!t.isComplete()){
				com.cn21.ued.apm.transaction.HttpTransaction rawT = t.getTransactionData();
				if(rawT != null){
					UEDAgent.httpReport(ApmState.appContext, 
							rawT.getTimestamp(), 
							rawT.getUrl(), 
							String.valueOf(rawT.getRequestSize()), 
							rawT.getNetworkType(), 
							rawT.getDeviceModel(), 
							String.valueOf(rawT.getErrorCode()), 
							rawT.getCarrier(), 
							String.valueOf(rawT.getResponseSize()), 
							ioe.toString(), 
							String.valueOf(rawT.getDuration()));
				}
			}
			throw ioe;
		}
		return (!getOrCreateTransaction().isComplete()) 
				? HttpResponseTracker.trackResponse(getOrCreateTransaction(), response) : response;
	}
	
	@Override
	public boolean isCanceled(){
		return delegate.isCanceled();
	}
}
