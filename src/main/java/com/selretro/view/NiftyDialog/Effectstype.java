/*
 * Dialog entry animations; SlideBottom starts a view one screen height below its place and slides
 * it back up over 700 ms.
 */
package com.selretro.view.NiftyDialog;

import android.view.View;

public enum Effectstype {
	SlideBottom;

	public void start(View view) {
		view.setTranslationY(view.getResources().getDisplayMetrics().heightPixels);
		view.animate().translationY(0).setDuration(700);
	}
}
