/*
 * Response for a paged list of ProgressBean items: BaseResponse supplies the common fields, and
 * data holds a ProgressListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class ProgressListResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -3100299924567238696L;
	private ProgressListData data;

	public ProgressListData getData() {
		return data;
	}

	public void setData(ProgressListData data) {
		this.data = data;
	}

	/**
	 * PagerData paging fields plus the items list; as a non-static inner class it needs an
	 * enclosing ProgressListResponse instance.
	 */
	public class ProgressListData extends PagerData implements Serializable {

		private static final long serialVersionUID = 2992714119670787789L;
		private List<ProgressBean> items;

		public List<ProgressBean> getItems() {
			return items;
		}

		public void setItems(List<ProgressBean> items) {
			this.items = items;
		}
	}
}
