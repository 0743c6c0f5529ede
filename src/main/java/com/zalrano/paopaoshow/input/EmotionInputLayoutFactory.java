/*
 * Builds an emoji input panel beside a text field and switches it with the soft keyboard.
 * createEmotionInputView inflates a paged grid of default emotions, a grid of self emotions and an
 * advanced area. It then wires the host's EditText and buttons, which it reaches through an
 * EmotionInputNeed. The static getDefaultEmotionBoard and getSelfEmotionBoard build such an
 * EmotionInputNeed; the first reads its views from the layout returned by createInputEntrance.
 * Per-factory fields hold the layouts, page lists and current emotion index, while two static
 * fields hold what the text watcher records. One shared listener serves the delete button on every
 * grid page.
 */
package com.zalrano.paopaoshow.input;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class EmotionInputLayoutFactory {
	
	private static final String TAG = "EmotionInputLayoutFactory" ;
	
	/**
	 * Looked up by ID inside _emotionView by the init methods, so these stay null until
	 * createEmotionInputView runs.
	 */
	private RelativeLayout 		_defaultEmotionLayout ,_selfEmotionLayout ;
	private LinearLayout 		_defaultEmotionDotLayout ,_selfEmotionDotLayout 
								      ,_advancedEmotionLayout;
	private ViewPager 			_defaultEmotionViewPager ;
	
	/**
	 * Every listener reads the EditText and buttons through this at event time, so it must be set
	 * before initViews, which createEmotionInputView does.
	 */
	private EmotionInputNeed 	_interface ;
	/**
	 * Per factory, so no static field keeps the host Activity alive. createEmotionInputView and
	 * createInputEntrance set it from their context before inflating.
	 */
	private LayoutInflater 	_inflater ;
	/**
	 * Must be an Activity when createEmotionInputView runs, because the grid adapters are built
	 * with a cast to Activity.
	 */
	private Context				_context ;
	private View 				_emotionView = null;
	
	/**
	 * These values are also positions in setViewVisible's argument list, which selectEmotion
	 * always passes as default, self, advanced; changing a value changes which layout is shown.
	 */
	private final int 			_DEFAULT_EMOTION = 0 ;
	private final int 			_SELF_EMOTION	 = 1 ;
	private final int 			_ADVANCED_EMOTION= 2 ;
	
	/**
	 * States passed to setInputEntranceButtonStatus.
	 */
	private final int		 	_NORMAL_BOARD			= 0 ;
	private final int 			_NORMAL_EMOTION_BOARD	= 2 ;
	private final int 			_ADVANCED_EMOTION_BOARD	= 1 ;
	private final int 			_INIT_EMOTION_BOARD		= 3 ;
	
	/**
	 * Read once at construction, so the page counts stay fixed for this factory's lifetime.
	 */
	private int 				_defaultEmotionPagesCount = SmileyParser.getInstance().getDefaultEmotionPagesCount() ;
	private int 				_selfEmotionPagesCount	  = SmileyParser.getInstance().getSelfEmotionPagesCount() ;
	
	/**
	 * Page views in page order; ViewPagerAdapter fetches the default ones by page position.
	 */
	private ArrayList<View>		_viewsForDefaultEmotion = new ArrayList<View>() ,
									_viewsForSelfEmotion	= new ArrayList<View>() ;
	
	/**
	 * Removes one character before the cursor, or a whole bracketed emotion when the text before
	 * the cursor ends in one SmileyParser recognises, then rebuilds the text with spans.
	 */
	private View.OnClickListener _deleteButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			Log.d(TAG, "deleteButton on click ...") ;
			EditText editText = _interface.getEditText() ;
			Editable totalString = editText.getText() ;
			// getSelectionEnd gives -1 when the field has no selection, which falls to the else
			// branch and changes nothing.
			int cursorIndex = editText.getSelectionEnd();
			if (cursorIndex >= 0) {
				Log.i(TAG, "\t the cursor index is " + cursorIndex) ;
				// The text is split at the cursor; only the part before it is shortened, and the
				// part after is appended back unchanged.
				Editable stringBeforeCursor = (Editable) totalString.subSequence(0, cursorIndex) ; 
				String stringAfterCursor = totalString.subSequence(cursorIndex, editText.getText().length()).toString() ;
				Log.i(TAG, "\t stringBeforeCursor = " + stringBeforeCursor + "\t stringAfterCursor = " + stringAfterCursor) ;
				int stringToDealLength = stringBeforeCursor.length();
				// By default the deleted range [start, stringToDealLength) is just the last
				// character before the cursor.
				int start = stringToDealLength - 1 ;
				// 判断最后一个字符是否与表情有关
				if (stringToDealLength > 2) {
					Log.i(TAG, "\t stringToDealLength > 2") ;
					if (stringBeforeCursor.charAt(stringToDealLength - 1) == ']') {
						Log.i(TAG, "\t last char is ']' ,maybe a emotion ...") ;
						// 可能是表情，向前最多查找10个字符寻找 '['
						int j = 0 ;
						// Walks backwards, testing the character before i while j counts steps.
						// When '[' is at index k, j equals stringToDealLength - 1 - k, so start -
						// j equals k. Example: "ab[smile]" has length 9, ']' at 8 and '[' at 2; j
						// reaches 6 and subSequence(2, 9) is "[smile]". With at most ten steps, a
						// candidate spans at most 11 characters.
						for (int i = stringToDealLength - 1; i > 0; --i) {
							if (j < 10) {
								++j ;
								if (stringBeforeCursor.charAt(i - 1) == '[') {
									Log.i(TAG, "\t find a emotion ... ,and the offset to end is " + j) ;
									// 找到表情，并从当前字符串中删除
									CharSequence emotionSequence = stringBeforeCursor.subSequence(start - j, stringToDealLength) ;
									// The deletion is widened only for a known emotion; otherwise,
									// and when no '[' is found in range, only the ']' is removed.
									if (SmileyParser.getInstance().hasTheEmotion(emotionSequence)) {
										start = start - j;
									}
									break ; 
								}
								Log.i(TAG, "\t not find yet ...") ;
							} else {
								break ;
							}					
						}
					}
				} else if (stringToDealLength == 0) {
					Log.i(TAG, "\t in the start ,nothing to delete ...") ;
					return ;
				}
			
				Log.i(TAG, "\t start to delete ," 
										+ "the start is " + start 
										+ "\t\t the end is " + stringToDealLength) ;
				stringBeforeCursor.delete(start, stringToDealLength);
				
				Log.i(TAG, "\t stringBeforeCursor is " 
									     + stringBeforeCursor 
									     + "\t stringAfterCursor is " 
									     + stringAfterCursor) ;
				
				// addSmileySpans runs over the joined text so the remaining emotions keep their
				// spans; the cursor then lands where the deleted range began.
				editText.setText(SmileyParser.getInstance().addSmileySpans(
							stringBeforeCursor.toString() + stringAfterCursor, 0.62f)) ;
				editText.setSelection(stringBeforeCursor.length());
			} else {
				Log.i(TAG, "\t no cursor index ...") ;
			}
		}
	};

	/**
	 * Creates a new factory.
	 * @return EmotionInputLayoutFactory
	 */
	public static EmotionInputLayoutFactory getInstance() {
		Log.i(TAG, "getInstance") ;
		// Each call builds a new factory. Factories returned earlier keep their own views and
		// state.
		return new EmotionInputLayoutFactory() ;
	}
	
	public EmotionInputLayoutFactory() {
	}
	
	/**
	 * get the Emotion View 
	 * @param _context  the host Activity's context
	 * @param _interface  EmotionInputNeed including some interface
	 * @return View 
	 */
	public View createEmotionInputView (Context _context ,
												EmotionInputNeed _interface) {
		Log.i(TAG, "getInputView") ;
		this._context 	= _context ;
		_inflater 		= LayoutInflater.from(_context) ;
		this._interface	= _interface ;
		// Order matters: initViews creates the layouts that initButtons and initForFirstTime show
		// or hide.
		initViews() ;
		initButtons() ;
		initForFirstTime() ;
		return this._emotionView ;
	}
	
	private void initViews () {
		Log.i(TAG, "initViews") ;
		// Inflated without a parent; the caller attaches the returned view.
		_emotionView 			= _inflater.inflate(R.layout.emotion_input_view, null) ;
		initDefaultEmotionView() ;
		initSelfEmotionView() ;
		initAdvancedEmotionView() ;
		// Runs after all three layouts exist, so the default pager and both dot rows start at page
		// 0.
		resetAllEmotionView() ;
	}
	
	/**
	 * create a dot ,for ViewPager to show how many view ,and which is on ViewPager
	 * @return ImageView
	 */
	private ImageView getLittleDot () {
		Log.i(TAG, "getLittleDot") ;
		// A new dot per call; its selected state drives the selector drawable.
		ImageView littleDot = new ImageView(_context);
		littleDot.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT
				,ViewGroup.LayoutParams.WRAP_CONTENT));
		littleDot.setPadding(_context.getResources().getDimensionPixelSize(R.dimen.five_dip)
								  , 0
								  , _context.getResources().getDimensionPixelSize(R.dimen.five_dip)
								  , 0);
		littleDot.setImageResource(R.drawable.emotion_position_indicator_selector);
		return littleDot;
	}
	
	private void initDefaultEmotionView () {
		Log.i(TAG, "initDefaultEmotionView") ;
		_defaultEmotionLayout 	 	= (RelativeLayout) _emotionView.findViewById(R.id.emotion_input_default_emotions_layout) ;
		_defaultEmotionViewPager 	= (ViewPager) _emotionView.findViewById(R.id.emotion_input_default_emotion_viewpager) ;
		_defaultEmotionDotLayout 	= (LinearLayout) _emotionView.findViewById(R.id.emotion_input_default_emotion_dot_layout) ;
		View tempView ;
		GridView gridView ;
		Button deleteButton ;
		// One grid page per default page. Page index i goes to the adapter so each grid shows its
		// own slice, and the adapter gets the EditText to insert into.
		for (int i = 0; i < _defaultEmotionPagesCount; i++) {
			Log.i(TAG, "_defaultEmotionPagesCount :" + _defaultEmotionPagesCount) ;
			tempView 				= _inflater.inflate(R.layout.emotion_default_emotion_viewpager_grid, null) ;
			gridView 				= (GridView) tempView.findViewById(R.id.emotion_default_emotion_viewpager_gridview) ;
			gridView.setAdapter(new DefaultEmotionGridAdapter((Activity) _context, i , _interface.getEditText())) ;
			deleteButton = (Button) tempView.findViewById(R.id.emotion_default_emotion_viewpager_delete_button) ;
			deleteButton.setOnClickListener(_deleteButtonListener) ;
			_viewsForDefaultEmotion.add(tempView) ;
			// Dots appear only for more than one page; with a single page the row stays empty and
			// setLittleDotSelected finds no children.
			if (_defaultEmotionPagesCount > 1)
				_defaultEmotionDotLayout.addView(getLittleDot()) ;
		}
		// The count matches the list size, because the loop added one view per page.
		_defaultEmotionViewPager.setAdapter(new ViewPagerAdapter(_viewsForDefaultEmotion
																									, _defaultEmotionPagesCount)) ;
		_defaultEmotionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Dots were added in page order, so the page index is also the dot index.
				setLittleDotSelected(arg0, _defaultEmotionDotLayout) ;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});	
	}
	
    private void initSelfEmotionView () {
    	Log.i(TAG, "initSelfEmotionView") ;
    	_selfEmotionLayout 		= (RelativeLayout) _emotionView.findViewById(R.id.emotion_input_self_emotions_layout) ;
		_selfEmotionDotLayout 	= (LinearLayout) _emotionView.findViewById(R.id.emotion_input_self_emotion_dot_layout) ;
		View tempView ;
		GridView gridView ;
		Button  deleteButton ;
		for (int i = 0; i < _selfEmotionPagesCount; i++) {
			tempView 	= _inflater.inflate(R.layout.emotion_self_emotion_viewpager_grid, null) ;
			gridView 	= (GridView) tempView.findViewById(R.id.emotion_self_emotion_viewpager_gridview) ;
			// Self pages continue the default page numbering: with 3 default pages, self page 0
			// passes index 3, so both grids share one page index space.
			gridView.setAdapter(new DefaultEmotionGridAdapter((Activity) _context
					, (_defaultEmotionPagesCount + i) , _interface.getEditText()
				)) ;
			deleteButton = (Button) tempView.findViewById(R.id.emotion_self_emotion_viewpager_delete_button) ;
			deleteButton.setOnClickListener(_deleteButtonListener) ;
			_viewsForSelfEmotion.add(tempView) ;
			if (_selfEmotionPagesCount > 1)
				_selfEmotionDotLayout.addView(getLittleDot()) ;
		}
	}
    
    private void initAdvancedEmotionView () {
    	_advancedEmotionLayout = (LinearLayout) _emotionView.findViewById(R.id.emotion_input_advanced_layout) ;
    }
	
	private void initButtons () {
		Log.i(TAG, "initButtons") ;
		Button sendMessageBtn = _interface.getSendMessageButton() ;
		// The send button is optional; when absent, nothing is wired.
		if (sendMessageBtn != null) { 
			sendMessageBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					_interface.sendMessage() ;
				}
			}) ;
		}
    	// The advanced button is optional. A tap opens the board on the advanced panel if it is
    	// hidden. If the board is showing, a tap switches to the advanced panel, or closes the
    	// board when the advanced panel is already current.
    	if (_interface.getCallAdvancedEmotionInputBoardButton() != null) {
			Button advanceEmotionInput = _interface.getCallAdvancedEmotionInputBoardButton() ;
	    	advanceEmotionInput.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i(TAG, "advanceEmotionInput on click ...") ;
					if (!_interface.getEditText().hasFocus()) _interface.getEditText().requestFocus() ;
					if (_interface.getEmotionInputBoardVisiablity() == View.GONE) {
						// 隐藏
						Log.i(TAG, "\t the emotion board is hidden ,so show it ,and set to advanced emotion board ...") ;
						setNormalInputBoardVisiablity(false) ;
						_interface.setEmotionInputBoardVisiablity(true) ;
						selectEmotion(_ADVANCED_EMOTION) ;
					} else {
						Log.i("WOPO" ,_currentEmotionIndex) ;
						// 显示
						if (_currentEmotionIndex == _ADVANCED_EMOTION) {
							Log.i(TAG, "\t  has select advaced emotion ,so switch to normal baord ... ") ;
							_interface.setEmotionInputBoardVisiablity(false) ;
							// Closing via the advanced button restores the entrance button's
							// initial state but does not reopen the keyboard.
							setInputEntranceButtonStatus(_INIT_EMOTION_BOARD) ;
						} else {
							Log.i(TAG, "\t  no  advaced emotion ,so set it  to advanced emotion ... ") ;
							selectEmotion(_ADVANCED_EMOTION) ;
						}
					}
				}
			}) ;
    	}
		// Used without a null check, so the interface must return a view here.
		View emotionInputButton = _interface.getCallEmotionInputBoardButton() ;
		emotionInputButton.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "emotionInputButton on click ...") ;
				if (!_interface.getEditText().hasFocus()) _interface.getEditText().requestFocus() ;
				// Hidden board: hide the keyboard and open on default emotions. Advanced panel
				// showing: switch to default. Default or self showing: close the board and bring
				// back the keyboard.
				if (_interface.getEmotionInputBoardVisiablity() == View.GONE) {
					// 隐藏
					Log.i(TAG, "\t the emotion board is hidden ,so show it ,and set to emotion board ...") ;
					setNormalInputBoardVisiablity(false) ;
					_interface.setEmotionInputBoardVisiablity(true) ;
					selectEmotion(_DEFAULT_EMOTION) ;
				} else if (_currentEmotionIndex == _ADVANCED_EMOTION) {
					Log.i(TAG, "\t  not normal emotion ,so set it  to normal emotion ... ") ;
					selectEmotion(_DEFAULT_EMOTION)	 ;
				}else {
					Log.i(TAG, "\t  has select normal emotion ,so switch to normal baord ... ") ;
					_interface.setEmotionInputBoardVisiablity(false) ;
					setNormalInputBoardVisiablity(true) ;
				}
			}
		}) ;
		// Any touch on the EditText brings the keyboard back. Returning false leaves the touch to
		// the EditText's own handling, such as placing the cursor.
		_interface.getEditText().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setNormalInputBoardVisiablity(true) ;
				return false;
			}
		});
	}
	
	private void initForFirstTime () {
		// The initial state has default emotions visible and the entrance button in its initial
		// state.
		selectEmotion(_DEFAULT_EMOTION) ;
		setInputEntranceButtonStatus(_INIT_EMOTION_BOARD);
	}
	
	private void resetAllEmotionView () {	
		Log.i(TAG, "resetAllView") ;
		/* 	把各个View的初始化状态，
		 * 如 _defaultEmotionViewPager默认显示第一张 */
		resetEmotionView(_DEFAULT_EMOTION) ;
		resetEmotionView(_SELF_EMOTION);
	}
	
	private void resetEmotionView (int choice) {
		Log.i(TAG, "resetEmotionView") ;
		switch (choice) {
		case _DEFAULT_EMOTION  :
			// Only the default emotions have a pager to rewind; for self emotions just the dots
			// are reset.
			_defaultEmotionViewPager.setCurrentItem(0) ;
			setLittleDotSelected(0, _defaultEmotionDotLayout) ;
			break;
		case _SELF_EMOTION :
			setLittleDotSelected(0, _selfEmotionDotLayout) ;
			break ;
		}
	}
	
	private void setLittleDotSelected (int position , LinearLayout parent) {
		Log.i(TAG, "setLittleDotSelected") ;
		// Selects the child at position and deselects every other one; a position outside the
		// children deselects all, and a null parent is ignored.
		if (parent != null) {
			Log.i(TAG, "\t start to set ...") ;
			int childCount = parent.getChildCount() ;
			for (int i = 0; i < childCount; i++) {
				if (position == i)
					parent.getChildAt(i).setSelected(true);
				else
					parent.getChildAt(i).setSelected(false);
			}
		}
	}
	
	/**
	 * Starts at 0, equal to _DEFAULT_EMOTION, until selectEmotion sets it; both button listeners
	 * read it to choose between switching panels and closing the board.
	 */
	private int 	_currentEmotionIndex ;
	
	/**
	 * 选择切换哪个表情库 
	 * @param index  切换的表情库	
	 * 
	 */
	private void selectEmotion(int index) {
		Log.i(TAG, "selectEmotion") ;
		// Any other index only logs, leaving visibility and _currentEmotionIndex unchanged.
		switch (index) {
		case _DEFAULT_EMOTION:
			Log.i(TAG, "\t _DEFAULT_EMOTION") ;
			setViewVisible(index, _defaultEmotionLayout, _selfEmotionLayout ,_advancedEmotionLayout);
			_currentEmotionIndex = index ;
			setInputEntranceButtonStatus(_NORMAL_EMOTION_BOARD) ;
			break;
		case _SELF_EMOTION :
			Log.i(TAG, "\t _SELF_EMOTION") ;
			setViewVisible(index, _defaultEmotionLayout, _selfEmotionLayout ,_advancedEmotionLayout);
			_currentEmotionIndex = index ;
			setInputEntranceButtonStatus(_NORMAL_EMOTION_BOARD) ;
			break;
		case _ADVANCED_EMOTION:
			Log.i(TAG, "\t _ADVANCED_EMOTION") ;
			setViewVisible(index, _defaultEmotionLayout, _selfEmotionLayout ,_advancedEmotionLayout);
			_currentEmotionIndex = index ;
			setInputEntranceButtonStatus(_ADVANCED_EMOTION_BOARD) ;
			break ;
		default:
			Log.e(TAG, "\t illigal...") ;
			break;
		}
		
	}
	
	/**
	 * 设置list 中的第index 个view 为 可见，其余的view 为GONE
	 * @param index					可见view 的下标  			
	 * @param views  {@link View}	需要控制的view 的数组
	 */
	private void setViewVisible (int index , View ...views) {
		Log.i(TAG, "setViewVisible") ;
		// An index outside the views hides all of them.
		for (int i = 0; i < views.length; ++i) {
			if (i == index) {
				Log.i(TAG, "\t set the " + i + "st emotion visible .") ;
				views[i].setVisibility(View.VISIBLE) ;
			} else {
				views[i].setVisibility(View.GONE) ;
			}
		}
	}
	
	public void setNormalInputBoardVisiablity(final boolean isOpen) {
		final InputMethodManager inputMethodManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText editText = _interface.getEditText() ;
		// Opening runs 100 ms later through a Handler on the calling thread's looper: it hides the
		// emotion board, focuses the EditText and shows the keyboard. Closing hides the keyboard
		// at once. Either way the emotion button's background switches between two icons.
		if (isOpen) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					_interface.setEmotionInputBoardVisiablity(false) ;
					editText.requestFocusFromTouch();
					inputMethodManager.showSoftInput(editText, 2);
					inputMethodManager.toggleSoftInput(2, 1);
					setInputEntranceButtonStatus(_NORMAL_BOARD) ;
					_interface.getCallEmotionInputBoardButton().setBackgroundResource(R.drawable.emotion_start_emotion_styletwo_icon_selector) ;
				}
			}, 100L);
		} else {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			_interface.getCallEmotionInputBoardButton().setBackgroundResource(R.drawable.emotion_start_keyboard_styletwo_icon_selector) ;
		}
	}
	
	/**
	 * 设置启动表情输入板的按钮的状态  
	 * @param stutas   _NORMAL_BOARD(normal input board), _NORMAL_EMOTION_BOARD(emotion),
	 *  _ADVANCED_EMOTION_BOARD(advanced emotion), _INIT_EMOTION_BOARD(initial state) .
	 * 
	 */
	private void setInputEntranceButtonStatus (int stutas) {
		int callKeyBoardDrawableID = R.drawable.emotion_start_keyboard_styletwo_icon_selector ;
		// Uses the keyboard icon unless the interface gives positive IDs for both drawables; in
		// that case the normal-board ID wins, since it is assigned last.
		if ((_interface.getCallEmotionBoardDrawableID() > 0) 
								&& (_interface.getCallNormalBoardDrawableID() > 0)) {
			callKeyBoardDrawableID = _interface.getCallEmotionBoardDrawableID() ;
			callKeyBoardDrawableID = _interface.getCallNormalBoardDrawableID() ;
		}
		// Every state sets the same drawable on the emotion button, and only when an advanced
		// button exists. With getDefaultEmotionBoard's interface, which has none, this method
		// changes nothing.
		switch (stutas) {
		case _NORMAL_BOARD :
			if (_interface.getCallAdvancedEmotionInputBoardButton() != null) {
				_interface.getCallEmotionInputBoardButton()
								.setBackgroundResource(callKeyBoardDrawableID) ;
			}
			break ;
		case _NORMAL_EMOTION_BOARD :
			if (_interface.getCallAdvancedEmotionInputBoardButton() != null) {
				_interface.getCallEmotionInputBoardButton()
								.setBackgroundResource(callKeyBoardDrawableID) ;
			}
			break ;
		case _ADVANCED_EMOTION_BOARD :
			if (_interface.getCallAdvancedEmotionInputBoardButton() != null) {
				_interface.getCallEmotionInputBoardButton()
								.setBackgroundResource(callKeyBoardDrawableID) ;
			}
			break ;
		case _INIT_EMOTION_BOARD:
			if (_interface.getCallAdvancedEmotionInputBoardButton() != null) {
				_interface.getCallEmotionInputBoardButton()
								.setBackgroundResource(callKeyBoardDrawableID) ;
			}
			break ;
		}
	}
	
	public View createInputEntrance (Context context) {
		// Also sets the context and inflater. The returned layout holds the EditText and button
		// IDs that getDefaultEmotionBoard looks up.
		this._context	= context ;
		_inflater 		= LayoutInflater.from(context) ;
		return _inflater.inflate(R.layout.emotion_input_entrance_style_one, null) ;
	}
	
	/**
	 * Showing happens 120 ms later and only from GONE; hiding happens at once and only from
	 * VISIBLE. An INVISIBLE view is left as it is in both cases.
	 */
	public  static void setViewVisiablity (boolean isOpen , final View view) {
		if (isOpen) {
			if (view.getVisibility() == View.GONE) {
				new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								view.setVisibility(View.VISIBLE) ;
							}
						}, 120L) ;
			}
		} else {
			if (view.getVisibility() == View.VISIBLE) {
				view.setVisibility(View.GONE) ;
			}
		}
	}
	
	/**
	 * Static, so every watcher from every factory shares them; beforeTextChanged overwrites them
	 * on each change.
	 */
	private static String 			_inputOldText 					= "" ;
	private static int 				_inputCursorBeforeInputSlection = 0 ;
	
	public	static EmotionInputNeed getDefaultEmotionBoard 
					(final View emotionInputEntrance ,final Context context ,final DefaultEmotionInputNeed needed) {
		// Delegates visibility and sending to needed. Views are looked up by ID inside the
		// entrance on every call, so the entrance must be the layout from createInputEntrance.
		return new EmotionInputNeed() {
			
			
			@Override
			public void setEmotionInputBoardVisiablity(boolean isOpen) {
				needed.setEmotionInputBoardVisiablity(isOpen) ;
			}
			
			@Override
			public void sendMessage() {
				needed.sendMessage() ;
			}
			
			@Override
			public Button getSendMessageButton() {
				// No send button here, so initButtons wires none; sendMessage is still forwarded.
				return null ;
			}
			
			@Override
			public int getEmotionInputBoardVisiablity() {
				return needed.getEmotionInputBoardVisiablity() ;
			}
			
			@Override
			public EditText getEditText() {
				return (EditText) emotionInputEntrance.findViewById(R.id.emotion_input_entrance_edittext) ;
			}
			
			@Override
			public int getCallNormalBoardDrawableID() {
				// Both drawable IDs are the same keyboard icon, so setInputEntranceButtonStatus
				// picks it either way.
				return R.drawable.emotion_start_keyboard_styletwo_icon_selector ;
			}
			
			@Override
			public Button getCallEmotionInputBoardButton() {
				return (Button) emotionInputEntrance.findViewById(R.id.emotion_input_entrance_call_emotion_button) ;
			}
			
			@Override
			public int getCallEmotionBoardDrawableID() {
				return R.drawable.emotion_start_keyboard_styletwo_icon_selector ;
			}
			
			@Override
			public Button getCallAdvancedEmotionInputBoardButton() {
				// Without an advanced button, initButtons skips that listener and
				// setInputEntranceButtonStatus leaves the emotion button as it is.
				return null ;
			}
		};
	}
	
	public 	static EditText getDefaultEmotionBoardEditText (View emotionInputEntrance){
		return (EditText)emotionInputEntrance.findViewById(R.id.emotion_input_entrance_edittext) ;
	}
	
	public 	static TextView getDefaultEmotionBoardTextWatcher (View emotionInputEntrance) {
		return (TextView) emotionInputEntrance.findViewById(R.id.emotion_input_entrance_textwatcher_textview) ;
	}
	
	public 	static EmotionInputNeed getSelfEmotionBoard ( View emotionInputEntrance
												, Context context
												, final EmotionInputNeed needed) {
		// Forwards every call to needed unchanged.
		return new EmotionInputNeed() {
			
			@Override
			public void setEmotionInputBoardVisiablity(boolean isOpen) {
				needed.setEmotionInputBoardVisiablity(isOpen) ;
			}
			
			@Override
			public void sendMessage() {
				needed.sendMessage() ;
			}
			
			@Override
			public Button getSendMessageButton() {
				return needed.getSendMessageButton() ;
			}
			
			@Override
			public int getEmotionInputBoardVisiablity() {
				return needed.getEmotionInputBoardVisiablity() ;
			}
			
			@Override
			public EditText getEditText() {
				return needed.getEditText() ;
			}
			
			@Override
			public int getCallNormalBoardDrawableID() {
				return needed.getCallNormalBoardDrawableID() ;
			}
			
			@Override
			public Button getCallEmotionInputBoardButton() {
				return needed.getCallEmotionInputBoardButton() ;
			}
			
			@Override
			public int getCallEmotionBoardDrawableID() {
				return needed.getCallEmotionBoardDrawableID() ;
			}
			
			@Override
			public Button getCallAdvancedEmotionInputBoardButton() {
				return needed.getCallAdvancedEmotionInputBoardButton() ;
			}
		};
	}
	
	/**
	 * Builds a watcher that records the text and cursor position before each change;
	 * the watcher itself is not returned.
	 * @return null
	 */
	public static TextWatcher getEmotionInputTextWather (final EditText editText
																, final TextView textWatcher , final int maxTextLength) {
	    new TextWatcher() { 
	
	        @Override 
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	
	        } 
	
	        @Override 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
	            // Stores the whole old text and the cursor end minus one. Example: a cursor at 5
	            // is stored as 4, and no selection (-1) is stored as -2.
	            _inputOldText = editText.getText().toString() ;
	            _inputCursorBeforeInputSlection = editText.getSelectionEnd() ;
	            _inputCursorBeforeInputSlection -- ;
	        } 
	
	        @Override 
	        public void afterTextChanged(Editable s) {
	        	
	        }
		};
		return null;
	}
	

	/**
	 * Serves a fixed list of page views to a ViewPager; the page view itself is the key object for
	 * each position.
	 */
	public class ViewPagerAdapter extends PagerAdapter{  
	       
	    
	    /** 
	     * 界面列表 
	     */  
	    private List<View> views;  
	    int mCount;
	    
	    public ViewPagerAdapter (List<View> views , int count){  
	        this.views = views ;   
	        // The count is given separately from the list, so positions up to count - 1 must exist
	        // in views.
	        this.mCount = count;
	    } 
	    
	    @Override  
	    public int getCount() {  
	    	Log.i(TAG, "表情列表的" + mCount);
	        return mCount;  
	    }
	    
	    @Override  
	    public boolean isViewFromObject(View arg0, Object arg1) {  
	        // Works because instantiateItem returns the page view itself as the key.
	        return arg0 == arg1;  
	    }
	    
	    @Override  
	    public Object instantiateItem(View arg0, int arg1) { 
	    	// Any exception from addView is logged and ignored, and the view is still returned as
	    	// the page key.
	    	try{
	    		((ViewPager) arg0).addView(views.get(arg1), 0);  
	    	}catch(Exception e){
	    		Log.i(TAG, "\t Error occur when instantiateItem ... ") ;
	    	}
            return views.get(arg1);  
	    }
	    
	    /**
	     * Removes the page view for this position from the pager, taken from the same list
	     * instantiateItem used.
	     */
	    @Override  
	    public void destroyItem(View arg0, int arg1, Object arg2) {  
	        ((ViewPager) arg0).removeView(views.get(arg1));  
	    }
	     
	}
	
}
