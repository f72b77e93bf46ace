/*
 * Hosts a three-tab pager of messaging screens (conversations, contacts and a topic feed given an
 * "onlyfollow" argument) under a colored indicator strip, plus a popup menu on the title bar's
 * right icon. onActivityCreated builds or recovers the three child fragments and wires them into
 * an IndicatorViewPager through the inner adapter. It then attaches the click listener that shows
 * the popup. The popup is created on the first tap and reused afterwards. Its item handler either
 * opens a user search or launches topic submission on behalf of the topic fragment.
 */
package com.altero.shop.activity.chat;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.buddy.ContactFragment;
import com.altero.shop.activity.common.BaseFragment;
import com.altero.shop.activity.home.SearchTagActivity;
import com.altero.shop.activity.topic.TopicFragment;
import com.altero.shop.activity.topic.TopicSubmitActivity;
import com.altero.shop.tools.ValueUtil;
import com.altero.shop.views.popup.QMUIListPopup;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

public class MessageRootFragment extends BaseFragment
{

	private IndicatorViewPager indicatorViewPager;
	private LayoutInflater inflate;
	private ConversationTabFragment conversationTabFragment;
	private ContactFragment contactFragment;
	private TopicFragment topicFragment;




	/**
	 * Built by initDancePopupIfNeed on the first tap and kept for later taps, so its item list and
	 * listeners are created only once.
	 */
	private QMUIListPopup dancePopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_message_root,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initView calls getView(), which is non-null only after onCreateView has
        // returned, and initListener looks up a view from the same layout.
        initView(savedInstanceState);
        initListener();
    }

    private void initListener(){
		getView().findViewById(R.id.title_right_iv).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideKeyboard();
				initDancePopupIfNeed();

				dancePopup.setAnimStyle(QMUIListPopup.ANIM_GROW_FROM_CENTER);
				dancePopup.setPreferredDirection(QMUIListPopup.DIRECTION_TOP);
				// Anchored to the tapped title icon, growing from its center and preferring to
				// open above it.
				dancePopup.show(v);
			}
		});

	}

    private void initView(Bundle savedInstanceState)
    {
		// On recreation the child FragmentManager already holds the restored pages, so they are
		// reused rather than created twice; this relies on its list holding the conversation,
		// contact and topic fragments at indexes 0, 1 and 2.
		if (savedInstanceState!=null && getChildFragmentManager().getFragments()!=null)
		{
			conversationTabFragment= (ConversationTabFragment) getChildFragmentManager().getFragments().get(0);
			contactFragment=(ContactFragment)getChildFragmentManager().getFragments().get(1);
			topicFragment=(TopicFragment)getChildFragmentManager().getFragments().get(2);
		}else{
			conversationTabFragment=new ConversationTabFragment();
			contactFragment=new ContactFragment();
			topicFragment=new TopicFragment();
		}
		// The topic tab gets onlyfollow set to "1" in both branches, whether the fragment is new
		// or restored.
		Bundle bundle=new Bundle();
		bundle.putString("onlyfollow", "1");
		topicFragment.setArguments(bundle);

		Resources resources = getResources();
		ViewPager viewPager=(ViewPager)getView().findViewById(R.id.viewpager);
		Indicator indicator=(Indicator)getView().findViewById(R.id.fragment_tabmain_indicator);
		int selectColor = resources.getColor(R.color.red_color);
		// The selected tab gets a red bar as wide as its text and 3 dp tall; ValueUtil.dip2px
		// converts the dp value to pixels for the current screen.
		indicator.setScrollBar(new TextWidthColorBar(getActivity(), indicator, selectColor, ValueUtil.dip2px(getActivity(),3)));
		int unSelectColor = resources.getColor(R.color.text_black_color);
		// Tab text shifts between red and black as the pager scrolls; both states use size 16, so
		// only the color changes.
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(16, 16));
		// A limit of 3 covers both pages beside the current one, so all three fragments stay alive
		// while the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		// Assigned before setAdapter below, because the adapter's getViewForTab inflates tab views
		// through this field.
		inflate = LayoutInflater.from(getActivity());
		indicatorViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
	}
    private void initDancePopupIfNeed()
	{
		if (dancePopup == null)
		{
			List<String> data = new ArrayList<>();
			data.add("查找用户");
			data.add("发布动态");
			ArrayAdapter adapter = new ArrayAdapter<>(getActivity(), R.layout.popup_list_item, data);
			dancePopup = new QMUIListPopup(getActivity(), 2, adapter);
			dancePopup.create(ValueUtil.dip2px(getActivity(), 160), ValueUtil.dip2px(getActivity(), 280), new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					dancePopup.dismiss();

					// Position 0 is the first list entry. It opens SearchTagActivity and passes,
					// in the newActivity extra, the fully qualified SearchMemberActivity class
					// name built from the app package. Any other position opens
					// TopicSubmitActivity.
					if(position==0)
					{
						Intent intent =new Intent(getActivity(),SearchTagActivity.class);
						intent.putExtra("newActivity", getActivity().getApplication().getPackageName() + ".activity.buddy.SearchMemberActivity");
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(getActivity(), TopicSubmitActivity.class);
						// Started through topicFragment rather than this fragment, so the result
						// for request code 0 is delivered to topicFragment's onActivityResult.
						topicFragment.startActivityForResult(intent, 0);
					}

				}
			});
			dancePopup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{

				}
			});
		}
	}

	/**
	 * Maps pager positions 0 to 2 onto the three fragment fields set in initView. getCount fixes
	 * the page count at 3, and any other position yields null.
	 */
	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

		public MyAdapter(FragmentManager fragmentManager){
			super(fragmentManager);
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			// Reuses the tab view when one is passed in. The root of tab_top is cast straight to
			// TextView, so that layout must be a bare TextView.
			if (convertView == null) {
				convertView =inflate.inflate(R.layout.tab_top, container, false);
			}
			TextView textView = (TextView) convertView;
			switch (position)
			{
				case 0:
					textView.setText("最新消息");
					break;
				case 1:
					textView.setText("好友");
					break;
				case 2:
					textView.setText("好友动态");
				default:
					break;
			}

			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			// Returns the same instances on every call, so the pager shows exactly the fragments
			// created or recovered in initView.
			switch (position)
			{
				case 0:
					return conversationTabFragment;
				case 1:
					return contactFragment;
				case 2:
					return topicFragment;
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}


}
