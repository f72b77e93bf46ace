/*
 * Shows a user's profile details inside a scrollable container. onCreateView only inflates the
 * layout. Once onActivityCreated runs, initView asks the host activity for user info by casting it
 * to PersonalRootActivity, so the fragment must be attached to that activity type or the cast
 * fails. setUserInfo writes into the inflated views through getView, so it needs the view to exist
 * when it is called.
 */
package com.altero.shop.activity.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.personal.scrollablelayout.ScrollAbleFragment;
import com.altero.shop.bean.UserBean;

public class PersonalInfoFragment extends ScrollAbleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_info_personal, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
    }

    protected void initView() {
        ((PersonalRootActivity) getActivity()).requireUserInfo();
    }

    protected void initListener() {
    }

    /**
     * Hands the whole root view to the scrollable container as the view it tracks for scrolling.
     */
    @Override
    public View getScrollableView() {
        return getView();
    }


    public void setUserInfo(UserBean bean) {
        TextView name_tv = (TextView) this.getView().findViewById(R.id.name_tv);
        TextView age_tv = (TextView) this.getView().findViewById(R.id.age_tv);
        TextView sex_tv = (TextView) this.getView().findViewById(R.id.sex_tv);
        TextView introduce_tv = (TextView) this.getView().findViewById(R.id.introduce_tv);
        TextView city_tv = (TextView) this.getView().findViewById(R.id.city_tv);
        TextView job_tv = (TextView) this.getView().findViewById(R.id.job_tv);
        TextView birth_tv = (TextView) this.getView().findViewById(R.id.birth_tv);
        TextView school_tv = (TextView) this.getView().findViewById(R.id.school_tv);
        TextView address_tv = (TextView) this.getView().findViewById(R.id.address_tv);

        // A null city name is replaced by the placeholder text rather than being passed to
        // setText.
        city_tv.setText(bean.getCityname() == null ? "未填写" : bean.getCityname());

    }

}
