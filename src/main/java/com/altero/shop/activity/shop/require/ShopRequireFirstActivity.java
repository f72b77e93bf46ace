/*
 * The first screen of the application flow collects the shop name and a category, then forwards
 * them with the incoming bundle to ShopRequireSecondActivity. The category comes back from
 * CategoryActivity through onActivityResult and is kept in currentCategoryBean until Next is
 * pressed.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.altero.shop.bean.CategoryBean;
import com.altero.shop.views.ShakeAnimation;

public class ShopRequireFirstActivity extends BaseActivity {

    private EditText name_et;
    /**
     * Null until a category is returned. The Next handler will not continue while it is null.
     */
    private CategoryBean currentCategoryBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_require_first);
        initView();
        initListener();
    }

    private void initListener() {
        BackButtonListener();

        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name made only of spaces counts as empty because of trim.
                if (name_et.getText().toString().trim().equals("")) {
                    ShakeAnimation.create().with(findViewById(R.id.name_et)).start();
                    return;
                }
                if (currentCategoryBean == null) {
                    showErrorToast("选择类别");
                    ShakeAnimation.create().with(findViewById(R.id.category_ll)).start();
                    return;
                }

                Intent mIntent = new Intent(ShopRequireFirstActivity.this, ShopRequireSecondActivity.class);
                // The incoming bundle is extended in place, so every key that earlier steps added
                // travels on to the next screen.
                Bundle bundle = getIntent().getBundleExtra("bundle");
                bundle.putString("categoryid", currentCategoryBean.getCategoryid());
                bundle.putString("categorytitle", currentCategoryBean.getTitle());
                bundle.putString("name", name_et.getText().toString().trim());
                mIntent.putExtra("bundle", bundle);
                startActivity(mIntent);
            }
        });
    }

    private void initView() {
        name_et = findViewById(R.id.name_et);
        findViewById(R.id.category_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ShopRequireFirstActivity.this, CategoryActivity.class);
                // Request code 100 is not checked in onActivityResult; only the result code is.
                startActivityForResult(mIntent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both the select result code and non-null data. Any other result leaves the
        // previous choice and label unchanged.
        if (resultCode == CategoryActivity.Category_SELECT && data != null) {
            currentCategoryBean = (CategoryBean) data.getSerializableExtra("CategoryBean");
            ((TextView) findViewById(R.id.category_tv)).setText(currentCategoryBean.getTitle());
        }
    }
}
