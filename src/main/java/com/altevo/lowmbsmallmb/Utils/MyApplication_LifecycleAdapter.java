/*
 * Forwards process lifecycle events to MyApplication: ON_START calls onMoveToForeground, and every
 * other event does nothing.
 */
package com.altevo.lowmbsmallmb.Utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {

    final MyApplication application;

    MyApplication_LifecycleAdapter(MyApplication application) {
        this.application = application;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;

        // onAny dispatches are skipped because MyApplication has no handler bound to every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger, the call depends on logger.approveCall. Without one, the call always happens.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1))
                this.application.onMoveToForeground();
            return;

        }
    }
}
