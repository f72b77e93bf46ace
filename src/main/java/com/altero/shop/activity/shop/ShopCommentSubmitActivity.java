/*
 * Extends the comment submit screen with a star rating that starts at 5 and sends it as the score
 * parameter.
 */
package com.altero.shop.activity.shop;

import com.altero.shop.R;
import com.altero.shop.activity.topic.comment.CommentSubmitActivity;

import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class ShopCommentSubmitActivity extends CommentSubmitActivity {
    private MaterialRatingBar ratingbar;

    @Override
    public void initView() {
        super.initView();

        ratingbar = (MaterialRatingBar) findViewById(R.id.ratingbar);
        ratingbar.setRating(5);
    }

    @Override
    public void initListener() {
        super.initListener();

    }

    @Override
    protected HashMap<String, String> getRequireHashMap() {
        HashMap<String, String> params = new HashMap<>();
        // getRating returns a float, so the default of 5 is sent as "5.0"; ratingbar must already
        // be set by initView.
        params.put("score", "" + ratingbar.getRating());
        return params;
    }

    @Override
    public int layoutid() {
        return R.layout.activity_comment_shop_submit;
    }
}
