package com.pritara.CalendarCore.Cards;

/**
 * One photo card of a diary page: where it sits, its size, which image it shows (a
 * "diary_photo_" template key or a "diarycard_" user key, with its URI) and its rotation and zoom.
 * Width and height stay 0 until setWH; zoom 0 means unscaled.
 */
public class CardInfo {
	private float x;
	private float y;
	private float w = 0;
	private float h = 0;
	private String stickerIndex = "";
	private String imgUri = "";
	private float degrees = 0;
	private float zoom = 0;

	public CardInfo(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setWH(int w, int h) {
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

	public void setStickerIndex(String stickerIndex) {
		this.stickerIndex = stickerIndex;
	}

	public String getStickerIndex() {
		return stickerIndex;
	}

	public void setImgUri(String imgUri) {
		this.imgUri = imgUri;
	}

	public String getImgUri() {
		return imgUri;
	}

	public void setDegrees(float degrees) {
		this.degrees = degrees;
	}

	public float getDegrees() {
		return degrees;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public float getZoom() {
		return zoom;
	}
}
