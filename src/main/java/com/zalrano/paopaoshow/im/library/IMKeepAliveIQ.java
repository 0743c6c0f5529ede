/*
 * Builds a SET IQ carrying a pp element in the app's message namespace with a single empty op of
 * type m_ping, written as <op type="m_ping"></op>. Nothing in the shown code changes TYPE, so each
 * instance sends the same child.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.IQ;

public class IMKeepAliveIQ extends IQ{
	
	public static final String ELEMENT = "pp";
	public static final String NAMESPACE = "http://ipao.me/p/msg";
	private String TYPE = "m_ping";
	
	public IMKeepAliveIQ() {
		setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
		buffer.append("<op type=\"").append(TYPE).append("\">").append("</op>");
		buffer.append("</").append(ELEMENT).append(">");
		Log.i("IMKeepAliveIQ", buffer.toString());
		return buffer.toString();
	}
}
