/*
 * Payload with two separate message lists, messageList of MsgNorBean entries and userMessage of
 * MsgSysBean entries, each read and written on its own; toString prints both.
 */
package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

public class MsgData implements Serializable{
	
	private List<MsgNorBean> messageList;
	private List<MsgSysBean> userMessage;
	
	@Override
	public String toString() {
		return "MsgData [messageList=" + messageList + ", userMessage="
				+ userMessage + "]";
	}
	public List<MsgNorBean> getMessageList() {
		return messageList;
	}
	public void setMessageList(List<MsgNorBean> messageList) {
		this.messageList = messageList;
	}
	public List<MsgSysBean> getUserMessage() {
		return userMessage;
	}
	public void setUserMessage(List<MsgSysBean> userMessage) {
		this.userMessage = userMessage;
	}
	
}
