/*
 * Serializable bean for one plate of a newspaper issue, with a nested Subject for its section.
 * Besides scalar fields it carries lists of Region hot areas and Article titles, and both lists
 * stay null until their setters are called. toString prints id, name, path, productName and
 * isExistRegion only, leaving out the thumbnail, the subject and the lists.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;
import java.util.List;

/**
 * 业务层对象
 * @ClassName:		Plate
 * @Description:	报刊某一期中的一个版面。path 为版面压缩包的地址，页面文件名为 name 加 .htm 或 .html。
 *                  版面随 Intent 传递，因此只实现 Serializable。
 */
public class Plate implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 版面所属栏目，例如“要闻”。
	 */
	public static class Subject implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Section id, 0 until setId is called.
		 */
		private int id;

		private String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Never null, so "name + ' ' + subject name" labels read "A01 " rather than "A01 null"
		 * when the server sends no subject.
		 */
		public String getName() {
			return name == null ? "" : name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * 版面ID
	 */
	private int id;

	/**
	 * 版面名称，也是压缩包内页面文件的文件名（不含扩展名）。
	 */
	private String name;

	/**
	 * 版面压缩包地址
	 */
	private String path;

	/**
	 * 缩略图地址
	 */
	private String thumbnail;

	/**
	 * 所属报刊名称
	 */
	private String productName;

	/**
	 * 1 表示该版面有热区
	 */
	private int isExistRegion;

	/**
	 * Created with the plate, so getSubject() never returns null.
	 */
	private Subject subject = new Subject();

	/**
	 * Hot areas of this plate, null until setRegion is called.
	 */
	private List<Region> region;

	/**
	 * Articles listed in the plate summary, null until setListArticles is called.
	 */
	private List<Article> listArticles;

	public Plate() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getIsExistRegion() {
		return isExistRegion;
	}

	public void setIsExistRegion(int isExistRegion) {
		this.isExistRegion = isExistRegion;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public List<Region> getRegion() {
		return region;
	}

	public void setRegion(List<Region> region) {
		this.region = region;
	}

	public List<Article> getListArticles() {
		return listArticles;
	}

	public void setListArticles(List<Article> listArticles) {
		this.listArticles = listArticles;
	}

	@Override
	public String toString() {
		// Only scalar fields are printed, which keeps log lines short when the lists are large.
		return "Plate [id=" + id + ", name=" + name + ", path=" + path
				+ ", productName=" + productName + ", isExistRegion=" + isExistRegion + "]";
	}
}
