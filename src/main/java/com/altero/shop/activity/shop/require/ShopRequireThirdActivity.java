/*
 * Third step of the shop application form. It collects three more uploaded photos and forwards
 * them, with all the data from the previous step, to ShopRequireEndActivity. It follows the second
 * step's pattern with the same view ids: each image view triggers BasePhotoActivity's
 * startPictureSelect, onPhotoSelectSuccess shows the local preview, and the upload callbacks set
 * or clear the photo name tied to that view.
 */
package com.altero.shop.activity.shop.require;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altero.shop.R;
import com.altero.shop.activity.common.BasePhotoActivity;
import com.altero.shop.views.ShakeAnimation;

import org.json.JSONObject;

public class ShopRequireThirdActivity extends BasePhotoActivity {
    private ImageView facade_iv, inside_iv, logo_iv;


    /**
     * Photo names bound by view id: facade_iv holds the license photo, inside_iv the id photo and
     * logo_iv the permit photo, as the keys written on completion show. Each stays null until its
     * upload succeeds.
     */
    private String currentPhotoUrl, currentPhotoUrl2, currentPhotoUrl3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_require_third);

        initView();

        initListener();
    }


    private void initView() {
        initProgressDialog();

        setNeedCropImage(false);

        facade_iv = (ImageView) findViewById(R.id.facade_iv);
        inside_iv = (ImageView) findViewById(R.id.inside_iv);
        logo_iv = (ImageView) findViewById(R.id.logo_iv);
    }


    private void initListener() {
        BackButtonListener();

        // Each demo button opens DemoImageActivity with the sample drawable for its photo, passed
        // by resource id: license, id and permit in turn.
        findViewById(R.id.facade_demo_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireThirdActivity.this, DemoImageActivity.class);
                intent.putExtra("demoimage", R.drawable.shop_require_licese_large);
                startActivity(intent);
            }
        });

        findViewById(R.id.inside_demo_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireThirdActivity.this, DemoImageActivity.class);
                intent.putExtra("demoimage", R.drawable.shop_require_id_large);
                startActivity(intent);
            }
        });

        findViewById(R.id.logo_demo_tv1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopRequireThirdActivity.this, DemoImageActivity.class);
                intent.putExtra("demoimage", R.drawable.shop_require_permit_large);
                startActivity(intent);
            }
        });

        facade_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // Photos are checked in screen order and only the first missing one shakes. A
                // preview whose upload never succeeded still counts as missing.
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

                Intent intent = new Intent(ShopRequireThirdActivity.this, ShopRequireEndActivity.class);
                // The incoming bundle already holds the owner, address, location and earlier photo
                // entries from the second step. The three new names are added to it, so the end
                // screen gets the whole form in one bundle.
                Bundle bundle = getIntent().getBundleExtra("bundle");

                bundle.putString("license_photo", currentPhotoUrl);
                bundle.putString("id_photo", currentPhotoUrl2);
                bundle.putString("permit_photo", currentPhotoUrl3);


                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onPhotoSelectSuccess(String picPath, ImageView imageView) {
        // The preview uses the local file path as a file URI.
        ImageLoader.getInstance().displayImage("file://" + picPath, imageView);
    }

    @Override
    public void onPhotoUploadSuccess(String name, JSONObject info, ImageView imageView) {
        // Matching on view id means a callback for any other view is ignored.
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
        // A failed upload restores the empty placeholder and clears the stored name. The complete
        // button then blocks again until that photo is uploaded successfully.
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
