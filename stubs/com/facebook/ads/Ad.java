/*
 * Stand-in for Meta Audience Network, which no registry serves: only what the app calls. It never
 * fills an ad.
 */
package com.facebook.ads;

public interface Ad {
}
