/*
 * Plain holder for one contact, filled through its setters. active starts false until setActive is
 * called.
 */
package com.ralrezo.whatsapp.floating.clases;

/**
 * A messenger contact: its jid (key), its name and whether it is chosen. A user whose name was never
 * set shows its key, as the wa.db queries fall back to the jid.
 */
public class WhatsUser {

	private String key, nombre;
	private boolean active;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getNombre() {
		return nombre != null ? nombre : key;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
