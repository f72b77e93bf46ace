/*
 * Hosts a scrolling tab strip over a ViewPager with one ShopFragment page per shop category.
 * initView first adds a local "全部" category with an empty id, installs the pager adapter while it
 * still has no pages, then requests the category list. On success the server's categories are
 * appended after "全部" and one ShopFragment is built for each category, with arguments carrying its
 * categoryid and onlyfollow "1", before the pager is notified. The adapter reads tab titles from
 * categoryList and pages from fragmentList by the same index, so the two lists must stay in step.
 */
package com.altero.shop.activity.shop;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.bean.CategoryBean;
import com.altero.shop.bean.CategoryListResponse;
import com.altero.shop.tools.NetWorkCallback;
import com.altero.shop.tools.OkHttpHelper;
import com.altero.shop.tools.ValueUtil;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ShopRootFragment extends BaseFragment {
    /**
     * Index-aligned with fragmentList; index 0 is always the local "全部" entry.
     */
    private List<CategoryBean> categoryList;
    private List<BaseFragment> fragmentList;
    private IndicatorViewPager indicatorViewPager;
    private static final boolean SHOW_TOTAL = true;
    /**
     * Inflater for tab views; set before the adapter is installed, because getViewForTab uses it.
     */
    private LayoutInflater inflate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_service_root, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        fragmentList = new ArrayList<>();
        categoryList = new ArrayList<>();

        CategoryBean categoryBean = new CategoryBean();
        // An empty categoryid is what the "全部" page sends as its category filter.
        categoryBean.setCategoryid("");
        categoryBean.setTitle("全部");
        categoryList.add(categoryBean);

        Resources res = getResources();
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.fragment_tabmain_viewPager);
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) getView().findViewById(R.id.fragment_tabmain_indicator);
        int selectColor = res.getColor(R.color.red_color);
        // Selected tab gets a red_color bar, 3 dp converted to pixels.
        indicatorView.setScrollBar(new TextWidthColorBar(getActivity().getApplicationContext(), indicatorView, selectColor, ValueUtil.dip2px(getActivity(), 3)));

        int unSelectColor = res.getColor(R.color.text_black_color);
        // Both sizes are 16, so switching tabs changes only the text color.
        float selectSize = 16;
        float unSelectSize = 16;
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(selectSize, unSelectSize));

        // Keeps up to two pages on each side of the current one alive, so nearby ShopFragments
        // keep their loaded lists.
        viewPager.setOffscreenPageLimit(2);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);

        inflate = LayoutInflater.from(getActivity().getApplicationContext());
        // The count comes from fragmentList, which is still empty here, so no tabs show until the
        // category request succeeds.
        indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        HashMap<String, String> params = new HashMap<>();
        // The category list request carries no query fields.
        OkHttpHelper.getInstance().get("http://203.0.113.1/api/shop/categorylist", params, this, new NetWorkCallback<CategoryListResponse>(CategoryListResponse.class, getITopicApplication()) {
            @Override
            public void onSuccess(Response response, CategoryListResponse result) {
                if (result.isSuccess()) {
                    List<CategoryBean> items = result.getData().getItems();
                    categoryList.addAll(items);

                    // Iterates the whole categoryList, including "全部", so fragment i matches
                    // category i; three categories from the server give four tabs.
                    for (CategoryBean categoryBean : categoryList) {
                        ShopFragment shopFragment = new ShopFragment();
                        Bundle bundle = new Bundle();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("categoryid", categoryBean.getCategoryid());
                        // Each page, including "全部", sends onlyfollow "1" with its category.
                        map.put("onlyfollow", "1");
                        bundle.putSerializable("params", map);
                        shopFragment.setArguments(bundle);
                        fragmentList.add(shopFragment);
                    }
                    // Makes the tab strip and pager re-read the count and build the new pages.
                    indicatorViewPager.notifyDataSetChanged();
                } else {
                    showErrorToast(result.getMessage());
                }
            }

            // On failure no fragments are created and the pager stays empty; the user is told.
            @Override
            public void onFailure(Request request, Exception e) {
                showErrorToast("网络访问失败");
            }
        });
    }

    /**
     * Serves tabs and pages straight from the outer fragment's two lists.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // The tab_top layout's root must be a TextView, because the view is cast to one
                // below.
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }

            TextView textView = (TextView) convertView;
            textView.setText(categoryList.get(position).getTitle());
            // Tab width is the text's pixel width plus 20 dp; 64 px of text at a density where 20
            // dp is 40 px gives 104 px.
            textView.setWidth(getTextWidth(textView) + ValueUtil.dip2px(getContext(), 20));
            return convertView;
        }

        /**
         * 计算TextView中字符串的长度
         *
         * @param tv 要计算的TextView
         * @return TextView中字符串的长度
         */
        private int getTextWidth(TextView tv) {
            // A null view measures as 0, so the tab would be just the 20 dp padding wide.
            if (tv == null) {
                return 0;
            }
            Rect rect = new Rect();
            String str = tv.getText().toString();
            tv.getPaint().getTextBounds(str, 0, str.length(), rect);
            // left plus width equals the bounds' right edge, so any offset before the first glyph
            // is counted too.
            return rect.left + rect.width();
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return fragmentList.get(position);
        }
    }
}
