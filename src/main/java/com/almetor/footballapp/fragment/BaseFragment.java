/*
 * Base fragment that reports each start and stop to ApplicationStateMonitor, keyed by the concrete
 * subclass's simple name. Each subclass, such as MainTeamFragment, is therefore tracked under its
 * own name without extra code.
 */
package com.almetor.footballapp.fragment;

import android.support.v4.app.Fragment;

import com.cloudapm.agent.android.api.v2.TraceFieldInterface;
import com.cloudapm.agent.android.background.ApplicationStateMonitor;
import com.cloudapm.agent.android.instrumentation.Instrumented;

@Instrumented
public class BaseFragment extends Fragment implements TraceFieldInterface {
    @Override public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
    }

    @Override public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
    }
}
