package com.nortanor.carrental.bean;

/**
 * Answer of the version check. data.state is 0 for a forced update, 1 for an optional one and
 * any other value when the app is up to date; change describes the new version and url is where
 * its package is downloaded.
 */
public class VersionResult extends Result{
	private VersionData data;

	@Override
	public String toString() {
		return "VersionResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public VersionData getData() {
		return data;
	}

	public void setData(VersionData data) {
		this.data = data;
	}

	public static class VersionData {
		private int state;
		private String change;
		private String url;

		@Override
		public String toString() {
			return "VersionData [state=" + state + ", change=" + change + ", url=" + url + "]";
		}

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}

		public String getChange() {
			return change;
		}

		public void setChange(String change) {
			this.change = change;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
