/*
 * Response for a paged list of RemindBean items: BaseResponse supplies the common fields, and data
 * holds a RemindListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class RemindListResponse extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -3100299924567238696L;
	private RemindListData data;

	public RemindListData getData() {
		return data;
	}

	public void setData(RemindListData data) {
		this.data = data;
	}

	/**
	 * PagerData paging fields plus the items list; being non-static, each instance belongs to an
	 * enclosing RemindListResponse.
	 */
	public class RemindListData extends PagerData implements Serializable {

		private static final long serialVersionUID = 2992714119670787789L;
		private List<RemindBean> items;

		public List<RemindBean> getItems() {
			return items;
		}

		public void setItems(List<RemindBean> items) {
			this.items = items;
		}
	}
}
