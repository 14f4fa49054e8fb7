/*
 * Stand-in for Vitamio's LibsChecker (io.vov.vitamio), not the real library: the stand-in plays through
 * Android's own MediaPlayer, so there are no native libraries to check and the check always passes.
 */
package io.vov.vitamio;

import android.app.Activity;

/** 解码库检查（替身） */
public class LibsChecker {

	/** 检查解码库，总是可用 */
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
