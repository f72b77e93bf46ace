/*
 * Callback through which saveImage reports whether saving the image succeeded or failed.
 */
package com.altero.shop.tools.imageloader;

public interface ImageSaveListener {
	public void onSaveSuccess();
	public void onSaveFail();
}
