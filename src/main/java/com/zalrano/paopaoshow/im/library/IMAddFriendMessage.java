/*
 * Replaces the whole message stanza with a pp element whose op of type add_friend carries the
 * friend id as its text; no to, from or body field of the Message is written.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.Message;

public class IMAddFriendMessage extends Message{
	int friend_id;
	private static final String TAG = "IMAddFriendMessage";
	public IMAddFriendMessage(int user_id) {
		this.friend_id = user_id;
	}
	
	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		//<pp cache="on" v="f"><op type="add_friend">135</op></pp>
		xml.append("<pp cache=\"on\" v=\"f\">").append("<op type=\"add_friend\">").append(friend_id).append("</op></pp>");
		Log.i(TAG, xml.toString());
		return xml.toString();
	}
}
