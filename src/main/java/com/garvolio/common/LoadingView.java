/*
 * Switches a screen between its content, a loading state and a retry state by toggling visibility
 * of the content layout and a shared container. bind must run first, because every other method
 * dereferences the views it looks up. showLoading starts an animation, hide stops it and shows the
 * content again, and the retry button forwards clicks to the bound callback.
 */
package com.garvolio.common;

import com.garvolio.R;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoadingView {
	
	private Context context;
	private RelativeLayout contentLayout;
	RetryCallback callback;
	
	private RelativeLayout container;
	private ImageView imageView;
	private TextView titleView;
	private TextView retryButton;
	private Animation animation;
	
	/**
	 * obj must implement RetryCallback or the cast throws ClassCastException; contentId must name
	 * a RelativeLayout in the activity's layout.
	 */
	public void bind(Activity activity, Object obj, int contentId)
	{
		context = activity;
		callback = (RetryCallback) obj;
		contentLayout = (RelativeLayout) activity.findViewById(contentId);
		
		container = (RelativeLayout) activity.findViewById(R.id.loading_view_container);
		imageView = (ImageView) activity.findViewById(R.id.loading_view_image_view);
		titleView = (TextView) activity.findViewById(R.id.loading_view_title_view);
		retryButton = (TextView) activity.findViewById(R.id.loading_view_retry_button);
		retryButton.setOnClickListener(new RetryClickListener(this));
	}
	
	public void showLoading()
	{
		// Calling hide first cancels any running animation and clears the image, so repeated calls
		// never stack animations.
		hide();
		contentLayout.setVisibility(View.INVISIBLE);
		container.setVisibility(View.VISIBLE);
		titleView.setText(context.getString(R.string.loading));
		imageView.setVisibility(View.VISIBLE);	
		retryButton.setVisibility(View.INVISIBLE);
		
		animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation); 
		animation.setAnimationListener(new LoadingAnimationListener(this));
		
		imageView.setBackgroundResource(R.drawable.loading_frame);
		imageView.setAnimation(animation);
	}
	
	/**
	 * Besides stopping the animation, this makes the content visible again, so it also serves as
	 * the exit from the retry state.
	 */
	public void hide()
	{
		if(animation != null)
		{
			animation.cancel();
			animation = null;
		}
		
		if(imageView != null)
		{
			imageView.clearAnimation();
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
		}
		
		contentLayout.setVisibility(View.VISIBLE);
		container.setVisibility(View.INVISIBLE);
		
	}
	
	public void showRetry()
	{
		// The image is hidden and the retry button shown; the animation field is left untouched,
		// so hide still cancels any earlier one.
		contentLayout.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.GONE);
		container.setVisibility(View.VISIBLE);
		titleView.setText(context.getString(R.string.retry_title_msg));
		retryButton.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.INVISIBLE);	
	}
	
	public void setMessage(String msg, String btnMsg)
	{
		titleView.setText(msg);
		retryButton.setText(btnMsg);
	}
}
