/*
 * Draws the letter column and turns touches into list jumps; both split the view's height into
 * LETTERS.length equal bands, so each letter is selected by the band it is drawn in. The overlay
 * and the list come through the two setters. Until those are set, touches are still consumed but
 * change nothing.
 */
package com.zalrano.paopaoshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Letter index ('#', 'A'..'Z') beside a list. Touching a letter asks the list's SectionIndexer for
 * the position of that letter and jumps there; while touched, the letter is also shown large in
 * the overlay TextView.
 */
public class SideBar extends View {

	private static final char[] LETTERS = { '#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K',
			'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	private ListView mListView;
	private SectionIndexer mSectionIndexer;
	private TextView mDialogText;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setListView(ListView listView, SectionIndexer sectionIndexer) {
		mListView = listView;
		mSectionIndexer = sectionIndexer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A height of 540 px gives 27 bands of 20 px.
		float itemHeight = (float) getHeight() / LETTERS.length;
		// The text fills 80% of a band or of the width, whichever is smaller, so it fits a narrow
		// bar too.
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// ascent is negative, so subtracting half of ascent plus descent centres the glyph
			// vertically in its band.
			float y = itemHeight * i + itemHeight / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch at y=100 in a 540 px view gives 100/540*27 = 5, the letter 'E'. A drag past
		// either edge gives an out-of-range index, which is clamped below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			char c = LETTERS[index];
			if (mDialogText != null) {
				mDialogText.setText(String.valueOf(c));
				mDialogText.setVisibility(View.VISIBLE);
			}
			if (mSectionIndexer != null && mListView != null) {
				// -1 means no entry starts with this letter.
				int position = mSectionIndexer.getPositionForSection(c);
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
			// Returning true on down keeps the later moves and the up coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDialogText != null) {
				mDialogText.setVisibility(View.INVISIBLE);
			}
			return true;
		default:
			return true;
		}
	}
}
