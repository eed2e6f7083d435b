/*
 * Static screen metrics and device info. setCurrentWH stores the pixel size and derives separate
 * horizontal and vertical zoom factors. Screens taller than 1024 pixels are scaled against an
 * 800x1280 base and are marked HD; all others are scaled against a 480x800 base.
 */
package com.pritara.CalendarCore;

import android.os.Build;

import java.util.Locale;

public class SystemSettings {
	static float currentWidth = 480;
	static float currentHeight = 800;
	static final float baseWidth = 480f;
	static final float baseHeight = 800f;
	
	static final float large_baseWidth = 800f;
	static final float large_baseHeight = 1280f;
	
	static float zoomXSize = 1;
	static float zoomYSize = 1;

	static float stickerBaseWidth = 320f;
	static float stickerBaseHeight = 480f;	
	/**
	 * The zoom setters only ever set this to true and never back to false. Once set by a tall
	 * screen, it stays true for the life of the process.
	 */
	public static boolean isHD = false;
	
	public static void setCurrentWH(float w, float h){
		currentWidth = w;
		currentHeight = h;
		
		
		setZoomSize();
	}
	
	public static void setZoomSize(){
		setZoomXSize();
		setZoomYSize();
	}
	
	/**
	 * Example: 720x1280 is taller than 1024, so zoomX = 720/800 = 0.9 and zoomY = 1280/1280 = 1.0.
	 * A 480x854 screen gives zoomX = 480/480 = 1.0 and zoomY = 854/800 = 1.0675.
	 */
	public static void setZoomXSize(){
		// device size & calendar scale size
		if(currentHeight>1024){
			isHD = true;
			zoomXSize = currentWidth / large_baseWidth;
		}	
		else
			zoomXSize = currentWidth / baseWidth;
	}	
	
	public static void setZoomYSize(){		
		
		// device size & calendar scale size
		if(currentHeight>1024){
			isHD = true;
			zoomYSize = currentHeight / large_baseHeight;
		}	
		else
			zoomYSize = currentHeight / baseHeight;		
	}	

	

	public static float getZoomXSize(){
		return zoomXSize;
	}
	public static float getZoomYSize(){
		return zoomYSize;
	}
	
	public static float getstickerW(){
		return stickerBaseWidth;
	}
	public static float getstickerH(){
		return stickerBaseHeight;
	}
	
	
	public static float getW(){
		return currentWidth;
	}
	public static float getH(){
		return currentHeight;
	}
	
	//Device Info
	public static String getDevice(){

		return Build.MANUFACTURER+"_"+Build.MODEL;
	
	}
	public static String getVersion(){
		
		// Returns the API level as a string, for example "10".
		return Build.VERSION.SDK;
	}
	
	//Locale
	public static String getLocale() {
		// Joins language and country with an underscore, for example "en_US". With no country set,
		// it ends in a bare underscore, as in "en_".
		return String.format("%s_%s",Locale.getDefault().getLanguage(),Locale.getDefault().getCountry());
	}

	
}
