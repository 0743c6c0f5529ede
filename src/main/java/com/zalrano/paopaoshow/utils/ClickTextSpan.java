/*
 * Text span that draws in a fixed color with no underline and forwards clicks to a supplied
 * listener.
 */
package com.zalrano.paopaoshow.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickTextSpan extends ClickableSpan {
    private static final String TAG = "ClickTextSpan";
    private View.OnClickListener clickListener;

    public ClickTextSpan(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff3fc9e8);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        Log.i(TAG, "---------------------------------------");
        // The listener from the constructor is called directly, so it must be non-null.
        clickListener.onClick(widget);
    }
}
