/*
 * Click handler that sets RESULT_CANCELED on its activity before finishing it, so the caller sees
 * a cancel result.
 */
package com.garvolio.common;

import android.app.Activity;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	private final Activity activity;

	CancelClickListener(Activity context) {
		this.activity = context;
	}

	@Override
	public void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

}
