package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * The logged-in user. account is the phone number; realname and cardno are empty until the
 * user is certified.
 */
public class UserInfo implements Serializable{

	private String uid;
	private String account;
	private String nickname;
	private String avatar;
	private String realname;
	private String cardno;

	@Override
	public String toString() {
		return "UserInfo [uid=" + uid + ", account=" + account + ", nickname=" + nickname + ", avatar=" + avatar + ", realname=" + realname + ", cardno=" + cardno + "]";
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	/**
	 * Certified once both the real name and the ID number are filled.
	 */
	public boolean isCert() {
		return realname != null && realname.length() > 0 && cardno != null && cardno.length() > 0;
	}
}
