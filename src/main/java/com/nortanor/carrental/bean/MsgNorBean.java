/*
 * Serializable holder for one notice: a numeric id plus title, zy, fbsj, img and content. Each
 * field has a getter and a setter, and toString prints all of them.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * A titled notice from the message list.
 */
public class MsgNorBean implements Serializable{

	/**
	 * The only numeric field; everything after it, times included, is a plain string, and no
	 * format is checked here.
	 */
	private int id;
	private String title;
	private String zy;
	private String fbsj;
	private String img;
	private String content;

	@Override
	public String toString() {
		return "MsgNorBean [id=" + id + ", title=" + title + ", zy=" + zy + ", fbsj=" + fbsj + ", img=" + img + ", content=" + content + "]";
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

	public String getZy() {
		return zy;
	}

	public void setZy(String zy) {
		this.zy = zy;
	}

	public String getFbsj() {
		return fbsj;
	}

	public void setFbsj(String fbsj) {
		this.fbsj = fbsj;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
