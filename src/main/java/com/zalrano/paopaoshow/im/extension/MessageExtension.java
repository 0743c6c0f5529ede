/*
 * Wraps a ready-made XML string as a Smack packet extension; toXML returns it unchanged, turning
 * null into an empty string, and reports no element name or namespace.
 */
package com.zalrano.paopaoshow.im.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class MessageExtension implements PacketExtension{
	
	public MessageExtension(String string) {
		xml = string;
	}
	private String xml;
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
		if(xml == null)
			xml = "";
		return xml;
	}

}
