package com.altevo.lowmbsmallmb.Utils;

import androidx.lifecycle.d_2;
import androidx.lifecycle.e;
import androidx.lifecycle.n;

/**
 * Passes ON_START to onMoveToForeground and ignores every other event.
 */
public class MyApplication_LifecycleAdapter implements d_2 {

    final MyApplication application;

    MyApplication_LifecycleAdapter(MyApplication application) {
        this.application = application;
    }

    @Override
    public void a(androidx.lifecycle.i source, e.b_2 event, boolean onAny, n logger) {
        boolean hasLogger;
        if (logger != null) {
            hasLogger = true;
        } else {
            hasLogger = false;
        }

        // Calls flagged onAny never reach the handler.
        if (onAny) {
            return;
        }
        if (event == e.b_2.ON_START) {
            // With a logger, the call depends on logger.a. Without one, the call always happens.
            if (!hasLogger || logger.a("onMoveToForeground", 1))
                this.application.onMoveToForeground();
            return;

        }
    }
}
