/*
 * Serializes an image message into a fixed pp template with an op of type img, whose url and
 * duration attributes come from the fields. The element name and namespace are null, so only toXML
 * describes the extension.
 */
package com.zalrano.paopaoshow.im.library;

import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class ImageExtension implements PacketExtension{
	
	String img_base = "<pp cache=\"on\"><op type=\"img\"  url=\"%s\" duration=\"%d\"> </op></pp>";
	private String url;
	private int duration;
	
	public ImageExtension(String url,int duration){
		this.url = url;
		this.duration = duration;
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
		// The URL "a&b" is written as url="a&amp;b". Duration must stay an int to match %d.
		String s = String.format(img_base, StringUtils.escapeForXML(url),duration);
		Log.i("ImageMessage", s);
		return s;
	}
}
