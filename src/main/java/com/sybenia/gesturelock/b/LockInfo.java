/*
 * Serializable value holding a title, a subtitle and a position; after construction only the
 * position can change, through setPosition.
 */
package com.sybenia.gesturelock.b;

import java.io.Serializable;

public class LockInfo implements Serializable {
	private String title;
	private String subtitle;
	private int position;

	public LockInfo(int position, String title, String subtitle) {
		this.position = position;
		this.title = title;
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getPosition() {
		return position;
	}
}
