/*
 * Holds a notification's id, type, title, message, url and Pos_Name value as Gson reads them from
 * the annotated JSON keys.
 */
package com.norrevik.fabikds.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationMessage implements Serializable {

	@SerializedName("id")
	private String id;

	@SerializedName("type")
	private String type;

	@SerializedName("title")
	private String title;

	@SerializedName("message")
	private String message;

	@SerializedName("url")
	private String url;

	/**
	 * Starts as an empty string, so it stays empty rather than null when the JSON lacks the key.
	 * Gson builds the object through the implicit no-arg constructor, so this initializer runs
	 * first.
	 */
	@SerializedName("Pos_Name")
	private String Pos_Name = "";

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * True only when url is neither null nor an empty string.
	 */
	public boolean hasUrl() {
		return !TextUtils.isEmpty(url);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

}
