// Stand-in for TimePickerDialog's Type: which fields the dialog lets the user pick.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY,
    HOURS_MINS
}
