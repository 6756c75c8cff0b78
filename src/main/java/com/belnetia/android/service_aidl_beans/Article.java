/*
 * Serializable bean for one article on a plate, holding its position number and title. Both values
 * are plain strings with getters and setters, and toString prints the two.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 业务层对象
 * @ClassName:		Article
 * @Description:	版面上的一篇文章，版面摘要中按顺序显示其标题。
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 文章在版面中的序号
	 */
	private String serialNo;

	/**
	 * 文章标题
	 */
	private String title;

	public Article() {
		super();
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "Article [serialNo=" + serialNo + ", title=" + title + "]";
	}
}
