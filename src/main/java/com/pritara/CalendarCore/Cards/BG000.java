/*
 * Describes one diary background layout. readConfig reads photo slot rectangles, text areas and
 * three colors from an asset file, setData scales the rectangles by the system zoom factors, and
 * initSetting turns the slots into CardInfo entries paired with imgResID. Subclasses set the file
 * name, background drawable and photo drawables after this constructor, then call readConfig and
 * setData themselves; the base's own pass reads nothing because readConfig skips the name
 * BG000.txt.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BG000 extends BackgroundBase {
	
	/**
	 * Photo slot rectangles from the card section, scaled in place by setData; null when no card
	 * section with a positive count was read.
	 */
	private int[] X = null;
	private int[] Y = null;
	private int[] W = null;
	private int[] H = null;
	
	private int[] text_X = null;
	private int[] text_Y = null;
	private int[] text_W = null;
	private int[] text_H = null;
	
	protected String filename = "";
	
	protected int[] imgResID = null;
	protected int   BgRes    = R.drawable.diary_bg_001;
	
	/**
	 * Title, time and text colors, in that order on the color line; black when none is read.
	 */
	protected int titleColor = Color.BLACK;
	protected int timeColor  = Color.BLACK;
	protected int textColor = Color.BLACK;
	
	public BG000(Context context) {
		super(context);
		filename = "BG000.txt";
		imgResID = null;
		BgRes = 0;
		
		readConfig();
		setData();
	}
	
	/**
	 * Multiplies each rectangle in place by the zoom factors and truncates, e.g. x 100 at zoom 1.5
	 * becomes 150; a second call would scale again, so it runs once after each readConfig. Only
	 * the first text rectangle becomes mTextInfo's single entry.
	 */
	public void setData() {
		float zoomXSize = SystemSettings.getZoomXSize();
		float zoomYSize = SystemSettings.getZoomYSize();
		
		if( X != null ) {
			for( int i = 0; i < X.length; i++ ) {
				X[i] = (int)(X[i] * zoomXSize);
				Y[i] = (int)(Y[i] * zoomYSize);
				W[i] = (int)(W[i] * zoomXSize);
				H[i] = (int)(H[i] * zoomYSize);
			}
		}
		
		if( text_X != null ) {
			for( int i = 0; i < text_X.length; i++ ) {
				text_X[i] = (int)(text_X[i] * zoomXSize);
				text_Y[i] = (int)(text_Y[i] * zoomYSize);
				text_W[i] = (int)(text_W[i] * zoomXSize);
				text_H[i] = (int)(text_H[i] * zoomYSize);
			}
			
			mTextInfo.clear();
			TextInfo textInfo = new TextInfo(text_X[0], text_Y[0], text_W[0], text_H[0]);
			textInfo.setTextColor(textColor);
			mTextInfo.add(textInfo);
		}
	}

	@Override
	public void initSetting() {
		
		// Rebuilds mCardInfo with one CardInfo per slot; imgResID needs an entry for every slot,
		// paired by index.
		mCardInfo.clear();
		if (X != null) {
			for (int i = 0; i < X.length; i++) {
				CardInfo cardInfo = new CardInfo(X[i], Y[i]);
				cardInfo.setWH(W[i], H[i]);
				// Offset from diary_photo_001's resource ID, 0 for diary_photo_001 itself, passed
				// through Constant.stickerFormat to form the sticker name.
				int index = imgResID[i] - R.drawable.diary_photo_001;
				String indexString = Constant.stickerFormat(index);
				cardInfo.setStickerIndex("diary_photo_" + indexString);
				cardInfo.setImgUri("android.resource://com.pritara.P714Calendar/" + imgResID[i]);
				mCardInfo.add(cardInfo);
			}
		}
	}

	@Override
	public void setCardInfo(int index, CardInfo tmpCardInfo) {
		// Only replaces; index must be below the size initSetting built, or ArrayList.set throws.
		mCardInfo.set(index, tmpCardInfo);
	}

	@Override
	public ArrayList<CardInfo> getCardInfos() {
		return mCardInfo;
	}

	@Override
	public ArrayList<TextInfo> getTextInfos() {
		return mTextInfo;
	}

	@Override
	public int getBgRes() {
		return BgRes;
	}

	@Override
	public int getX(int index) {
		return X[index];
	}

	@Override
	public int getY(int index) {
		return Y[index];
	}

	@Override
	public int getW(int index) {
		return W[index];
	}

	@Override
	public int getH(int index) {
		return H[index];
	}

	@Override
	public int getTitleColor() {
		return titleColor;
	}

	@Override
	public int getDateColor() {
		return timeColor;
	}

	@Override
	public void readConfig() {
		Log.d("....","load diary bg ="+filename);
		try {
			// A card or text line is followed by a count and that many x,y,w,h lines; a color line
			// is followed by one line of three colors. Other lines are skipped, and a repeated
			// section replaces the earlier arrays.
			if(filename != "BG000.txt"){
				InputStream in;
						
				String fileHead="";
				// HD mode prefixes the asset name, e.g. HD_BG004.txt.
				if (SystemSettings.isHD) {
					Log.d("xxxxxxxx", "isHD...");
					fileHead = "HD_";
					String fileStr = fileHead + filename;
					in = mContext.getAssets().open(fileStr);					
				}else{
					Log.d("xxxxxxxx"," not HD...");
					in = mContext.getAssets().open(filename);					
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				
				String s = reader.readLine();
				int count = 0;
				while (s != null) {
					if( s.equals("card")) {
						s = reader.readLine();
						count = Integer.parseInt(s);
						if( count > 0 ) {
							Log.d("xxxxxxxxxx", "count ="+count);
							X = new int[count];
							Y = new int[count];
							W = new int[count];
							H = new int[count];
							for( int i = 0; i < count; i++ ) {
								s = reader.readLine();
								String[] imgPos = s.split(",");
								X[i] = Integer.parseInt(imgPos[0]);
								Y[i] = Integer.parseInt(imgPos[1]);
								W[i] = Integer.parseInt(imgPos[2]);
								H[i] = Integer.parseInt(imgPos[3]);
							}
						}
					}else if( s.equals("text")) {
						s = reader.readLine();
						count = Integer.parseInt(s);
						if( count > 0 ) {
							text_X = new int[count];
							text_Y = new int[count];
							text_W = new int[count];
							text_H = new int[count];
							for( int i = 0; i < count; i++ ) {
								s = reader.readLine();
								String[] imgPos = s.split(",");
								text_X[i] = Integer.parseInt(imgPos[0]);
								text_Y[i] = Integer.parseInt(imgPos[1]);
								text_W[i] = Integer.parseInt(imgPos[2]);
								text_H[i] = Integer.parseInt(imgPos[3]);
							}
						}
					}else if( s.equals("color")) {
						s = reader.readLine();
						String[] txtColor = s.split(",");
						titleColor = Color.parseColor(txtColor[0]);
						timeColor = Color.parseColor(txtColor[1]);
						textColor = Color.parseColor(txtColor[2]);
					}
					// next line
					s = reader.readLine();
				}
				in.close();
				reader.close();
				
			}
		} catch (IOException e) {
			// Only IOException is caught; a bad number, a missing or short line, or an unknown
			// color throws out of the constructor.
			e.printStackTrace();
		}
	}

}
