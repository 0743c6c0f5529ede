/*
 * Builds a SET IQ whose child is a block element in the urn:xmpp:blocking namespace, holding one
 * item for the given jid. The XML is rebuilt on each call, so setJid changes what is sent next.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IMBlockIQ extends IQ{
	
	public static final String ELEMENT = "block";
	public static final String NAMESPACE = "urn:xmpp:blocking";
	private static final String TAG = "IMBlockIQ";
	private String jid;
	
	public IMBlockIQ(String jid) {
		this.jid = jid;
		setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// The jid is escaped so quotes or ampersands cannot break the attribute.
		buffer.append("<item jid=\"").append(StringUtils.escapeForXML(jid)).append("\"/>");
		buffer.append("</").append(ELEMENT).append(">");
		Log.i(TAG, buffer.toString());
		return buffer.toString();
	}

	
	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

}
