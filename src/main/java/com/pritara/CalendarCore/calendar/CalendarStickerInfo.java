/*
 * Holds the placement and content of one sticker on a calendar: its position, rotation, scale,
 * image name, text with its color and size, a paste time and an id. It is a plain mutable holder.
 * No setter checks or converts its value, so callers own the ranges and units of every field.
 */
package com.pritara.CalendarCore.calendar;

public class CalendarStickerInfo{
	
	/** 貼圖x座標 */
	private int x = 0;
	/** 貼圖y座標 */
	private int y = 0;
	/** 貼圖角度 */
	private float degrees = 0.0f;
	/** 貼圖縮放 */
	private float zoom = 1.0f;
	/** 貼圖圖名 */
	private String stickerIndex = "";
	/** 貼圖內文 */
	private String text = "";
	/** 貼圖時間 */
	private String pasteTime = null;
	/** 貼圖ID */
	private int id = 0;
	/** 顏色 */
	private int text_color = 0;
	/** 大小 */
	private int text_size = 0;
	
	
	
	/**
	 * The argument order differs from the field order, so pass by meaning, not by position.
	 */
	public CalendarStickerInfo(int id,String pasteTime,String stickerIndex, String text,int text_color,int text_size,int x, int y, float degrees, float zoom){
		// The field defaults above never survive construction, because the only constructor sets
		// all ten values through the setters.
		super();
		this.setId(id);
		this.setPasteTime(pasteTime);
		this.setStickerIndex(stickerIndex);
		this.setText(text);
		this.setText_color(text_color);
		this.setText_size(text_size);
		this.setX(x);
		this.setY(y);
		this.setDegrees(degrees);
		this.setZoom(zoom);		
	}
	
		
	public void setX(int x){
		this.x = x;
	}
	public int getX(){
		return this.x;
	}
	public void setY(int y){
		this.y = y;
	}
	public int getY(){
		return this.y;
	}
	public void setDegrees(float degrees){
		this.degrees = degrees;
	}
	public float getDegrees(){
		return this.degrees;
	}
	/**
	 * The value given here replaces the zoom default of 1.0 as it stands, with no check on zero or
	 * negative values.
	 */
	public void setZoom(float scale){
		this.zoom = scale;
	}
	public float getZoom(){
		return this.zoom;
	}
	public void setStickerIndex(String stickerIndex){
		this.stickerIndex = stickerIndex;
	}
	public String getStickerIndex(){
		return this.stickerIndex;
	}
	public void setText(String text){
		this.text = text;
	}
	public String getText(){
		return this.text;
	}
	public void setPasteTime(String pTime){
		this.pasteTime = pTime;
	}
	/**
	 * May return null, since the field starts null and the constructor stores whatever it is
	 * given.
	 */
	public String getPasteTime(){
		return this.pasteTime;
	}
	
	public void setId(int id){
		this.id = id;
	}
	public int getId(){
		return this.id; 
	}
	public void setText_color(int color){
		this.text_color = color;
	}
	public int getText_color(){
		return this.text_color; 
	}
	public void setText_size(int size){
		this.text_size = size;
	}
	public int getText_size(){
		return this.text_size; 
	}
}
