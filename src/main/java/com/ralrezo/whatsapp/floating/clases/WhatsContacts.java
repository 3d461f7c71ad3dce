/*
 * Plain holder of five strings, filled and read through its getters and setters. Nothing is
 * checked or derived, and any field that is never set stays null.
 */
package com.ralrezo.whatsapp.floating.clases;

/**
 * One row of the chat list widget: the chat's id (jid) and, from wa.db, its key, name, status and
 * whether it has a picture.
 */
public class WhatsContacts {

	private String id, key, nombre, status, imagen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
}
