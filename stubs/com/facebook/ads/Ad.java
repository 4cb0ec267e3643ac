package com.facebook.ads;

/**
 * Stand-in for the Audience Network Ad type (not rebuilt): marks the ad passed to listeners.
 */
public interface Ad {
}
