/*
 * Callbacks a host screen gives an emoji input board: its text field, the buttons that toggle
 * boards and send, the toggle button's two drawables, board visibility and sending.
 */
package com.zalrano.paopaoshow.input;

import android.widget.Button;
import android.widget.EditText;

public interface EmotionInputNeed {

	public void setEmotionInputBoardVisiablity(boolean isVisiable);

	public int getEmotionInputBoardVisiablity();

	public EditText getEditText();

	public Button getCallEmotionInputBoardButton();
	
	public int getCallNormalBoardDrawableID();
	
	public int getCallEmotionBoardDrawableID();

	public Button getSendMessageButton();
	
	public Button getCallAdvancedEmotionInputBoardButton();
	
	public void sendMessage();
}
