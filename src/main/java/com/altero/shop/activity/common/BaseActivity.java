/*
 * Base of the app's screens. It gives access to ITopicApplication and the user id, sets up the
 * title bar through R.id.title_tv and R.id.back, lets subclasses create a progress dialog with
 * initProgressDialog and then use it as progress, and wraps toasts and showing and hiding the soft
 * keyboard. It also checks sign-in and opens a user's profile through classes named by string.
 */
package com.altero.shop.activity.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.altero.shop.R;
import com.altero.shop.manager.ITopicApplication;

/**
 * Base of the app's screens: the title bar, the progress dialog, tips and the keyboard.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Null until initProgressDialog runs; subclasses that skip that call must not use it.
     */
    protected ProgressDialog progress;

    public ITopicApplication getITopicApplication() {
        return (ITopicApplication) getApplication();
    }

    public String getUserID() {
        return getITopicApplication().getMyUserBeanManager().getUserId();
    }

    public void initProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setMessage("请稍候...");
        // Touches outside do not close the dialog; the Back key is not blocked by this setting.
        progress.setCanceledOnTouchOutside(false);
    }

    public void setTitleName(String name) {
        ((TextView) findViewById(R.id.title_tv)).setText(name);
    }

    /**
     * Needs a layout with an R.id.back view; the click finishes the screen.
     */
    public void BackButtonListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showErrorToast(String msg) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Failure and success tips use the same plain toast as errors.
     */
    public void showFailTips(String msg) {
        showErrorToast(msg);
    }

    public void showSuccessTips(String msg) {
        showErrorToast(msg);
    }

    public void showKeyboard(View view) {
        // Focus comes first so the input method has the view to attach to.
        view.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With nothing focused the decor view stands in, since hiding needs a window token.
        hideKeyboard(focus != null ? focus : getWindow().getDecorView());
    }

    /**
     * True when a user is signed in; otherwise opens the phone sign-in.
     */
    public boolean checkLogined() {
        if (getITopicApplication().getMyUserBeanManager().isLogin()) {
            return true;
        }
        // The sign-in screen's class name is built from the package name and resolved at runtime.
        startActivity(new Intent().setClassName(this, getPackageName() + ".activity.shop.require.ShopRequireMobileActivity"));
        return false;
    }

    /**
     * Opens the profile of the given user.
     */
    public void jumpToHisInfoActivity(String userid, String name, String avatar) {
        Intent intent = new Intent().setClassName(this, getPackageName() + ".activity.personal.PersonalRootActivity");
        intent.putExtra("to_userid", userid);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        startActivity(intent);
    }
}
