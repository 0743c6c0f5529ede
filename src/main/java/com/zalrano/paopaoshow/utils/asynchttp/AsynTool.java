/*
 * Converts an object to bytes and back with standard Java serialization; both directions print any
 * exception and return null instead of throwing.
 */
package com.zalrano.paopaoshow.utils.asynchttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AsynTool {
	
	/**
	 * The object and everything it references must implement Serializable, or writeObject throws
	 * NotSerializableException and null is returned.
	 */
	public static byte[] toByteArray(Object object){  
	    byte[] bytes = null;  
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	    ObjectOutputStream oos = null;  
	    try {  
	        oos = new ObjectOutputStream(bos);  
	        oos.writeObject(object);  
	        oos.flush();  
	        // Bytes are read only after flush, because ObjectOutputStream buffers its output and
	        // the array would otherwise be short.
	        bytes = bos.toByteArray ();  
	        oos.close();  
	        bos.close();  
	    } catch (IOException ex) {  
	        ex.printStackTrace();  
	    }finally{
	    	if(oos!=null){
	    		try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if (bos!=null) {
	    		try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }  
	    return bytes;  
	}
	
	public static Object toObject(byte[] bytes){  
	    Object obj = null;  
	    // A null array yields null without opening any streams.
	    if (bytes == null) {
	    	return obj;
	    }
	    ByteArrayInputStream bis = null;  
	    ObjectInputStream ois = null;  
	    try {  
	        bis = new ByteArrayInputStream (bytes);  
	        ois = new ObjectInputStream (bis);  
	        // ClassNotFoundException arises when the bytes name a class this process cannot load,
	        // and truncated or corrupt bytes give an IOException; in both cases null comes back.
	        obj = ois.readObject();  
	        ois.close();
	        bis.close();
	    } catch (IOException ex) {  
	        ex.printStackTrace();  
	    } catch (ClassNotFoundException ex) {  
	        ex.printStackTrace();  
	    }finally{
	    	if (ois!=null) {
	    		try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    	if (bis!=null) {
	    		try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    return obj;  
	}
}
