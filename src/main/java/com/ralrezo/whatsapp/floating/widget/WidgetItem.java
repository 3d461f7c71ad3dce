/*
 * Holds one tile's key and icon id. Both are set only in the constructor and are only read after
 * that.
 */
package com.ralrezo.whatsapp.floating.widget;

/**
 * One tile of the items widget: the action key it sends and its icon.
 */
public class WidgetItem {

	private String key;
	private int imagen;

	public WidgetItem(String key, int imagen) {
		this.key = key;
		this.imagen = imagen;
	}

	public String getKey() {
		return key;
	}

	public int getImagen() {
		return imagen;
	}
}
