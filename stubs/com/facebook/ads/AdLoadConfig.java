/*
 * Stand-in for Meta Audience Network, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.facebook.ads;

/** A load's configuration, which is its own builder: it carries the listener. */
public class AdLoadConfig<L extends AdListener> {
    L listener;

    public AdLoadConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig<L> build() {
        return this;
    }
}
