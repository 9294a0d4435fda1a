/*
 * On inflation, bind walks every nested ViewGroup and gives each RadioButton the same listener.
 * When one button becomes checked, uncheckOthers walks the tree again and clears every other
 * RadioButton.
 */
package com.renralin.android.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: checking one unchecks the
 * others.
 */
public class NestRadioGroup extends LinearLayout {

	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Clearing the others calls this listener with isChecked false, which does
				// nothing, so the calls do not recurse.
				uncheckOthers(NestRadioGroup.this, buttonView);
			}
		}
	};

	public NestRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only RadioButtons present at inflation are bound, so a button added later takes no part.
		// Binding also replaces any listener already set on a button.
		bind(this);
	}

	private void bind(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(mChildListener);
			} else if (child instanceof ViewGroup) {
				bind((ViewGroup) child);
			}
		}
	}

	private void uncheckOthers(ViewGroup group, CompoundButton checked) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton && child != checked) {
				((RadioButton) child).setChecked(false);
			} else if (child instanceof ViewGroup) {
				uncheckOthers((ViewGroup) child, checked);
			}
		}
	}
}
