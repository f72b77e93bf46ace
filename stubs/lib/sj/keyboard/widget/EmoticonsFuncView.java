// Stand-in for XhsEmoticonsKeyboard's EmoticonsFuncView: the emoticon panel. A grid shows the
// current page of a PageSetAdapter, its last cell being the delete key; a row of tabs below, each
// showing its page's first emoticon, switches pages. Taps go to the page's listener.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sj.emoji.EmojiBean;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.EmoticonEntity;

/**
 * Unlike the library, where this panel is a ViewPager swiped between pages, here it is a vertical
 * LinearLayout that holds both the grid and the tab row, and pages change only by tapping a tab.
 */
public class EmoticonsFuncView extends LinearLayout {
    private final GridView grid;
    private final LinearLayout tabs;
    private final int cellSize;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        cellSize = (int) (40 * getResources().getDisplayMetrics().density);
        grid = new GridView(context);
        grid.setNumColumns(7);
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabs = new LinearLayout(context);
        tabs.setBackgroundColor(0xFFF2F2F2);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, cellSize));
    }

    public void setAdapter(final PageSetAdapter adapter) {
        tabs.removeAllViews();
        for (final PageSetAdapter.PageSetEntity page : adapter.getPageSetEntityList()) {
            View tab = cell(page.emoticons.get(0));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
            tabs.addView(tab, new LayoutParams(cellSize * 3 / 2, cellSize));
        }
        showPage(adapter.getPageSetEntityList().get(0));
    }

    private void showPage(final PageSetAdapter.PageSetEntity page) {
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.emoticons.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position < page.emoticons.size() ? page.emoticons.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Object emoticon = getItem(position);
                View view = cell(emoticon);
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, cellSize));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page.listener.onEmoticonClick(emoticon, page.actionType, emoticon == null);
                    }
                });
                return view;
            }
        });
    }

    /**
     * A picture for an EmoticonEntity, the emoji's text for an EmojiBean, "删除" for null (the delete key).
     */
    private View cell(Object emoticon) {
        if (emoticon instanceof EmoticonEntity) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageURI(Uri.parse(((EmoticonEntity) emoticon).getIconUri()));
            return image;
        }
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(emoticon == null ? 13 : 22);
        text.setTextColor(0xFF333333);
        text.setText(emoticon == null ? "删除" : ((EmojiBean) emoticon).emoji);
        return text;
    }
}
