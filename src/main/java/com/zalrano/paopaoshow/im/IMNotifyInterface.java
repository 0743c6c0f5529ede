/*
 * Callback that IM screens implement to get request-state changes, tip text and newly added
 * message records.
 */
package com.zalrano.paopaoshow.im;

import com.zalrano.paopaoshow.beans.IMRecordItem;
import com.zalrano.paopaoshow.im.library.IMrequestState;

public interface IMNotifyInterface
{
	 public void updateImView(final IMrequestState state);
	 public void notifyMessage(final String stringTip);
	 public void addMessage(final IMRecordItem messageObj);
}
