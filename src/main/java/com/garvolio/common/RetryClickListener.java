/*
 * Retry listener that calls its LoadingView's callback with null, doing nothing when no callback
 * is bound.
 */
package com.garvolio.common;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	
	final LoadingView owner;
	
	RetryClickListener(LoadingView owner)
	{
		this.owner = owner;
		
	}
	
	@Override
	public void onClick(View view) {
		if(owner.callback != null)
		{
			owner.callback.onRetryCb(null);
		}
	}

}
