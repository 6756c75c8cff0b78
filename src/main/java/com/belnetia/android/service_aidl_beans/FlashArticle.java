/*
 * Serializable holder for one news flash's detail: image path, title, body text and date. Only
 * title and contents can be read back here, while image and date have setters only.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 一条新闻快讯的详情, 由 LoadFlashDetailProtocol 读出.
 */
public class FlashArticle implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 图片的相对路径
	 */
	private String image;
	private String title;
	/**
	 * 快讯正文
	 */
	private String contents;
	private String date;

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
