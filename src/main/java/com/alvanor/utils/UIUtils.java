package com.alvanor.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class UIUtils {

	/**
	 * Sets the listener on every Button in the view's tree.
	 */
	public static void addOnClickListener(View root, View.OnClickListener listener) {
		if (root instanceof Button) {
			root.setOnClickListener(listener);
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				addOnClickListener(group.getChildAt(i), listener);
			}
		}
	}

	/**
	 * Dims the view while it is pressed.
	 */
	public static void handleTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ViewHelper.setAlpha(v, 0.5f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			ViewHelper.setAlpha(v, 1f);
			break;
		}
	}

	/**
	 * Scales the view from the given size back to its own over the duration.
	 */
	public static void applyButtonScaleAnim(View v, float scale, int durationMs) {
		AnimatorSet scaleAnim = new AnimatorSet();
		scaleAnim.playTogether(ObjectAnimator.ofFloat(v, "scaleX", scale, 1f),
				ObjectAnimator.ofFloat(v, "scaleY", scale, 1f));
		scaleAnim.setDuration(durationMs);
		scaleAnim.start();
	}
}
