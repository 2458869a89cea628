/*
 * Inflates activity_splash with no parent and keeps its root view for the caller to set as
 * content. inflate is the only way to make one, because the constructor is private.
 */
package com.altevo.lowmbsmallmb.splash;

import android.view.LayoutInflater;
import android.view.View;

import org.altevo.lowmbsmallmb.R;

/**
 * View binding for layout activity_splash.
 */
public final class ActivitySplashBinding {
    private final View rootView;

    private ActivitySplashBinding(View rootView) {
        this.rootView = rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return new ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
