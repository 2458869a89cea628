/*
 * Stand-in for the AppLovin MAX SDK, which no registry serves: only what the app calls. It never
 * fills an ad.
 */
package com.applovin.mediation;

public interface MaxError {
}
