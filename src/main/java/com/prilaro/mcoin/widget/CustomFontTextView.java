/*
 * A TextView whose two-argument setTypeface ignores the Typeface it is given and sets one of two
 * bundled raw fonts, regular or bold, chosen by the style flag. Fonts come from the FontUtils
 * cache, so each font file is loaded once and shared. The constructors only delegate to TextView.
 */
package com.prilaro.mcoin.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.utils.FontUtils;

/**
 * TextView that always uses the app's bundled regular or bold font, loaded
 * through the FontUtils cache.
 */
public class CustomFontTextView extends TextView {

	// ===========================================================
	// Constructors
	// ===========================================================

	public CustomFontTextView(final Context context) {
		super(context);
	}

	public CustomFontTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void setTypeface(final Typeface tf, final int style) {
		// The style is compared by equality, so BOLD_ITALIC gets the regular font; the
		// one-argument setTypeface is not overridden and sets the given font directly.
		if (style == Typeface.BOLD) {
			super.setTypeface(FontUtils.getTypeface(getContext(),
					R.raw.bold));
		} else {
			super.setTypeface(FontUtils.getTypeface(getContext(),
					R.raw.regular));
		}
	}
}
