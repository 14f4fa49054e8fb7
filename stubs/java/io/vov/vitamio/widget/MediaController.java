/*
 * Stand-in for Vitamio's MediaController (io.vov.vitamio.widget), not the real library: Android's own
 * android.widget.MediaController.
 */
package io.vov.vitamio.widget;

import android.content.Context;

/** 播放控制条（替身） */
public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
