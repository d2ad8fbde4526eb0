/*
 * An EditText whose two-argument setTypeface ignores the Typeface it is given and sets one of two
 * bundled raw fonts, regular or bold, chosen by the style flag. Fonts come from the FontUtils
 * cache, so each font file is loaded once and shared. The constructors only delegate to EditText.
 */
package com.prilaro.mcoin.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.prilaro.mcoin.R;
import com.prilaro.mcoin.utils.FontUtils;

/**
 * EditText that always uses the app's bundled regular or bold font, loaded
 * through the FontUtils cache.
 */
public class CustomFontEditText extends EditText {

	// ===========================================================
	// Constructors
	// ===========================================================

	public CustomFontEditText(final Context context) {
		super(context);
	}

	public CustomFontEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomFontEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	@Override
	public void setTypeface(final Typeface tf, final int style) {

		// Only a style exactly equal to BOLD picks the bold font; ITALIC and BOLD_ITALIC fall
		// through to regular.
		if (style == Typeface.BOLD) 
			super.setTypeface(FontUtils.getTypeface(getContext(),
					R.raw.bold));
		
		 else 
			super.setTypeface(FontUtils.getTypeface(getContext(),
					R.raw.regular));
		
	}
}
