// Stand-in for the jzxiang TimePickerDialog: a dialog with a title and the framework's DatePicker
// (YEAR_MONTH_DAY) or TimePicker (HOURS_MINS), set to the current time. 确定 hands the picked time,
// in milliseconds, to the OnDateSetListener; the fields not picked keep the current time's values.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private Type type;
    private String title;
    private OnDateSetListener callBack;
    /** 0 means the time the dialog opens. */
    private long currentMillseconds;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        if (currentMillseconds != 0) {
            calendar.setTimeInMillis(currentMillseconds);
        }
        final DatePicker datePicker;
        final TimePicker timePicker;
        // Any type other than HOURS_MINS, including a dialog built without setType, gets only the
        // date picker in this stub, while the library's default type, ALL, lets the user pick the
        // date and the time together.
        if (type == Type.HOURS_MINS) {
            datePicker = null;
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker = null;
            datePicker = new DatePicker(getActivity());
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(timePicker != null ? timePicker : datePicker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    if (timePicker != null) {
                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                        calendar.set(Calendar.MINUTE, timePicker.getMinute());
                    } else {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    }
                    currentMillseconds = calendar.getTimeInMillis();
                    if (callBack != null) {
                        callBack.onDateSet(TimePickerDialog.this, currentMillseconds);
                    }
                })
                .create();
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            dialog.callBack = callBack;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            dialog.currentMillseconds = millseconds;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
