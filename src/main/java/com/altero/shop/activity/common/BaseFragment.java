/*
 * Fragment side of the base classes: most helpers forward to the host activity cast to
 * BaseActivity, so the fragment has to run inside one, while the progress dialog is its own.
 * onDestroy cancels the OkHttpHelper calls tagged with this fragment.
 */
package com.altero.shop.activity.common;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.manager.ITopicApplication;
import com.altero.shop.tools.OkHttpHelper;

/**
 * Base of the app's fragments; they run inside a BaseActivity.
 */
public class BaseFragment extends Fragment {

    protected ProgressDialog progress;

    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public ITopicApplication getITopicApplication() {
        // getActivity is null while the fragment is detached, so this works only while attached.
        return (ITopicApplication) getActivity().getApplication();
    }

    public String getUserID() {
        return getITopicApplication().getMyUserBeanManager().getUserId();
    }

    public void initProgressDialog() {
        progress = new ProgressDialog(getActivity());
        progress.setMessage("请稍候...");
        progress.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs the view to exist and to hold an R.id.title_tv.
     */
    public void setTitleName(String name) {
        ((TextView) getView().findViewById(R.id.title_tv)).setText(name);
    }

    public void showErrorToast(String msg) {
        getBaseActivity().showErrorToast(msg);
    }

    public void showKeyboard(View view) {
        getBaseActivity().showKeyboard(view);
    }

    public void hideKeyboard() {
        getBaseActivity().hideKeyboard();
    }

    public boolean checkLogined() {
        return getBaseActivity().checkLogined();
    }

    /** Calls tagged with the fragment end with it, so that no answer reaches it once it has gone. */
    @Override
    public void onDestroy() {
        OkHttpHelper.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
