package com.utils;

import android.os.CountDownTimer;
import android.widget.Button;

public class CountDownHelper {
	Button button;
	private CountDownTimer timer;
	String tickSuffix;
	String finishedText;

	/**
	 * 开始一个倒计时，并通过一个按钮以文本形式展示倒计时的值，
	 * 
	 * @param btn
	 * @param millisInFuture
	 * @param countDownInterval
	 * @param tickSuffix
	 * @param finishedText
	 */
	public void start(Button btn, long millisInFuture, long countDownInterval,
			String tickSuffix, String finishedText) {
		this.button = btn;
		this.finishedText = finishedText;
		this.tickSuffix = tickSuffix;
		// A second start without stop cancels the earlier timer first.
		if (timer != null)
			timer.cancel();
		timer = new ButtonCountDownTimer(this, millisInFuture, countDownInterval);
		timer.start();
	}

	public void stop() {
		if (timer != null) {
			// Cancel first, so no later tick overwrites the finished text set below.
			timer.cancel();
			timer = null;
		}
		if (button != null) {
			button.setText(finishedText);
			button.setEnabled(true);
		}
	}
}
