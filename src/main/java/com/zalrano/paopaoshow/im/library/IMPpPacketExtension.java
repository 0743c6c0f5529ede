package com.zalrano.paopaoshow.im.library;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed "pp" element: its children by tag name, in the order they came. toXML writes them back
 * with their attributes and text, so the element can be read again from the packet's XML.
 */
public class IMPpPacketExtension implements PacketExtension {

	private static final String ELEMENT = "pp";
	private static final String NAMESPACE = "jabber:client";

	private final Map<String, IMElement> elements = new LinkedHashMap<String, IMElement>();

	/**
	 * A later child with the same tag replaces the earlier one.
	 */
	public void setValue(String tag, IMElement element) {
		elements.put(tag, element);
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT).append(">");
		for (Map.Entry<String, IMElement> entry : elements.entrySet()) {
			IMElement element = entry.getValue();
			buf.append("<").append(entry.getKey());
			if (element.getPro() != null) {
				for (Map.Entry<String, String> pro : element.getPro().entrySet()) {
					buf.append(" ").append(pro.getKey()).append("=\"")
							.append(StringUtils.escapeForXML(pro.getValue())).append("\"");
				}
			}
			buf.append(">");
			if (element.getTagContent() != null) {
				buf.append(StringUtils.escapeForXML(element.getTagContent()));
			}
			buf.append("</").append(entry.getKey()).append(">");
		}
		buf.append("</").append(ELEMENT).append(">");
		return buf.toString();
	}
}
