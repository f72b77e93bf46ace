/*
 * Response for a paged list of pictures: BaseResponse supplies the common response fields, and
 * data holds a PictureListData.
 */
package com.altero.shop.bean;

import java.io.Serializable;
import java.util.List;

public class PictureListResponse extends BaseResponse implements Serializable{

    private static final long serialVersionUID = -3100299924567238696L;
    private PictureListData data;

    public PictureListData getData() {
        return data;
    }

    public void setData(PictureListData data) {
        this.data = data;
    }

    /**
     * Adds a list of PictureBean items to the PagerData paging fields; being non-static, each
     * instance is tied to an enclosing response instance.
     */
    public class PictureListData extends PagerData implements Serializable {

        private static final long serialVersionUID = 2992714119670787789L;
        private List<PictureBean> items;

        public List<PictureBean> getItems() {
            return items;
        }

        public void setItems(List<PictureBean> items) {
            this.items = items;
        }
    }
}
