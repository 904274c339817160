package com.alvanor.wordscramble;

import android.app.Application;

import com.badlogic.gdx.utils.GdxNativesLoader;

/**
 * Test stand-in for the device's libGDX natives: the JVM has none of libGDX's Android libraries, so
 * their loading is turned off before AndroidApplication's static initialiser runs.
 */
public class GdxTestApplication extends Application {
	static {
		GdxNativesLoader.disableNativesLoading = true;
	}
}
