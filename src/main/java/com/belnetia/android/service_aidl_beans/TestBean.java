/*
 * Serializable id-and-name pair used as test data, with plain getters and setters and no checks.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 测试数据：TestXMLProtocal从R.raw.test读出的期次。
 */
public class TestBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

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
}
