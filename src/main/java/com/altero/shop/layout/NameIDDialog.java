/*
 * Shows a titled single-choice list of NameIDBean entries, pre-checks the entry whose id equals
 * the given ID, and hands the tapped bean to AnswerListener. initView inflates
 * R.layout.dialog_question and fills its radio group with one inflated RadioButton per bean. It
 * then sets the question text and installs the view. A tap reports the bean first and then
 * dismisses the dialog.
 */
package com.altero.shop.layout;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.bean.NameIDBean;

import java.util.List;

/** 问卷对话框 */
public class NameIDDialog extends Dialog {
    public interface AnswerListener {

        public void onAnswer(NameIDBean bean);
    }

    public NameIDDialog(Context context, List<NameIDBean> beans, String title, String ID, final AnswerListener onAnswerListener) {
        super(context, R.style.LoadingDialog);
        initView(context, beans, title, ID, onAnswerListener);
    }

    private void initView(Context context, List<NameIDBean> beans, String title, String ID, final AnswerListener onAnswerListener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.dialog_question, null);

        // 获取数据
        RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_group);
        int padding = (int) context.getResources().getDimension(R.dimen.radio_margin);
        for (int i = 0; i < beans.size(); i++) {
            final RadioButton radio_btn = (RadioButton) inflater.inflate(R.layout.listitem_radiobutton, null);
            final NameIDBean bean = beans.get(i);
            radio_btn.setText(bean.getName());
            // Each button's view id is its list index, from 0 to size-1, so ids stay distinct
            // within the group.
            radio_btn.setId(i);
            // Calls equals on the bean id, so every bean needs a non-null id; a null ID leaves
            // every button unchecked.
            radio_btn.setChecked(bean.getId().equals(ID));
            radio_btn.setPadding(0, padding, 0, padding);
            radio_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAnswerListener != null)
                        onAnswerListener.onAnswer(bean);

                    dismiss();
                }
            });
            group.addView(radio_btn);
        }

        // 设置问题
        TextView title_tv = (TextView) view.findViewById(R.id.question_tv);
        title_tv.setText(title);
        // The title must be non-null; an empty title sets the question view to GONE so it takes no
        // layout space.
        if (title.equals(""))
            title_tv.setVisibility(View.GONE);

        setContentView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

}
