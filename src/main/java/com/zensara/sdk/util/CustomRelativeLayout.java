/*
 * A RelativeLayout that creates one full-size WebView aligned to its bottom, with scroll
 * containment off, and hands it to callers through getTheWebView.
 */
package com.zensara.sdk.util;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.velledex.guesswhat.R;

public class CustomRelativeLayout extends RelativeLayout {
	private WebView mWebView;
	public CustomRelativeLayout(Context context) {
		super(context);

		mWebView = new WebView(context);
		// The id comes from an animation resource constant, so findViewById with
		// R.anim.push_left_in returns this WebView.
		mWebView.setId(R.anim.push_left_in);
		mWebView.setScrollContainer(false);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mWebView.setLayoutParams(params);
		addView(mWebView);
	}

	public WebView getTheWebView(){
		return mWebView;
	}
}
