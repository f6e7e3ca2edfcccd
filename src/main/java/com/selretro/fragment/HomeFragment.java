/*
 * A pager page that shows only a text view holding its page's title, looked up in the hosting
 * MainActivity's pager adapter. The page number travels in the fragment's arguments, which launch
 * and the subclasses' launch methods all set through withPage before the fragment is used.
 */
package com.selretro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selretro.activity.MainActivity;

/**
 * A page of MainActivity's pager, showing its title; HotFragment and NewFragment extend it.
 */
public class HomeFragment extends Fragment {
	private static final String KEY_PAGE = "page";

	public static HomeFragment launch(int page) {
		return withPage(new HomeFragment(), page);
	}

	/**
	 * Generic so that HotFragment and NewFragment get their own type back from the shared helper.
	 */
	static <T extends Fragment> T withPage(T fragment, int page) {
		Bundle args = new Bundle();
		args.putInt(KEY_PAGE, page);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Pages are one-based, the adapter's positions zero-based.
		int page = getArguments().getInt(KEY_PAGE);
		TextView titleTv = new TextView(getActivity());
		// The cast means the fragment works only inside a MainActivity whose pager already has its
		// adapter.
		titleTv.setText(((MainActivity) getActivity()).viewPager.getAdapter()
				.getPageTitle(page - 1));
		return titleTv;
	}
}
