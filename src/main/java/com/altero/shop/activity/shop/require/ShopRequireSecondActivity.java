/*
 * Second step of a multi-screen shop application form. It collects the owner's name, shop address,
 * mobile number, a map location and three uploaded photos, then forwards them to
 * ShopRequireThirdActivity. BasePhotoActivity drives the photo flow: tapping an image view calls
 * startPictureSelect, onPhotoSelectSuccess previews the chosen file, and the upload callbacks
 * record or clear the matching photo name. The complete button validates the inputs in a fixed
 * order and adds them to the bundle from the previous step, so later screens get the accumulated
 * form data.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BasePhotoActivity;
import com.altero.shop.bean.LocationBean;
import com.altero.shop.views.ShakeAnimation;

import org.json.JSONObject;

public class ShopRequireSecondActivity extends BasePhotoActivity {
    private EditText owner_name_et, address_et, owner_mobile_et;

    private ImageView facade_iv, inside_iv, logo_iv;

    /**
     * Set only from the map picker's result. While it is null, the complete button stops at the
     * location check.
     */
    private LocationBean targetLocationBean;

    /**
     * Uploaded photo names for the facade, inside and logo image views, in that order. Each stays
     * null until its upload succeeds and is set back to null when an upload fails.
     */
    private String currentPhotoUrl, currentPhotoUrl2, currentPhotoUrl3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_require_second);

        initView();

        initListener();
    }


    private void initView() {
        initProgressDialog();

        setNeedCropImage(false);

        owner_name_et = (EditText) findViewById(R.id.owner_name_et);
        address_et = (EditText) findViewById(R.id.address_et);
        owner_mobile_et = (EditText) findViewById(R.id.owner_mobile_et);

        facade_iv = (ImageView) findViewById(R.id.facade_iv);
        inside_iv = (ImageView) findViewById(R.id.inside_iv);
        logo_iv = (ImageView) findViewById(R.id.logo_iv);

    }


    private void initListener() {

        BackButtonListener();

        // Opens the map picker with request code 1, and the chosen location comes back through
        // onActivityResult.
        findViewById(R.id.map_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireSecondActivity.this, MapSelectActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The demo buttons only show a sample drawable, passed by resource id under the demoimage
        // extra.
        findViewById(R.id.facade_demo_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireSecondActivity.this, DemoImageActivity.class);
                intent.putExtra("demoimage", R.drawable.shop_require_facade);
                startActivity(intent);
            }
        });

        findViewById(R.id.inside_demo_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireSecondActivity.this, DemoImageActivity.class);
                intent.putExtra("demoimage", R.drawable.shop_require_inside_large);
                startActivity(intent);
            }
        });

        facade_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard from the text fields is hidden before the picture chooser starts.
                hideKeyboard();

                startPictureSelect(facade_iv);
            }
        });

        inside_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                startPictureSelect(inside_iv);
            }
        });

        logo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                startPictureSelect(logo_iv);
            }
        });


        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure. Text fields and
                // the location show an error toast, while a missing photo makes its image view
                // shake instead. Emptiness is tested on the untrimmed text, so a field of only
                // spaces passes here and is stored below as an empty string after trim.
                if (TextUtils.isEmpty(owner_name_et.getText().toString())) {
                    showErrorToast("输入真实姓名");
                    return;
                }

                if (TextUtils.isEmpty(address_et.getText().toString())) {
                    showErrorToast("输入店铺地址");
                    return;
                }

                if (TextUtils.isEmpty(owner_mobile_et.getText().toString())) {
                    showErrorToast("输入联系号码");
                    return;
                }

                if (targetLocationBean == null) {
                    showErrorToast("请选择地图位置");
                    return;
                }


                // A photo counts as present only after its upload succeeds. A preview shown after
                // selection alone leaves the field null.
                if (currentPhotoUrl == null) {
                    ShakeAnimation.create().with(facade_iv).start();
                    return;
                }

                if (currentPhotoUrl2 == null) {
                    ShakeAnimation.create().with(inside_iv).start();
                    return;
                }

                if (currentPhotoUrl3 == null) {
                    ShakeAnimation.create().with(logo_iv).start();
                    return;
                }

                Intent intent = new Intent(ShopRequireSecondActivity.this, ShopRequireThirdActivity.class);
                // The bundle built by the previous step is reused and extended, so keys from
                // earlier screens travel on with the ones added here.
                Bundle bundle = getIntent().getBundleExtra("bundle");

                bundle.putString("owner_name", owner_name_et.getText().toString().trim());
                bundle.putString("owner_mobile", owner_mobile_et.getText().toString().trim());
                bundle.putString("address", address_et.getText().toString().trim());
                bundle.putString("facade_photo", currentPhotoUrl);
                bundle.putString("inside_photo", currentPhotoUrl2);
                bundle.putString("logo", currentPhotoUrl3);


                bundle.putSerializable("LocationBean", targetLocationBean);

                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is compared, and the request code 1 used to start the map picker is
        // not checked. The map label then shows the city and district separated by a space.
        if (resultCode == MapSelectActivity.RESPONSE_CODE) {

            targetLocationBean = (LocationBean) data.getSerializableExtra("targetLocationBean");

            ((TextView) findViewById(R.id.map_tv)).setText(targetLocationBean.getCity() + " " + targetLocationBean.getDistrict());
        }
    }


    @Override
    public void onPhotoSelectSuccess(String picPath, ImageView imageView) {
        // The preview is loaded from the local path as a file URI, whether or not the upload later
        // succeeds.
        ImageLoader.getInstance().displayImage("file://" + picPath, imageView);
    }

    @Override
    public void onPhotoUploadSuccess(String name, JSONObject info, ImageView imageView) {
        // The view id tells which photo the callback belongs to, so each image view maps to one
        // field. An unknown id changes nothing.
        if (imageView.getId() == R.id.facade_iv) {
            currentPhotoUrl = name;
        } else if (imageView.getId() == R.id.inside_iv) {
            currentPhotoUrl2 = name;
        } else if (imageView.getId() == R.id.logo_iv) {
            currentPhotoUrl3 = name;
        }
    }

    @Override
    public void onPhotoUploadFail(ImageView imageView) {
        // On failure the placeholder replaces the preview and the matching field is cleared. The
        // complete button will then shake that view until a new upload succeeds.
        imageView.setImageResource(R.drawable.require_photo_empty);

        if (imageView.getId() == R.id.facade_iv) {
            currentPhotoUrl = null;
        } else if (imageView.getId() == R.id.inside_iv) {
            currentPhotoUrl2 = null;
        } else if (imageView.getId() == R.id.logo_iv) {
            currentPhotoUrl3 = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
