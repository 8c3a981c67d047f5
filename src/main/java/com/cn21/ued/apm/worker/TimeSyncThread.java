package com.cn21.ued.apm.worker;

import com.cn21.ued.apm.state.ApmState;
import com.cn21.ued.apm.util.HttpPoster;

import java.util.HashMap;
import java.util.Map;

public final class TimeSyncThread extends Thread {

	@Override
	public final void run() {
		if (!ApmState.stopped) {
			String url = "http://report.example/api/appReportRest/utc";
			Map<String, String> map = new HashMap<String, String>();
			// The response is not used here. timeSynced is set once the post call returns,
			// whatever its outcome.
			HttpPoster.postFormData(url, map, 10000);
			ApmState.timeSynced = true;
		}
	}

}
