/*
 * Thread that saves one CrashInfo through ReportUploader.saveCrashRecord, and returns without
 * saving when its context is null.
 */
package com.cn21.ued.apm.worker;

import android.content.Context;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.report.CrashInfo;

/**
 * 崩溃信息发送线程
 */
public final class ReportSendThread extends Thread {

	private Context context;
	private CrashInfo crashInfo;
	
	public ReportSendThread(Context mContext, CrashInfo mCrashInfo) {
		this.context = mContext;
		this.crashInfo = mCrashInfo;
	}
	
	@Override
	public final void run() {
		if (context == null) {
			return;
		}
		
		ReportUploader.saveCrashRecord(context, crashInfo);
		
	}
	
	
}
