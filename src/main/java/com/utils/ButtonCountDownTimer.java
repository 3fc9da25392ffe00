/*
 * Countdown that drives CountDownHelper's button. Each tick shows the whole seconds left plus the
 * suffix and keeps the button disabled. Finishing restores the finished text and re-enables it.
 */
package com.utils;

import android.os.CountDownTimer;

class ButtonCountDownTimer extends CountDownTimer {

	final CountDownHelper owner;

	ButtonCountDownTimer(CountDownHelper owner, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (owner.button != null) {
			// Integer division truncates, so 2999 ms left shows as 2.
			owner.button.setText(String.valueOf(millisUntilFinished / 1000)
					+ owner.tickSuffix);
			owner.button.setEnabled(false);
		}
	}

	@Override
	public void onFinish() {

		if (owner.button != null) {
			owner.button.setText(owner.finishedText);
			owner.button.setEnabled(true);
		}
	}
}
