/*
 * Like the add-friend message, this replaces the whole stanza with a pp element whose op of type
 * remove_friend carries the friend id as its text; the output keeps a space before <op, as the
 * sample shows.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class IMRemoveFriendMessage extends Message{
	int friend_id;
	private static final String TAG = "IMRemoveFriendMessage";
	public IMRemoveFriendMessage(int user_id) {
		this.friend_id = user_id;
	}
	
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		//<pp cache="on" v="f"> <op type="remove_friend">135</op></pp>
		xml.append("<pp cache=\"on\" v=\"f\">").append(" <op type=\"remove_friend\">").append(friend_id).append("</op></pp>");
		Log.i(TAG, xml.toString());
		return xml.toString();
	}
}
