/*
 * Adds a nested token payload to Result. getRet, getMsg and getDesp come from the base class and
 * getData from here, and toString prints the payload together with the base fields.
 */
package com.nortanor.carrental.bean;

/**
 * Answer of the upload token request; data.accesssToken is the token for the picture upload.
 */
public class EzvizResult extends Result{
	private TokenData data;

	@Override
	public String toString() {
		return "EzvizResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public TokenData getData() {
		return data;
	}

	public void setData(TokenData data) {
		this.data = data;
	}

	/**
	 * Static, so a TokenData can be created without an enclosing EzvizResult instance. It holds
	 * only the token string, with a getter and a setter.
	 */
	public static class TokenData {
		private String accesssToken;

		@Override
		public String toString() {
			return "TokenData [accesssToken=" + accesssToken + "]";
		}

		public String getAccesssToken() {
			return accesssToken;
		}

		public void setAccesssToken(String accesssToken) {
			this.accesssToken = accesssToken;
		}
	}
}
