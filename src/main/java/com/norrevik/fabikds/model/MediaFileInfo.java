/*
 * Carries a media entry's raw name, an int file name and an int duration, which Gson maps from the
 * JSON keys in the annotations.
 */
package com.norrevik.fabikds.model;

import com.google.gson.annotations.SerializedName;

public class MediaFileInfo {
	@SerializedName("rawname") private String rawName;

	@SerializedName("filename") private int fileName;

	/**
	 * Gson fills this field only from a key spelled exactly as written here.
	 */
	@SerializedName("duaration")
	private int duration;

	public MediaFileInfo(String rawName, int fileName, int duration) {

		this.rawName = rawName;
		this.fileName = fileName;
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}

	public int getFileName() {
		return fileName;
	}

	public String getRawName() {
		return rawName;
	}

	public MediaFileInfo() {
	}

}
