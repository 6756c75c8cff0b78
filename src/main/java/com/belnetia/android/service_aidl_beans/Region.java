/*
 * Serializable bean for one hot area on a plate: its id, left, top, width, height and resource
 * path. Every value is a string exactly as the server sent it, so callers parse any numbers
 * themselves.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 业务层对象
 * @ClassName:		Region
 * @Description:	版面上的一个热区：位置、大小及其资源地址。数值按服务器原文保存。
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 热区ID
	 */
	private String id;

	/**
	 * 左边距
	 */
	private String left;

	/**
	 * 上边距
	 */
	private String top;

	/**
	 * Width and height are kept as text like left and top, with no unit conversion here.
	 */
	private String width;

	private String height;

	/**
	 * 热区资源地址
	 */
	private String path;

	public Region() {
		super();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLeft() {
		return left;
	}

	public void setLeft(String left) {
		this.left = left;
	}

	public String getTop() {
		return top;
	}

	public void setTop(String top) {
		this.top = top;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		// Prints all six fields.
		return "Region [id=" + id + ", left=" + left + ", top=" + top
				+ ", width=" + width + ", height=" + height + ", path=" + path + "]";
	}
}
