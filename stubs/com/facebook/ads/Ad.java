/*
 * Stand-in for Meta Audience Network, an ad service that is not rebuilt here: only what the app
 * calls. It never fills an ad.
 */
package com.facebook.ads;

/**
 * Declares none of the SDK's methods, such as destroy.
 */
public interface Ad {
}
