/*
 * Fills one page of an emoji picker grid. Each cell shows the drawable for its slot on the page
 * given at construction, and tapping a cell inserts that emoji's text code at the EditText cursor.
 * Page size and the lookups come from the shared SmileyParser, which also re-renders the whole
 * field after each insert so that codes show as images.
 */
package com.zalrano.paopaoshow.input;

import android.app.Activity;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrano.paopaoshow.R;

public class DefaultEmotionGridAdapter extends BaseAdapter{
	private static final String TAG = "EmotionGridAdapter";

	private Activity _activity = null;
	private EditText _outputEditText = null;
	private static SmileyParser _smileyParser = null;
	private int _currentPageLocation = 0;
	
	int _listSize = 0;

	/**
	 * The cell count is fixed here from the page index, so showing another page needs a new
	 * adapter.
	 */
	public DefaultEmotionGridAdapter(Activity context, int pageLocation , EditText outputEditText){
		_smileyParser = SmileyParser.getInstance();
		_activity = context;
		_outputEditText = outputEditText;
		_currentPageLocation = pageLocation;
		_listSize = _smileyParser.getEmotionCountInPages(_currentPageLocation);
	}

	public int getCount() {
		Log.i(TAG , "getCount" + _listSize);
		return _listSize;
	}

	/**
	 * Items carry no data of their own: the position is both the item and its id, and the parser
	 * maps it to an emoji.
	 */
	public Object getItem(int position) {
		Log.i(TAG , "getItem");
		return position;
	}

	public long getItemId(int position) {
		Log.i(TAG , "getItemId");
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(TAG , "getView");
		if (getCount() == 0) {
			return convertView;
		}
		// Cells are recycled: a fresh view is inflated once and keeps its ImageView in the tag, so
		// reuse skips the lookup.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = _activity.getLayoutInflater().inflate(R.layout.emotion_grid_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.emotion_grid_item_image);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.image.setImageResource(_smileyParser.getEmotionDrawableId(_currentPageLocation, position));
		// Each bind replaces the listener, so a recycled cell inserts the emoji of its current
		// position.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG , "a emotion on click ...");
				CharSequence stringBeforeCursor = "";
				CharSequence stringAfterCursor = "";
				Editable totalString = _outputEditText.getText();
				// The text is split at the selection end. With no selection (-1), both halves stay
				// empty, so the field is rewritten to hold just the inserted code.
				int cursorIndex = _outputEditText.getSelectionEnd();
				
				if (cursorIndex >= 0) {
					Log.i(TAG , "	 the cursor index is " + cursorIndex);
					stringBeforeCursor = totalString.subSequence(0 , cursorIndex);
					stringAfterCursor = totalString.subSequence(cursorIndex , _outputEditText.getText().length()).toString();
					Log.i(TAG , "	 stringBeforeCursor = " + stringBeforeCursor + "	 stringAfterCursor = " + stringAfterCursor);
				}else {
					stringBeforeCursor = totalString.subSequence(0 , 0);
					Log.i(TAG , "	 no cursor index ...");
				}
				
				Log.i(TAG , "	 stringBeforeCursor is " + stringBeforeCursor + "	 stringAfterCursor is " + stringAfterCursor);
				// The code is appended to the copied prefix, not to the field, and then the whole
				// text is re-scanned at 0.62 scale. The cursor goes to the new length minus the
				// suffix length: for "ab|cd" and a 3-character code, the new text has length 7, so
				// the cursor lands at 5, just after the code.
				stringBeforeCursor = ((Editable)stringBeforeCursor).append(_activity.getResources().getString(_smileyParser.getEmotionResourceID(_currentPageLocation, position)));
				_outputEditText.setText(SmileyParser.getInstance().addSmileySpans(stringBeforeCursor + stringAfterCursor.toString() , 0.62F ));
				_outputEditText.setSelection(_outputEditText.getText().toString().length() - stringAfterCursor.length());
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
	}

}
