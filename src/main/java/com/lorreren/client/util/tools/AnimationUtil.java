package com.lorreren.client.util.tools;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for swapping one panel for another; distances are the view's own width or
 * height.
 */
public class AnimationUtil {

	/** Enters from the left edge. */
	public static TranslateAnimation fragmentSlideLeftIn(long duration) {
		return slide(-1f, 0f, 0f, 0f, duration);
	}

	/** Leaves through the left edge. */
	public static TranslateAnimation fragmentSlideLeftOut(long duration) {
		return slide(0f, -1f, 0f, 0f, duration);
	}

	/** Enters from the right edge. */
	public static TranslateAnimation fragmentSlideRightIn(long duration) {
		return slide(1f, 0f, 0f, 0f, duration);
	}

	/** Leaves through the right edge. */
	public static TranslateAnimation fragmentSlideRightOut(long duration) {
		return slide(0f, 1f, 0f, 0f, duration);
	}

	/** Drops in from above. */
	public static TranslateAnimation fragmentSlideTopIn(long duration) {
		return slide(0f, 0f, -1f, 0f, duration);
	}

	/**
	 * Each value is a fraction of the view's own size: -1 is one full width to the left (or height
	 * above), and 0 is its resting place. Each call returns a new animation because an Animation
	 * keeps running state.
	 */
	private static TranslateAnimation slide(float fromX, float toX, float fromY, float toY, long duration) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(duration);
		return animation;
	}
}
