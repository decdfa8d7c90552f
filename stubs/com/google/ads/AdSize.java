/*
 * Stand-in for the Google ads SDK's banner sizes (com.google.ads): the size, in dp, that the plain
 * AdView stand-in takes.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
