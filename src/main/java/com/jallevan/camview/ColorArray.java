/*
 * Callbacks for delivering frames, progress and size changes into an int color buffer.
 */
package com.jallevan.camview;

interface ColorArray {
	public void frameReady();
	public void onProgress(int thousandth, int milliseconds);
	public boolean dimensionChanged(int width, int height);
	public int[] getColorBuffer();
}
