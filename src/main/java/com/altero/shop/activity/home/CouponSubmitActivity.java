/*
 * Builds a coupon from a form, checks its fields in a fixed order and posts them as string
 * parameters to the coupon send endpoint. onCreate sets the layout, then initView binds the views
 * and builds the date picker, then initListener attaches click handlers. The int fields way and
 * expire record which option row was tapped. The two check methods redraw icons and panels from
 * those fields, and doneClick reads them to decide which inputs are required. Picking a date calls
 * onDateSet, which stores the date in seconds and shows it as text.
 */
package com.altero.shop.activity.home;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.BaseResponse;
import com.altero.shop.tools.CompleteCallback;
import com.altero.shop.tools.OkHttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

public class CouponSubmitActivity extends BaseActivity implements OnDateSetListener {

    /**
     * Built once in initView with this activity as its callback, so a confirmed date arrives in
     * onDateSet.
     */
    private TimePickerDialog expireDateDialog;

    /**
     * Result code passed to setResult after a successful post, so a caller that started this
     * screen for a result can detect success.
     */
    public static final int COUPON_SUBMIT_SUCCESS = 0x909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_submit);
        // initView must run before initListener, because the listeners are attached to fields that
        // initView assigns; reversing the order would leave them null.
        initView();
        initListener();
    }

    protected void initView() {
        initProgressDialog();

        expirenum_tv1 = (TextView) findViewById(R.id.expirenum_tv1);

        way_ll_title1 = findViewById(R.id.way_ll_title1);
        way_ll1 = findViewById(R.id.way_ll1);
        way_ll2 = findViewById(R.id.way_ll2);

        way_ll_title3 = findViewById(R.id.way_ll_title3);

        way_ll_title2 = findViewById(R.id.way_ll_title2);
        expire_ll_title1 = findViewById(R.id.expire_ll_title1);
        expire_ll1 = findViewById(R.id.expire_ll1);
        expire_ll_title2 = findViewById(R.id.expire_ll_title2);
        expire_ll2 = findViewById(R.id.expire_ll2);

        way_iv1 = (ImageView) findViewById(R.id.way_iv1);
        way_iv2 = (ImageView) findViewById(R.id.way_iv2);
        way_iv3 = (ImageView) findViewById(R.id.way_iv3);
        expire_iv1 = (ImageView) findViewById(R.id.expire_iv1);
        expire_iv2 = (ImageView) findViewById(R.id.expire_iv2);

        name_et = (EditText) findViewById(R.id.name_et);
        count_et = (EditText) findViewById(R.id.count_et);
        waynum_et1 = (EditText) findViewById(R.id.waynum_et1);
        waynum_et2 = (EditText) findViewById(R.id.waynum_et2);
        threshold_et = (EditText) findViewById(R.id.threshold_et);
        countlimit_et = (EditText) findViewById(R.id.countlimit_et);
        expirenum_et2 = (EditText) findViewById(R.id.expirenum_et2);
        price_et = (EditText) findViewById(R.id.price_et);
        intro_et = (EditText) findViewById(R.id.intro_et);

        // Shows only year, month and day; confirming a date calls back into onDateSet.
        expireDateDialog = new TimePickerDialog.Builder()
                .setType(Type.YEAR_MONTH_DAY)
                .setTitleStringId("截止日期")
                .setCallBack(this)
                .build();
    }

    /**
     * Both fields stay 0 until an option row is tapped, and doneClick refuses to submit while
     * either is 0; the listeners set way to 1, 2 or 3 and expire to 1 or 2.
     */
    private int way, expire;
    /**
     * Seconds of the picked date, or 0 if none was picked; it is sent as whatever value it holds,
     * whichever expire option is chosen.
     */
    private long expire_time;

    /**
     * Marks the tapped option and shows its input panel; way 3 hides both panels because it needs
     * no number, and way 0 leaves the views untouched.
     */
    private void checkWayLL() {
        if (way == 1) {
            way_iv1.setImageResource(R.drawable.check_rect_checked);
            way_iv2.setImageResource(R.drawable.check_rect_uncheck);
            way_iv3.setImageResource(R.drawable.check_rect_uncheck);
            way_ll1.setVisibility(View.VISIBLE);
            way_ll2.setVisibility(View.GONE);
        } else if (way == 2) {
            way_iv1.setImageResource(R.drawable.check_rect_uncheck);
            way_iv2.setImageResource(R.drawable.check_rect_checked);
            way_iv3.setImageResource(R.drawable.check_rect_uncheck);
            way_ll1.setVisibility(View.GONE);
            way_ll2.setVisibility(View.VISIBLE);
        } else if (way == 3) {
            way_iv1.setImageResource(R.drawable.check_rect_uncheck);
            way_iv2.setImageResource(R.drawable.check_rect_uncheck);
            way_iv3.setImageResource(R.drawable.check_rect_checked);
            way_ll1.setVisibility(View.GONE);
            way_ll2.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern for validity: expire 1 shows the fixed-date panel and expire 2 shows the
     * days-after-claim panel.
     */
    private void checkExpireLL() {
        if (expire == 1) {
            expire_iv1.setImageResource(R.drawable.check_rect_checked);
            expire_iv2.setImageResource(R.drawable.check_rect_uncheck);
            expire_ll1.setVisibility(View.VISIBLE);
            expire_ll2.setVisibility(View.GONE);
        } else if (expire == 2) {
            expire_iv1.setImageResource(R.drawable.check_rect_uncheck);
            expire_iv2.setImageResource(R.drawable.check_rect_checked);
            expire_ll1.setVisibility(View.GONE);
            expire_ll2.setVisibility(View.VISIBLE);
        } else if (expire == 3) {
            expire_iv1.setImageResource(R.drawable.check_rect_uncheck);
            expire_iv2.setImageResource(R.drawable.check_rect_uncheck);
            expire_ll1.setVisibility(View.GONE);
            expire_ll2.setVisibility(View.GONE);
        }
    }

    private View way_ll_title1, way_ll_title2, way_ll_title3;
    private View way_ll1, way_ll2, expire_ll_title1, expire_ll_title2, expire_ll1, expire_ll2;

    private ImageView way_iv1, way_iv2, way_iv3, expire_iv1, expire_iv2;

    private EditText name_et, count_et, waynum_et1, waynum_et2, threshold_et, countlimit_et, expirenum_et2, price_et, intro_et;
    private TextView expirenum_tv1;

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideKeyboard();
                finish();
            }
        });
        way_ll_title1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                way = 1;
                checkWayLL();
            }
        });
        way_ll_title2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                way = 2;
                checkWayLL();
            }
        });
        way_ll_title3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                way = 3;
                checkWayLL();
            }
        });
        expire_ll_title1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                expire = 1;
                checkExpireLL();
            }
        });
        expire_ll_title2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                expire = 2;
                checkExpireLL();
            }
        });
        expirenum_tv1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is a dialog fragment, so it is shown through the support fragment
                // manager.
                expireDateDialog.show(getSupportFragmentManager(), "hour_minute");
            }
        });
        findViewById(R.id.reg_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doneClick();
            }
        });
    }

    /**
     * Stops at the first empty required field and shows a toast for it; only the amount field
     * matching the chosen way is checked, and way 3 leaves wayNum empty. The intro field is never
     * checked, so it may be blank.
     */
    private void doneClick() {
        if (name_et.getText().toString().trim().equals("")) {
            showErrorToast("输入优惠券名称");
            return;
        }
        if (count_et.getText().toString().trim().equals("")) {
            showErrorToast("输入优惠券数量");
            return;
        }
        if (way == 0) {
            showErrorToast("请选择优惠方式");
            return;
        }
        if (way == 1 && waynum_et1.getText().toString().trim().equals("")) {
            showErrorToast("请输入优惠金额");
            return;
        }
        if (way == 2 && waynum_et2.getText().toString().trim().equals("")) {
            showErrorToast("请输入优惠折扣");
            return;
        }
        String wayNum = "";
        if (way == 1)
            wayNum = waynum_et1.getText().toString().trim();
        else if (way == 2)
            wayNum = waynum_et2.getText().toString().trim();
        if (threshold_et.getText().toString().trim().equals("")) {
            showErrorToast("输入使用门槛");
            return;
        }
        if (countlimit_et.getText().toString().trim().equals("")) {
            showErrorToast("输入每人限制数量");
            return;
        }
        if (expire == 0) {
            showErrorToast("请选择有效期");
            return;
        }
        // For a fixed date the text view is checked, and only onDateSet fills it, so the user must
        // have picked a date.
        if (expire == 1 && expirenum_tv1.getText().toString().trim().equals("")) {
            showErrorToast("请输入固定有效期");
            return;
        }
        if (expire == 2 && expirenum_et2.getText().toString().trim().equals("")) {
            showErrorToast("请输入领取后有效天数");
            return;
        }
        // a fixed expiry date is sent through expire_time instead
        String expireDay = "";
        if (expire == 2)
            expireDay = expirenum_et2.getText().toString().trim();

        if (price_et.getText().toString().trim().equals("")) {
            showErrorToast("输入兑换价格");
            return;
        }

        // The progress dialog shown here is dismissed only in the response callback.
        progress.show();
        HashMap<String, String> parmas = new HashMap<String, String>();
        // The shop id comes from the signed-in user's data held by the application.
        parmas.put("shopid", getITopicApplication().getMyUserBeanManager().getInstance().getShopid());
        parmas.put("name", name_et.getText().toString().trim());
        parmas.put("totalcount", count_et.getText().toString().trim());
        parmas.put("point", price_et.getText().toString().trim());
        // Example: way 2 with 8 typed sends way "2" and way_num "8".
        parmas.put("way", "" + way);
        parmas.put("way_num", "" + wayNum);
        parmas.put("threshold", threshold_et.getText().toString().trim());
        parmas.put("countlimit", countlimit_et.getText().toString().trim());
        parmas.put("expire", "" + expire);
        // If a date was picked before switching to option 2, that stale value is still sent here.
        parmas.put("expire_time", "" + expire_time);
        parmas.put("expire_day", "" + expireDay);
        parmas.put("intro", intro_et.getText().toString().trim());
        OkHttpHelper.getInstance().post("http://203.0.113.1/api/coupon/send", parmas,
                new CompleteCallback<BaseResponse>(BaseResponse.class, getITopicApplication()) {

                    @Override
                    public void onComplete(Response response, BaseResponse result) {
                        // Dismissed before branching so both outcomes clear the progress dialog.
                        progress.dismiss();
                        if (result.isSuccess()) {
                            showErrorToast("发布成功");
                            // setResult must come before finish so the caller receives the code.
                            setResult(COUPON_SUBMIT_SUCCESS);
                            finish();
                        } else {
                            showErrorToast(result.getMessage());
                        }

                    }
                });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Example: 1700000000000 ms becomes 1700000000 s.
        expire_time = millseconds / 1000;
        // The full millisecond value, not the truncated seconds, is formatted as a local date for
        // display.
        Date date = new Date(millseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        expirenum_tv1.setText(sdf.format(date));
    }
}
