/*
 * Quantity picker made of plus and minus buttons around a count TextView inflated from
 * layout_goods_count_select. The TextView text is the only store of the count: each click parses
 * it, writes the new value back and passes it to the optional SetCountListener. Call setMaxCount
 * before use, since plus compares against it.
 */
package com.altero.shop.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altero.shop.R;

/**
 * @description: 数量选择
 */
public class CountLinearLayout extends LinearLayout {

    /**
     * Stays 0 until setMaxCount is called, and with 0 the plus button never increments any count
     * of 0 or more.
     */
    private int maxCount ; // 最大数量

    private TextView count_tv ;

    private SetCountListener onSetCountListener ;

    public CountLinearLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_goods_count_select, this, true);
        final Button add_bt =  (Button) findViewById(R.id.goods_count_add);
        final Button sub_bt = (Button) findViewById(R.id.goods_count_sub);
        count_tv = (TextView) findViewById(R.id.count_tv);

    	add_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The text must hold an integer; otherwise Integer.parseInt throws inside the
                // click handler.
                int count = Integer.parseInt(count_tv.getText().toString());
                // Re-enables minus, which the minus handler disabled once the count reached 1.
                if(count >= 1)
                    sub_bt.setEnabled(true);
                // At the limit the click changes nothing and the listener is not called; for
                // example, with maxCount 5 and count 5 the value stays 5.
                if(count >= maxCount)
                    return ;
                count_tv.setText("" + (count + 1));
                if(onSetCountListener != null)
                    onSetCountListener.onCountSet(count + 1);
			}
		});

		sub_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int count = Integer.parseInt(count_tv.getText().toString()) ;
				// Disables minus before the decrement so it goes inert at the bottom; for example,
				// count 2 disables minus and becomes 1.
				if (count <= 2)
					sub_bt.setEnabled(false);
				count_tv.setText("" + (count - 1));
                if(onSetCountListener != null)
                    onSetCountListener.onCountSet(count - 1);
			}
		});
    }

    public SetCountListener getOnSetCountListener() {
        return onSetCountListener;
    }

    public void setOnSetCountListener(SetCountListener onSetCountListener) {
        this.onSetCountListener = onSetCountListener;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 获取数量
     */
    public int getValue () {
        // Parses the displayed text, so it throws NumberFormatException if the text isn't an
        // integer.
        return Integer.parseInt(count_tv.getText().toString());
    }

    /**
     * Writes the text only: the minus button's enabled state and the listener stay as they were.
     */
    public void setValue (int value) {
        count_tv.setText("" + value);
    }

    public interface  SetCountListener {
        void onCountSet (int count);
    }
}
