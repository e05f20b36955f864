/*
 * Declares one no-argument callback, loadComplete, for implementers to receive.
 */
package com.rentatix.blackbox.gallery;

public interface ImageLoadCompleteListener {
	 public void loadComplete(); 
}
