/*
 * Response for a paged list of service comments: BaseResponse supplies the common fields, and data
 * holds a ServiceCommentListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceCommentListResponse extends BaseResponse implements
		Serializable {

	private static final long serialVersionUID = -7513824294585762607L;
	private ServiceCommentListData data;

	public ServiceCommentListData getData() {
		return data;
	}

	public void setData(ServiceCommentListData data) {
		this.data = data;
	}

	/**
	 * Adds the ServiceCommentBean items to the PagerData paging fields; as an inner class it needs
	 * an enclosing response instance.
	 */
	public class ServiceCommentListData extends PagerData implements
			Serializable {

		private static final long serialVersionUID = -2460583263164431996L;
		private List<ServiceCommentBean> items;

		public List<ServiceCommentBean> getItems() {
			return items;
		}

		public void setItems(List<ServiceCommentBean> items) {
			this.items = items;
		}

	}
}
