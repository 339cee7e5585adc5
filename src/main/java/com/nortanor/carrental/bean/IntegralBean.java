/*
 * Serializable holder for one points record: a name, a creation time, a points value and the
 * user's running total. All four are kept as strings and come with getters, setters and a
 * toString.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;

/**
 * One points record. count is the user's total and is carried by the first record.
 */
public class IntegralBean implements Serializable{

	private String name;
	private String createTime;
	/**
	 * Stored as a string like the other three fields, so any arithmetic on points or totals must
	 * parse it first.
	 */
	private String integtral;
	private String count;

	@Override
	public String toString() {
		return "IntegralBean [name=" + name + ", createTime=" + createTime + ", integtral=" + integtral + ", count=" + count + "]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIntegtral() {
		return integtral;
	}

	public void setIntegtral(String integtral) {
		this.integtral = integtral;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
