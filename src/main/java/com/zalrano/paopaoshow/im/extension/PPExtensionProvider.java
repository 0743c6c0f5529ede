/*
 * Parses an incoming pp extension from the XML pull parser into an IMPpPacketExtension. Each start
 * tag inside it becomes an IMElement stored under its tag name, with its attributes and the text
 * that follows it, and reading stops at the closing pp tag.
 */
package com.zalrano.paopaoshow.im.extension;

import com.zalrano.paopaoshow.im.library.IMElement;
import com.zalrano.paopaoshow.im.library.IMPpPacketExtension;
import com.zalrano.paopaoshow.utils.Log;

import java.util.HashMap;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class PPExtensionProvider implements PacketExtensionProvider{
	
	private final String TAG = "PPExtensionProvider";
	private final String ELEMENT = "pp";
	
	public PPExtensionProvider(){
		System.out.println();
	}
	
	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		
		boolean done = false;
		IMPpPacketExtension extension = new IMPpPacketExtension();
       // Holds an event already read while looking for text, so the next pass handles it instead
       // of calling next() again; for <op><a/></op>, the START_TAG of a is read while handling op
       // and is then processed as its own element.
       int pending = -1;
       while (!done) {
           int eventType = pending != -1 ? pending : parser.next();
           pending = -1;
           if (eventType == XmlPullParser.START_TAG){
           	String name = parser.getName();
        	Log.i(TAG,"name: " + name);
        	HashMap<String, String> proHashMap = dealElementPro(parser);
        	// A self-closing tag has no text, so it gets an empty value; the next call to next()
        	// returns its END_TAG, which the loop skips.
        	if(parser.isEmptyElementTag()){
        		extension.setValue(name,new IMElement(name, "", proHashMap));
        		continue;
        	}
        	
        	Log.i(TAG,"parser.getAttributeCount() : " + parser.getAttributeCount() + " name: " + name);


    		// A tag whose first event is text stores that text; otherwise it stores "" and the
    		// event read is handled on the next pass.
    		int next = parser.next();
    		if (next == XmlPullParser.TEXT) {
    			String value = parser.getText();
    			extension.setValue(name,new IMElement(name, value, proHashMap));
    		} else {
    			extension.setValue(name,new IMElement(name, "", proHashMap));
    			pending = next;
    		}
           }
           else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(ELEMENT)) {
               done = true;
           }
       }
       
		Log.i(TAG,extension.toXML());
       return extension;
	}
	
	/**
	 * Copies every attribute into a map keyed by name, or returns null when there are none, so
	 * IMElement.getPro can be null.
	 */
	private HashMap<String, String> dealElementPro(XmlPullParser parser){
    	int proSize = parser.getAttributeCount();
    	HashMap<String, String> proHashMap = null;
    	if(proSize > 0){
    		proHashMap = new HashMap<String, String>();
    		for (int i = 0 ; i < proSize ; i++){
    			proHashMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
    		}
    	}
    	return proHashMap;
    	
    }
}
