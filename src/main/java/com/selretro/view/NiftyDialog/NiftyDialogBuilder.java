/*
 * A dialog with a fixed layout of title, message, custom panel and two buttons, set up by chained
 * calls that each return the dialog. getInstance keeps one dialog in static fields and builds a
 * new one only for a different context, so callers share it. resetLayout empties it before reuse,
 * and clear drops the cached one. Passing null to a text setter hides that part, and show plays
 * the chosen effect once the window is up.
 */
package com.selretro.view.NiftyDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selretro.caisedengguang.R;

public class NiftyDialogBuilder extends Dialog {
	/**
	 * Shared across getInstance calls and replaced whenever the context passed in is not equal to
	 * tmpContext.
	 */
	private static NiftyDialogBuilder instance;
	private static Context tmpContext;
	/**
	 * Null means show plays no animation.
	 */
	private Effectstype mEffect;
	private View mDialogView;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mCustomPanel;
	private Button mButton1;
	private Button mButton2;

	public NiftyDialogBuilder(Context context) {
		super(context);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogView = View.inflate(context, R.layout.nifty_dialog, null);
		mTitle = mDialogView.findViewById(R.id.title);
		mMessage = mDialogView.findViewById(R.id.message);
		mCustomPanel = mDialogView.findViewById(R.id.customPanel);
		mButton1 = mDialogView.findViewById(R.id.button1);
		mButton2 = mDialogView.findViewById(R.id.button2);
		setContentView(mDialogView);
	}

	public static NiftyDialogBuilder getInstance(Context context) {
		// A different context, such as a recreated activity, gets a fresh dialog; the same context
		// gets the old one back with whatever it was last given.
		if (instance == null || !context.equals(tmpContext)) {
			instance = new NiftyDialogBuilder(context);
			tmpContext = context;
		}
		return instance;
	}

	/**
	 * Clears the shared static state even though this is an instance method, so the next
	 * getInstance builds a new dialog even for the same context.
	 */
	public void clear() {
		instance = null;
		tmpContext = null;
	}

	public void resetLayout() {
		// Buttons lose their listeners too, so a reused dialog keeps no callbacks from its last
		// use.
		mCustomPanel.removeAllViews();
		withTitle(null).withMessage(null).withButton1Text(null)
				.withButton2Text(null).setButton1Click(null)
				.setButton2Click(null);
	}

	public NiftyDialogBuilder withTitle(CharSequence title) {
		return withText(mTitle, title);
	}

	public NiftyDialogBuilder withMessage(int textResId) {
		return withMessage(getContext().getText(textResId));
	}

	public NiftyDialogBuilder withMessage(CharSequence msg) {
		return withText(mMessage, msg);
	}

	public NiftyDialogBuilder withMessageColor(String colorString) {
		// parseColor takes forms such as #FF0000 or #80FF0000 and throws IllegalArgumentException
		// on a string it cannot read.
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder withEffect(Effectstype type) {
		mEffect = type;
		return this;
	}

	public NiftyDialogBuilder withButton1Text(CharSequence text) {
		return withText(mButton1, text);
	}

	public NiftyDialogBuilder withButton2Text(CharSequence text) {
		return withText(mButton2, text);
	}

	/**
	 * Null removes the listener.
	 */
	public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
		mButton1.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
		mButton2.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder setCustomView(View view, Context context) {
		// Any earlier custom view is removed first, so the panel holds at most one.
		mCustomPanel.removeAllViews();
		mCustomPanel.addView(view);
		return this;
	}

	@Override
	public void show() {
		// The effect starts after the window is shown so that it animates views already on screen.
		super.show();
		if (mEffect != null) {
			mEffect.start(mDialogView);
		}
	}

	/**
	 * Sets the text of a title, message or button; null hides it.
	 */
	private NiftyDialogBuilder withText(TextView view, CharSequence text) {
		view.setText(text);
		// GONE rather than INVISIBLE, so a hidden part takes no room in the layout.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}
}
