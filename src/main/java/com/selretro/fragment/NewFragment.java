/*
 * HomeFragment page whose launch builds a NewFragment carrying its page number.
 */
package com.selretro.fragment;

public class NewFragment extends HomeFragment {

	public static NewFragment launch(int page) {
		return withPage(new NewFragment(), page);
	}
}
