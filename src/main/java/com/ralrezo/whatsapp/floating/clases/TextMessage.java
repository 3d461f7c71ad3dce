/*
 * Holds a key, a name and a message. toString returns only the key, so lists and string joins show
 * the key.
 */
package com.ralrezo.whatsapp.floating.clases;

public class TextMessage {
  public final String key;
  public final String name;
  public final String message;

  public TextMessage(String psKey, String psName, String psMsg) {
	  
	    this.key = psKey;
	    this.name = psName;
	    this.message = psMsg; 
	    
  }
  
  
  public String toString() {
    return key;
  }
}
