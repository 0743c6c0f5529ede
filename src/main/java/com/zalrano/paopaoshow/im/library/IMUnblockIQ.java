/*
 * Mirrors the block request: a SET IQ whose unblock child in the urn:xmpp:blocking namespace names
 * one escaped jid. The XML is built again on each call from the current jid field, so setJid
 * affects later sends.
 */
package com.zalrano.paopaoshow.im.library;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IMUnblockIQ extends IQ{
	
	public static final String ELEMENT = "unblock";
	public static final String NAMESPACE = "urn:xmpp:blocking";
	private String jid;
	
	public IMUnblockIQ(String jid) {
		this.jid = jid;
		setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buffer.append("<item jid=\"").append(StringUtils.escapeForXML(jid)).append("\"/>");
		buffer.append("</").append(ELEMENT).append(">");
		return buffer.toString();
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

}
