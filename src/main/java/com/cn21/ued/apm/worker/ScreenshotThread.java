package com.cn21.ued.apm.worker;

import android.content.Context;
import android.graphics.Bitmap;

import com.cn21.ued.apm.block.reporting.ReportUploader;
import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.DeviceInfoUtils;
import com.cn21.ued.apm.util.StringUtils;

public final class ScreenshotThread extends Thread {

	private Context context;
	
	private String pageMark;
	
	private Bitmap screenshot;

	public ScreenshotThread(Context context, String pageMark, Bitmap screenshot) {
		super();
		// Only the application context is kept, so the thread does not hold the caller's Activity.
		this.context = context.getApplicationContext();
		this.pageMark = pageMark;
		this.screenshot = screenshot;
	}
	
	@Override
	public final void run() {
		// Uploads only on Wi-Fi, when not stopped, with a non-blank serverSessionId and a non-empty
		// pageMark. Any other case, or an upload exception, ends the thread silently.
		if (!DeviceInfoUtils.isWifiConnected(context)) {
			ApmState.screenshotUploading = false;
			return;
		}
		if (ApmState.stopped) {
			ApmState.screenshotUploading = false;
			return;
		} 
		if (StringUtils.isBlank(ApmState.serverSessionId)) {
			ApmState.screenshotUploading = false;
			return;
		}
		if (pageMark == null || pageMark.equals("")) {
			ApmState.screenshotUploading = false;
			return;
		}
		try {
			ReportUploader.uploadScreenshot(context, pageMark, screenshot);
		} catch (Exception ex) {
		}
	}

}
