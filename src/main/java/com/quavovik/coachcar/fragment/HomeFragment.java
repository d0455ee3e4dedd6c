/*
 * Main screen holding three pages (orders, service, personal) in a MyViewPager, driven by a bottom
 * RadioGroup. Checking a button moves the pager and records the tab in index. Selecting a page
 * runs that page's initData and checks the matching button, so the two stay in step. The shared
 * iv_more button changes its image with the tab and acts on index: the scanner on the orders tab,
 * the add-service screen on the service tab, logout on the personal tab.
 */
package com.quavovik.coachcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavovik.coachcar.R;
import com.quavovik.coachcar.activity.AddServiceActivity;
import com.quavovik.coachcar.activity.LogInActivity;
import com.quavovik.coachcar.activity.MipcaActivityCapture;
import com.quavovik.coachcar.base.BasePager;
import com.quavovik.coachcar.pager.OrderPager1;
import com.quavovik.coachcar.pager.PersonalPager;
import com.quavovik.coachcar.pager.ServicePager;
import com.quavovik.coachcar.view.BadgeView;
import com.quavovik.coachcar.view.LazyViewPager;
import com.quavovik.coachcar.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面
 * 
 */
public class HomeFragment extends BaseFragment implements
		android.view.View.OnClickListener {

	public MyViewPager layout_content;
	private RadioGroup rg_main;
	private ImageView iv_more;
	private RadioButton rb_mine2;
	private BadgeView badge;
	private List<BasePager> pagerList;

	/**
	 * Stays -1 until a tab is checked, and onClick ignores -1; the rg_main.check call at the end
	 * of initData sets it to 0.
	 */
	protected int index = -1;

	@Override
	public View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.frag_main, null);
		// 定位底部add view位置
		layout_content = (MyViewPager) view.findViewById(R.id.layout_content);
		// 定位底部add view_RadioGroup
		rg_main = (RadioGroup) view.findViewById(R.id.rg_main);
		// 定位底部add
		iv_more = (ImageView) view.findViewById(R.id.iv_more);

		// 定位底部log out
		rb_mine2 = (RadioButton) view.findViewById(R.id.rb_mine2);
		iv_more.setOnClickListener(this);
		// dot
		badge = new BadgeView(context, rb_mine2);
		badge.setText("5");
		badge.show();
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 初始化页面
		pagerList = new ArrayList<BasePager>();
		// 第一个tab订单页面
		pagerList.add(new OrderPager1(getActivity()));
		// 第二个tab服务页面
		pagerList.add(new ServicePager(getActivity()));
		// 第三个tab我的页面
		pagerList.add(new PersonalPager(getActivity()));

		layout_content.setAdapter(new MyPagerAdapter());
		layout_content
				.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 联动设置即可
						BasePager pager = pagerList.get(position);
						// The cast relies on child positions in rg_main matching page positions;
						// for example, selecting page 2 checks the third child.
						pager.initData();
						((RadioButton) rg_main.getChildAt(position))
								.setChecked(true);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case maps a button to page 0, 1 or 2 and swaps iv_more's image, so the
				// image always tells which action onClick will take.
				switch (checkedId) {
				case R.id.rb_order:
					layout_content.setCurrentItem(0);
					index = 0;
					iv_more.setBackgroundResource(R.drawable.bottom_ercode);
					break;

				case R.id.rb_service:
					index = 1;
					iv_more.setBackgroundResource(R.drawable.add_service);
					layout_content.setCurrentItem(1);
					break;

				case R.id.rb_mine:
					index = 2;
					iv_more.setBackgroundResource(R.drawable.bottom_log_out);
					layout_content.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});

		// The first page is initialised directly; the other pages get initData from onPageSelected
		// when they are selected.
		pagerList.get(0).initData();
		// Checking rb_order fires the listener above, which sets index to 0 and shows page 0.
		rg_main.check(R.id.rb_order);
	}

	/**
	 * Each page's root view serves as the item key: instantiateItem adds and returns it,
	 * isViewFromObject compares by identity, and destroyItem removes the same view.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagerList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			BasePager pager = pagerList.get(position);
			container.removeView(pager.getRootView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BasePager _indexPage = pagerList.get(position);
			container.addView(_indexPage.getRootView());

			return pagerList.get(position).getRootView();

		}

	}

	// 获取viewpager 下标为1的服务页面
	public ServicePager getServicePager() {
		// Valid only after initData has filled pagerList, and it depends on ServicePager being
		// added second.
		return (ServicePager) pagerList.get(1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more:
			if (index == 0) {

				Intent ercode = new Intent(context, MipcaActivityCapture.class);
				startActivity(ercode);
			} else if (index == 1) {
				// Re-checks the service button so the tab stays on the service page before the add
				// screen opens.
				RadioButton rb = ((RadioButton) rg_main.getChildAt(1));
				rb.setChecked(true);
				Intent add_service = new Intent(context,
						AddServiceActivity.class);
				startActivity(add_service);

			} else if (index == 2) {
				// Logout reads TOKEN and mobile, turns off isAuto, clears only the values that are
				// non-empty, then opens the login screen.
				String token = sp.getString("TOKEN", null);
				String phone = sp.getString("mobile", null);

				sp.edit().putBoolean("isAuto", false).commit();

				if (!TextUtils.isEmpty(token)) {
					sp.edit().putString("TOKEN", null).commit();
				}

				if (!TextUtils.isEmpty(phone)) {
					sp.edit().putString("mobile", null).commit();
				}

				Intent log_out = new Intent(context, LogInActivity.class);
				startActivity(log_out);

			}
			break;
		default:
			break;
		}
	}
}
