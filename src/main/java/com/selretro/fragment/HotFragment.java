/*
 * HomeFragment page whose launch builds a HotFragment carrying its page number.
 */
package com.selretro.fragment;

public class HotFragment extends HomeFragment {

	public static HotFragment launch(int page) {
		return withPage(new HotFragment(), page);
	}
}
