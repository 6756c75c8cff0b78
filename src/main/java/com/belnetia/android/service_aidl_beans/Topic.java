/*
 * Serializable container with no fields of its own that only nests Item, the bean for one entry of
 * the news-flash list. Item stores its strings as given. image, abstractContent and idEnd have
 * setters only, while newsFlashId, title, date and source can be read back.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 专题 (快讯) 数据.
 */
public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 快讯列表中的一项, 由 NewFlashActionProtocol 从 &lt;item&gt; 中读出.
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Id of the flash, used to load its detail when source is blank.
		 */
		private String newsFlashId;
		/**
		 * 图片的相对路径
		 */
		private String image;
		private String title;
		private String abstractContent;
		/**
		 * &lt;isEnd&gt; 的文本
		 */
		private String idEnd;
		/**
		 * 发布日期, 例如 "2013-05-20 10:30:00"; 列表显示其前10个字符
		 */
		private String date;
		/**
		 * 原文地址; 为空时按 newsFlashId 读取详情
		 */
		private String source;

		public String getNewsFlashId() {
			return newsFlashId;
		}

		public void setNewsFlashId(String newsFlashId) {
			this.newsFlashId = newsFlashId;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setAbstractContent(String abstractContent) {
			this.abstractContent = abstractContent;
		}

		public void setIdEnd(String idEnd) {
			this.idEnd = idEnd;
		}

		public String getDate() {
			return date;
		}

		/**
		 * Stored unchecked, so a value shorter than 10 characters reaches whoever cuts it.
		 */
		public void setDate(String date) {
			this.date = date;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}
	}
}
