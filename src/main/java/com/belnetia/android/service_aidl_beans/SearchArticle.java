/*
 * Serializable bean for one search hit. All fields are strings, and which ones are filled depends
 * on the result type. abstractContent, topic and content can only be written here, while the other
 * fields have both getters and setters.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 检索结果中的一条文章.
 * type "0" 报纸文章, "1" 新闻快讯, "2" 互联网文章; 各类型只填写 TopicTask 为它设置的字段.
 */
public class SearchArticle implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 结果类型: "0", "1" 或 "2"
	 */
	private String type;
	private String title;
	/**
	 * 报纸文章的摘要
	 */
	private String abstractContent;
	/**
	 * Id of a paper article's result.
	 */
	private String articleId;
	/**
	 * 发布日期, 按服务端给出的文本保存
	 */
	private String data;
	/**
	 * plateId, productId and volumeId are kept as text, so any numeric check is left to whoever
	 * reads them.
	 */
	private String plateId;
	private String productId;
	private String productName;
	/**
	 * Written through setTopic but never read back in this class.
	 */
	private String topic;
	private String volumeId;
	/**
	 * 报纸文章: 读取正文的地址; 互联网文章: 在浏览器中打开的地址
	 */
	private String url;
	/**
	 * Id of a flash result.
	 */
	private String newsFlashId;
	/**
	 * 快讯内容, 或互联网文章的摘要
	 */
	private String content;
	/**
	 * 快讯图片的相对路径, 显示时加在文件服务器地址之后
	 */
	private String image;

	/**
	 * Compare with "0", "1" or "2" using equals, since the type is stored as text.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getPlateId() {
		return plateId;
	}

	public void setPlateId(String plateId) {
		this.plateId = plateId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNewsFlashId() {
		return newsFlashId;
	}

	public void setNewsFlashId(String newsFlashId) {
		this.newsFlashId = newsFlashId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
