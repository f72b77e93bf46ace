/*
 * Adapts a list of CouponBean objects into grid cells. getView inflates a cell only when no
 * recycled one is offered, caches its three TextViews in a ViewHolder stored as the view's tag,
 * and on reuse reads that holder back instead of searching the view tree again. Each call then
 * fills the cached views from the bean at that position, so the list given to the constructor
 * supplies both the item count and the cell contents.
 */
package com.altero.shop.activity.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.CouponBean;

import java.util.List;

public class GridCouponAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so getCount and getView always read the caller's current
     * list.
     */
    private List<CouponBean> list;
    private BaseActivity mContext;

    public GridCouponAdapter(BaseActivity mContext, List<CouponBean> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled cell, so a new one is inflated and tagged;
        // otherwise the tag set in this branch is cast back to a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_goods, null);
            holder.waynum_tv = (TextView) convertView.findViewById(R.id.waynum_tv);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.threshold_tv = (TextView) convertView.findViewById(R.id.threshold_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponBean bean = list.get(position);
        holder.title_tv.setText(bean.getName());
        holder.threshold_tv.setText(bean.findThresholdText());
        holder.waynum_tv.setText(bean.findWayNumText());

        return convertView;
    }

    public static class ViewHolder {
        private TextView threshold_tv;
        private TextView title_tv;
        private TextView waynum_tv;
    }
}
