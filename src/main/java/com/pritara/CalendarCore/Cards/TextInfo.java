package com.pritara.CalendarCore.Cards;

import android.graphics.Color;

/**
 * The text box of a diary page: position, size and the template's text colour.
 */
public class TextInfo {
	private float x;
	private float y;
	private float w;
	private float h;
	private int textColor = Color.BLACK;

	public TextInfo(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getW() {
		return w;
	}

	public float getH() {
		return h;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}
}
