package com.e39.ak.e39ibus.app.gl;

/**
 * Stand-in for the head unit's camera-frame listener type (host code). The stand-in surface
 * delivers no frames, so it calls nothing on it.
 */
public interface FrameListener {
}
