/*
 * Sends a SET IQ whose pp child holds an op of type m_ack, with the escaped iq string as its text;
 * the closing </pp> is written literally.
 */
package com.zalrano.paopaoshow.im.library;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class IMresponseMessage extends IQ{
	private static final String TAG = "IMresponseMessage";
	public static final String ELEMENT = "pp";
	public static final String NAMESPACE = "http://ipao.me/p/msg";
	private String iq;
	public IMresponseMessage(String iq) {
		this.iq = iq;
		setType(Type.SET);//SET
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buffer.append("<op type=\"m_ack\">").append(StringUtils.escapeForXML(iq)).append("</op></pp>");
		return buffer.toString();
	}

	@Override
	public IQ.Type getType() {
		return IQ.Type.SET;
	}
}
