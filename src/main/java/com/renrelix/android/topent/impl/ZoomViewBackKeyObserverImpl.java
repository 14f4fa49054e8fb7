/*
 * Callback with a single no-argument method, fired when a zoomed thumbnail view is clicked.
 */
package com.renrelix.android.topent.impl;

public interface ZoomViewBackKeyObserverImpl {
	public void zoomThumbViewClick();
}
