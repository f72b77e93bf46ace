/*
 * Shows and edits the current shop's work state: whether its promotion task is running, the points
 * given per work, and today's and this month's forward counts. Each time the fragment is shown or
 * resumed while visible, checkExtendDate asks the workcount endpoint for the logged-in shop and
 * fills the views in the callback. The isCheckingMoney flag is shared by onHiddenChanged, onResume
 * and that callback, so only one request runs at a time. initView must have found the views in
 * onActivityCreated before any of this runs. Its buttons change the point value through modify,
 * toggle the task through swipwork, and open the scan and worker list screens.
 */
package com.altero.shop.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.layout.FriendApplyDialog;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.bean.HashMapResponse;
import com.altero.shop.bean.StringResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class WorkFragment extends BaseFragment {
    private TextView status_tv;
    private TextView idcode_tv;
    private TextView price_tv;
    private TextView count_day_tv;
    private TextView count_month_tv;
    /**
     * Opens the worker list screen when clicked; it is looked up as a TextView, not a Button.
     */
    private TextView item_btn2;


    private Button status_btn;
    private Button item_btn;

    /**
     * Row that holds the point value; it is visible only while the returned work status is 1.
     */
    private View price_ll;

    /**
     * Last value passed to onHiddenChanged; it starts false, so the first onResume fetches data.
     */
    private boolean fragmentIsHidden;
    /**
     * Set before a workcount request and cleared in that request's callback (or at once when no
     * request is sent), so show and resume events that arrive together start one request, not two.
     */
    private boolean isCheckingMoney;

    /**
     * Hiding only records the flag; showing again fetches fresh data unless a request is already
     * in flight.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        fragmentIsHidden = hidden;
        if (!hidden) {
            if (!isCheckingMoney) {
                isCheckingMoney = true;
                checkExtendDate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While hidden no fetch is made, since onHiddenChanged(false) fetches once the fragment is
        // shown.
        if (!fragmentIsHidden) {
            if (!isCheckingMoney) {
                isCheckingMoney = true;
                checkExtendDate();
            }
        }
    }


    /**
     * When logged out it clears the fields, hides the price row and sets the logged-out title
     * without any request. Otherwise it shows the id code at once, sends the shop id to workcount,
     * and fills status, points and counts in the callback.
     */
    private void checkExtendDate() {
        if (!getITopicApplication().getMyUserBeanManager().isLogin()) {
            setTitleName("未登录");
            idcode_tv.setText("");
            price_ll.setVisibility(View.GONE);
            status_tv.setText("");
            // No callback runs on this path, so the guard has to be released here or later shows
            // would never fetch again.
            isCheckingMoney = false;
            return;
        }
        idcode_tv.setText("唯一识别码：" + getITopicApplication().getMyUserBeanManager().getInstance().getIdcode());
        Map<String, String> map = new HashMap<String, String>();
        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance()
                        .getShopid());
        OkHttpHelper.getInstance()
                .get("http://203.0.113.10/api/shop/workcount", map,
                        new CompleteCallback<HashMapResponse>(
                                HashMapResponse.class, getITopicApplication()) {
                            @Override
                            public void onComplete(Response response,
                                                   HashMapResponse result) {
                                // A failed result leaves the views as they were and shows no
                                // message.
                                if (result.isSuccess()) {
                                    setTitleName(getITopicApplication()
                                            .getMyUserBeanManager().getInstance().getName());
                                    // The workstatus value must parse as an integer; 1 draws the
                                    // running state with a red button to stop, and any other
                                    // number draws the stopped state with the start button.
                                    if (Integer.parseInt(result.getData().get("workstatus")) == 1) {
                                        price_ll.setVisibility(View.VISIBLE);
                                        status_btn.setBackgroundResource(R.drawable.workred_circle_bg);
                                        status_btn.setText("立即结束");
                                        status_tv.setText("推广任务正在进行中…");
                                    } else {
                                        price_ll.setVisibility(View.GONE);
                                        status_btn.setBackgroundResource(R.drawable.working_circle_bg);
                                        status_btn.setText("立即开启");
                                        status_tv.setText("推广任务已经结束！");
                                    }

                                    // Adding an empty string turns a missing map entry into the
                                    // text null instead of passing null to setText.
                                    price_tv.setText(result.getData().get("workpoint") + "");
                                    // The text is cleared, then built from three parts with only
                                    // the number coloured; for a count of 5 the line reads
                                    // 今日：已转发5次 with the 5 in red. Without the reset each refresh
                                    // would add to the old text.
                                    count_day_tv.setText("");
                                    count_day_tv.append("今日：已转发");
                                    count_day_tv.append(initCellSpanString(getResources()
                                            .getColor(R.color.red_color), result.getData().get("work_count_today") + ""));
                                    count_day_tv.append("次");

                                    count_month_tv.setText("");
                                    count_month_tv.append("本月：已转发");
                                    count_month_tv.append(initCellSpanString(getResources()
                                            .getColor(R.color.red_color), result.getData().get("work_count_month") + ""));
                                    count_month_tv.append("次");
                                }
                                // Reached on success and on a failed result alike, so the next
                                // show or resume can fetch again.
                                isCheckingMoney = false;
                            }
                        });
    }

    /**
     * Colours every character of text from index 0 to its length; EXCLUSIVE_EXCLUSIVE keeps the
     * span from growing over text typed at its edges. An empty string gives a zero-length span.
     */
    private SpannableString initCellSpanString(int color, String text) {
        SpannableString mSpannableString = new SpannableString(text);
        mSpannableString.setSpan(new ForegroundColorSpan(color), 0,
                text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannableString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(layoutid(), container, false);
        return view;
    }

    /**
     * 初始化控件状态
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned, so getView() is no longer null when the views are
        // looked up.
        initView();
    }


    protected void initView() {
        status_tv = (TextView) getView().findViewById(R.id.status_tv);
        idcode_tv = (TextView) getView().findViewById(R.id.idcode_tv);
        price_tv = (TextView) getView().findViewById(R.id.price_tv);
        count_day_tv = (TextView) getView().findViewById(R.id.count_day_tv);
        count_month_tv = (TextView) getView().findViewById(R.id.count_month_tv);
        item_btn2 = (TextView) getView().findViewById(R.id.item_btn2);
        status_btn = (Button) getView().findViewById(R.id.status_btn);
        item_btn = (Button) getView().findViewById(R.id.item_btn);
        price_ll = getView().findViewById(R.id.price_ll);
        status_tv = (TextView) getView().findViewById(R.id.status_tv);

        // Opens a dialog that asks how many points a user gets per work; confirming shows the
        // value at once and then posts it to modify.
        item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final FriendApplyDialog followDialog = new FriendApplyDialog(
                        getBaseActivity(), new FriendApplyDialog.SureButtonClick() {
                    @Override
                    public void onSureButtonClick(FriendApplyDialog dialog,
                                                  String content) {
                        // Set before the server answers; a failed modify only shows a toast and
                        // leaves this value on screen until the next workcount refresh.
                        price_tv.setText(content + "");


                        Map<String, String> map = new HashMap<String, String>();
                        map.put("event", "workpoint");
                        map.put("value", content);
                        // The shop id is read when the dialog is confirmed, not when the button is
                        // clicked.
                        map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                        OkHttpHelper.getInstance()
                                .post("http://203.0.113.10/api/shop/modify", map,
                                        new CompleteCallback<BaseResponse>(
                                                BaseResponse.class, getITopicApplication()) {
                                            @Override
                                            public void onComplete(Response response,
                                                                   BaseResponse result) {
                                                if (!result.isSuccess()) {
                                                    showErrorToast(result.getMessage());
                                                }
                                            }
                                        });
                    }
                });
                // The keyboard is raised only once the dialog is showing, so it targets an input
                // field that is already on screen.
                followDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        showKeyboard(followDialog.tag_et);
                    }
                });
                followDialog.title_tv.setText("用户打工一次能获取多少钻石？");
                followDialog.tag_et.setHint("输入钻石数");
                // A number input type gives a digit keyboard for the point count.
                followDialog.tag_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                followDialog.show();
            }
        });

        // Asks the server to switch the task state. The returned data is the new state and is
        // drawn like in checkExtendDate, with 1 meaning running. A failed result shows a toast and
        // changes nothing.
        status_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
                OkHttpHelper.getInstance()
                        .post("http://203.0.113.10/api/shop/swipwork", map,
                                new CompleteCallback<StringResponse>(
                                        StringResponse.class, getITopicApplication()) {
                                    @Override
                                    public void onComplete(Response response,
                                                           StringResponse result) {
                                        if (result.isSuccess()) {
                                            // The data string must parse as an integer, for
                                            // example "1" gives the running state and "0" the
                                            // stopped one.
                                            if (Integer.parseInt(result.getData()) == 1) {
                                                price_ll.setVisibility(View.VISIBLE);
                                                status_btn.setBackgroundResource(R.drawable.workred_circle_bg);
                                                status_btn.setText("立即结束");
                                                status_tv.setText("推广任务正在进行中…");
                                            } else {
                                                price_ll.setVisibility(View.GONE);
                                                status_btn.setBackgroundResource(R.drawable.working_circle_bg);
                                                status_btn.setText("立即开启");
                                                status_tv.setText("推广任务已经结束！");
                                            }
                                        } else {
                                            showErrorToast(result.getMessage());
                                        }

                                    }
                                });
            }
        });

        // Opens the scan screen.
        getView().findViewById(R.id.scan_btn).setOnClickListener(v -> startActivity(new Intent(getActivity(), FishScanActivity.class)));
        item_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), WorkerActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Layout inflated by onCreateView.
     */
    public int layoutid() {
        return R.layout.activity_work;
    }

}
