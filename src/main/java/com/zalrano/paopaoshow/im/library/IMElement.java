/*
 * A plain holder for one parsed element: its tag name, its text and its attribute map, as filled
 * by PPExtensionProvider.
 */
package com.zalrano.paopaoshow.im.library;

import java.util.HashMap;

public class IMElement {
	
	public IMElement(String tag,String tagContent,HashMap<String, String> pro) {
		this.tag = tag;
		this.pro = pro;
		this.tagContent = tagContent;
	}

	private String tag;
	/**
	 * Maps attribute name to value; it is null, not empty, when the parsed element had no
	 * attributes.
	 */
	private HashMap<String, String> pro;
	private String tagContent;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public HashMap<String, String> getPro() {
		return pro;
	}

	public void setPro(HashMap<String, String> pro) {
		this.pro = pro;
	}

	public String getTagContent() {
		return tagContent;
	}

	public void setTagContent(String tagContent) {
		this.tagContent = tagContent;
	}
}
