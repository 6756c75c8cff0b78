/*
 * Keeps the screen width and height in one process-wide instance, created when the class loads;
 * callers store both through the setters and read them back, and each reads 0 until it is set.
 */
package com.belnetia.common.utils;

/**
 * 屏幕分辨率，WelcomeActivity启动时写入。
 */
public class Resolution {

	private static Resolution instance = new Resolution();

	private int screenWidth;
	private int screenHeight;

	private Resolution() {
	}

	public static Resolution getInstance() {
		return instance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
