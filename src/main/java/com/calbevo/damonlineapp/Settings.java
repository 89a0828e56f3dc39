/*
 * Plain holder for one settings row, filled through a constructor or the setters and read back
 * through the getters.
 */
package com.calbevo.damonlineapp;

/**
 * One key/value row of the settings table.
 */
public class Settings {

	/**
	 * The fields are package-private; id stays 0 unless a constructor or setID gives it.
	 */
	int id;
	String key;
	String value;

	public Settings() {
	}

	public Settings(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public Settings(int id, String key, String value) {
		this.id = id;
		this.key = key;
		this.value = value;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
