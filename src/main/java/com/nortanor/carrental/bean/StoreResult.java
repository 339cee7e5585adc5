package com.nortanor.carrental.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Stores of one city in data.mdxx. It travels to the search screen as an intent extra.
 */
public class StoreResult extends Result{
	private StoreData data;

	@Override
	public String toString() {
		return "StoreResult [data=" + data + ", getRet()=" + getRet()
				+ ", getMsg()=" + getMsg() + ", getDesp()=" + getDesp() + "]";
	}

	public StoreData getData() {
		return data;
	}

	public void setData(StoreData data) {
		this.data = data;
	}

	public static class StoreData implements Serializable{
		private List<StoreBean> mdxx;

		@Override
		public String toString() {
			return "StoreData [mdxx=" + mdxx + "]";
		}

		public List<StoreBean> getMdxx() {
			return mdxx;
		}

		public void setMdxx(List<StoreBean> mdxx) {
			this.mdxx = mdxx;
		}
	}
}
