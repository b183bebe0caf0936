/*
 * A list of Model items that is itself a Model, so a whole list can go where one model is
 * expected. The type, infoCode and infoText values travel alongside the elements.
 */
package com.dortefen.loginsdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Group<T extends Model> extends ArrayList<T> implements Model ,Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String infoCode;
	private String infoText;
	
	public Group() {
		super();
	}

	/**
	 * Copies the elements only; the three metadata fields start as null.
	 */
	public Group(Collection<T> collection) {
		super(collection);
	}


	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getInfoCode() {
		return infoCode;
	}

	public void setInfoCode(String infoCode) {
		this.infoCode = infoCode;
	}

	public String getInfoText() {
		return infoText;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}


}
