/*
 * Completes an HTTP transaction once a response arrives. It reads the custom X-UxApm-App-Data
 * header, the status code and the body length, and hands them to ReportUploader.fillTransaction.
 * It then passes the filled transaction data to UEDAgent.httpReport. The OkHttp 2 overload returns
 * the same response; the OkHttp 3 overload does the same work and returns nothing.
 */
package com.cn21.ued.apm.instrumentation.okhttp2;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.instrumentation.HttpTransaction;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.UEDAgent;
import com.squareup.okhttp.Response;

/**
 * HTTP跟踪查询类。在response响应返回时，
 * 记录跟踪数据并上报HTTP事务。
 *
 */
public class HttpResponseTracker extends ReportUploader {
	/**
	 * 记录响应数据并上报
	 * @param trans 对应的HTTP事务
	 * @param response 产生的Response
	 * @return Response
	 */
	public static Response trackResponse(HttpTransaction trans, Response response){
		long responseBodySize = 0;
		// 未知字段以"-"占位
		trans.setResponseInfo("-");
		
			
		// 客户端自定义头
		String appData = response.header("X-UxApm-App-Data");

		int statusCode = response.code();
		
		try {
			// When the body is a TracedResponseBody this is the size of its copied buffer. Any
			// failure here, such as a missing body, leaves the size at 0 and the report still goes
			// out.
			responseBodySize = response.body().contentLength();
		} catch(Exception e) {}
		ReportUploader.fillTransaction(trans, appData, (int)responseBodySize, statusCode);
		
		com.cn21.ued.apm.transaction.HttpTransaction t = trans.getTransactionData();
		if(t != null){
			// The error-info field is "-" on this success path; TracedCall and TracedCallback put
			// the exception text there on failure.
			UEDAgent.httpReport(ApmState.appContext, t.getTimestamp(), t.getUrl(), String.valueOf(t.getRequestSize()), t.getNetworkType(), t.getDeviceModel(), String.valueOf(t.getStatusCode()), t.getCarrier(), String.valueOf(t.getResponseSize()), "-", String.valueOf(t.getDuration()));
		}

		
		return response;
	}
	
	public static void trackResponse(HttpTransaction trans, okhttp3.Response response) {
		// 未知字段以"-"占位
		trans.setResponseInfo("-");
			

		// 客户端自定义头
		String appData = response.header("X-UxApm-App-Data");

		int statusCode = response.code();		
			
		ReportUploader.fillTransaction(trans, appData, (int)response.body().contentLength(), statusCode);
		
		com.cn21.ued.apm.transaction.HttpTransaction t = trans.getTransactionData();
		if(t != null){
			UEDAgent.httpReport(ApmState.appContext, t.getTimestamp(), t.getUrl(), String.valueOf(t.getRequestSize()), t.getNetworkType(), t.getDeviceModel(), String.valueOf(t.getStatusCode()), t.getCarrier(), String.valueOf(t.getResponseSize()), "-", String.valueOf(t.getDuration()));
		}
	}
}
