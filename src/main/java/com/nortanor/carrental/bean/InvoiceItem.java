package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One invoice title, kept in the local database by DbUtils; id is the table's key.
 */
public class InvoiceItem implements Serializable{

	private int id;
	private String title;

	public InvoiceItem(){}

	public InvoiceItem(String title) {
		super();
		this.title = title;
	}

	@Override
	public String toString() {
		return "InvoiceItem [id=" + id + ", title=" + title + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
