/*
 * Callbacks a host gives the default emoji board: board visibility and sending.
 */
package com.zalrano.paopaoshow.input;

public interface DefaultEmotionInputNeed {

	public void setEmotionInputBoardVisiablity(boolean isVisiable);

	public int getEmotionInputBoardVisiablity();
	
	public void sendMessage();
	

}
