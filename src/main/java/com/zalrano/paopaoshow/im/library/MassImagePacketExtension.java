/*
 * Writes an op of type mass_msg with sub_type img into a fixed pp template. The url, the duration
 * and the escaped nicknames fill attributes, and the escaped ids form the op's text.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class MassImagePacketExtension implements PacketExtension{
	String mass_base = "<pp cache=\"on\"><op type=\"mass_msg\" sub_type=\"img\" url=\"%s\" duration=\"%d\"  names=\"%s\">%s</op></pp>";
	String url;
	int duration;
	String user_ids;
	String nickNames;
	/**
	 * Watch the argument order: the nicknames come before the ids.
	 */
	public MassImagePacketExtension(String s,int duration,String nickNames,String ids) {
		url = s;
		this.duration = duration;
		user_ids = ids;
		this.nickNames = nickNames;
	}
	
	@Override
	public String getElementName() {
		return null;
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String toXML() {
		String s = String.format(mass_base, StringUtils.escapeForXML(url),duration,StringUtils.escapeForXML(nickNames),StringUtils.escapeForXML(user_ids));
		Log.i("MassImageMessage", s);
		return s;
	}

}
