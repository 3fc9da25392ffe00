package com.garvolio.common;

import android.view.animation.Animation;

/**
 * Listener of LoadingView's spinning animation; the animation repeats on its own.
 */
class LoadingAnimationListener implements Animation.AnimationListener {
	final LoadingView owner;

	LoadingAnimationListener(LoadingView owner) {
		this.owner = owner;
	}

	/**
	 * None of the callbacks act: start, end and repeat leave the owning LoadingView as it is.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
