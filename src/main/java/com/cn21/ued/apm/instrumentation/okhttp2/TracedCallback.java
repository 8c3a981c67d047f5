/*
 * Sits between the delegate call and the app's callback. On failure it records the error code on
 * the shared transaction, reports it unless already complete, and then forwards the exception. On
 * success it lets HttpResponseTracker fill and report the transaction before passing the response
 * on.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 请求经过Instrumentation，作为返回，并对其进行封装的返回监听
 *
 */
public final class TracedCallback implements Callback {	
	private Callback responseCallback;
	private HttpTransaction transaction;
	
	public TracedCallback(Callback responseCallback, HttpTransaction transaction){
		this.responseCallback = responseCallback;
		this.transaction = transaction;
	}

	@Override
	public void onFailure(Request req, IOException requestException){
		HttpTransaction t = transaction;
		ReportUploader.setErrorCode(t, requestException);
		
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
						requestException.toString(), 
						String.valueOf(rawT.getDuration()));
			}
		}
		
		
		// Forwarded unchanged, so the app sees the same request and exception it would see without
		// tracing.
		responseCallback.onFailure(req, requestException);
	}
	
	@Override
	public void onResponse(Response response) throws IOException {
		// A completed transaction is not reported twice. Either way the same response object
		// reaches the app, since trackResponse returns its argument.
		Response res = (!transaction.isComplete()) 
				? HttpResponseTracker.trackResponse(transaction, response) : response;
		responseCallback.onResponse(res);
	}
}
