/*
 * Mutable holder filled through setters; key and name stay null and color stays 0 until they are
 * set.
 */
package com.ralrezo.whatsapp.floating.clases;

/**
 * A sender in a group chat and the colour its name is shown in.
 */
public class ContactGroup {

	private String key, name;
	private int color;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
