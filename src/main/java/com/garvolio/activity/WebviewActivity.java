/*
 * Builds the screen from the WebviewNode parcel in the launching intent. Its title goes to the
 * title bar, and its url is loaded with JavaScript turned on. The activity registers with
 * MuaApplication in onCreate and removes itself in onDestroy, so those two calls stay paired.
 */
package com.garvolio.activity;

import com.garvolio.R;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvolio.common.TitleBar;
import com.utils.CrashHandler;
import com.utils.MuaApplication;
import com.vi.node.WebviewNode;

/**
 * Shows the page of the "webviewNode" extra under its title; links open in the same view.
 */
public class WebviewActivity extends Activity {
	public static final String EXTRAS_WEBVIEW_NODE = "webviewNode";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CrashHandler.getInstance(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		MuaApplication.addActivity(this);

		// The caller must supply this extra, because node.title and node.url are read below
		// without a null check.
		WebviewNode node = (WebviewNode) getIntent().getParcelableExtra(EXTRAS_WEBVIEW_NODE);
		TitleBar.initTitleBar(this, node.title);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the url here and returning true keeps the navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(node.url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MuaApplication.removeActivity(this);
	}
}
