/*
 * Shared base for diary backgrounds: subclasses fill mCardInfo and mTextInfo, and the concrete
 * methods keep the card list in the diary_cardinfo table through DatabaseHelper. saveData deletes
 * a diary's rows and inserts one per user card with its image bytes read from the pritara folder
 * on external storage. loadData reads the rows back, writes the stored images of diarycard_
 * entries to that folder and puts each CardInfo at its saved position. loadData therefore needs
 * mCardInfo already filled, as initSetting does, so that every saved order is a valid index.
 */
package com.pritara.CalendarCore.Cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.diary.DiaryEditActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class BackgroundBase {
	/* mCardInfo : 卡片圖放置位置與傳入路徑 */
	ArrayList<CardInfo> mCardInfo = new ArrayList<CardInfo>();
	/* mTextInfo : 文字圖放置位置與傳入路徑 */
	ArrayList<TextInfo> mTextInfo = new ArrayList<TextInfo>();
	
	protected Context mContext;

	public BackgroundBase(Context context) {
		mContext = context;
	}

	abstract public void setData();
	abstract public void readConfig();

	abstract public void initSetting();

	abstract public void setCardInfo(int index, CardInfo tmpCardInfo);

	abstract public ArrayList<CardInfo> getCardInfos();
	abstract public ArrayList<TextInfo> getTextInfos();

	abstract public int getBgRes();

	abstract public int getX(int index);

	abstract public int getY(int index);

	abstract public int getW(int index);

	abstract public int getH(int index);

	abstract public int getTitleColor();

	abstract public int getDateColor();
	
	/**
	 * 刪除資料
	 * 
	 */
	public void deleteData(String diary_ID) {

		/* 獲取DB物件 */
		DatabaseHelper iGameDB;
		// Removes every row for this diary whatever its background, since the condition tests only
		// Diary_ID.
		iGameDB = new DatabaseHelper(mContext, null, null, 1);

		iGameDB.setTable("diary_cardinfo");
		iGameDB.createTable();
		/* 單引號跳脫,避免SQL注入 */
		String deleteCommand = "( Diary_ID == '" + String.valueOf(diary_ID).replace("'", "''") + "' )";

		/* 清除database的資料 */
		iGameDB.deleteUseCommand(deleteCommand);

		iGameDB.close();

	}

	/**
	 * 讀取database資料
	 * 
	 */
	public void loadData(String diary_ID, int backgroundID) {

		DatabaseHelper iGameDB;
		iGameDB = new DatabaseHelper(mContext, null, null, 1);

		List<Object> queryResult;

		// Columns 4 to 8, then 3, come back in this order as path, x, y, degree, zoom and order,
		// joined by pritara_split.
		int[] queryShow = new int[] { 4, 5, 6, 7, 8, 3 };
		String ID = String.valueOf(diary_ID);
		String BgID = String.valueOf(backgroundID);
		String[] queryCondition = new String[] { ID, BgID };
		String queryKey = "DIARY_ID =? AND background=?";


		String iconPath;
		int pos_x;
		int pos_y;
		float degree;
		float zoom;
		int order;
		iGameDB.setTable("diary_cardinfo");

		iGameDB.createTable();
		/* 依照條件取得info的資料 */
		queryResult = iGameDB.query(queryShow, queryCondition, queryKey, null);

		iGameDB.close();

		String[] resultContent;
		for (int i = 0; i < queryResult.size(); i++) {
			/* 將query出來的資料依照id拆解成需要的資料 */
			resultContent = ((String) (queryResult.get(i))).split("pritara_split");
		
			iconPath = resultContent[0];
			// Stored positions are in sticker space; scaling by getW() over getstickerW() maps
			// them to the screen, e.g. 100 with a width of 960 against a sticker width of 480
			// gives 200.
			pos_x = (int) (Float.parseFloat(resultContent[1]) * (SystemSettings.getW() / SystemSettings
					.getstickerW()));
			pos_y = (int) (Float.parseFloat(resultContent[2]) * (SystemSettings.getH() / SystemSettings
					.getstickerH()));
			degree = Float.parseFloat(resultContent[3]);
			zoom = Float.parseFloat(resultContent[4]);

			Uri imgURI=null;
			// Cards named diarycard_ keep their image in the database; it is written out as a JPEG
			// file and the card's URI points at that file.
			if (iconPath.contains("diarycard_")) {
				// The folder is the external storage directory plus /pritara/, the same folder
				// saveData reads image files from.
				File vSDCard = Environment.getExternalStorageDirectory();
				String path = vSDCard.getParent() + "/" + vSDCard.getName()
						+ "/pritara/";

				// 從資料庫取出圖片並存成檔案
				Bitmap myBitmap = loadImage(iconPath);
				if (myBitmap != null) {
					DiaryEditActivity.saveDBImage(myBitmap, path + iconPath
							+ ".jpg");
					myBitmap.recycle();
				}
				imgURI=Uri.parse("file:///sdcard/pritara/" + iconPath+ ".jpg");
				
				
			} else if (iconPath.contains("diary_photo_")) {
			}
			order = Integer.parseInt(resultContent[5]);

			CardInfo cardInfo = new CardInfo(pos_x, pos_y);
			cardInfo.setStickerIndex(iconPath);
			cardInfo.setImgUri(imgURI.toString());
			cardInfo.setDegrees(degree);
			cardInfo.setZoom(zoom);
			// The stored order is the slot index, so set replaces that slot; it throws when order
			// is not below the list size.
			mCardInfo.set(order, cardInfo);

		}

	}

	/**
	 * 讀取database資料
	 * 
	 */
	public Bitmap loadImage(String iconName) {

		DatabaseHelper iGameDB;
		iGameDB = new DatabaseHelper(mContext, null, null, 1);

		Bitmap bitmap = null;
		// Reads column 9 of the row whose imgPath equals iconName; loadData writes no file when
		// the result is null.
		int[] queryShow = new int[] { 9 };
		String[] queryCondition = new String[] { iconName };
		String queryKey = "imgPath=?";

		iGameDB.setTable("diary_cardinfo");

		iGameDB.createTable();
		/* 依照條件取得info的資料 */
		bitmap = iGameDB.loadImage(queryShow, queryCondition, queryKey, null);

		iGameDB.close();
		return bitmap;
	}

	/**
	 * 存入database資料
	 * 
	 */
	public void saveData(String diary_ID, int backgroundID, boolean update) {
		String BgID = String.valueOf(backgroundID);
		// All of this diary's rows go first, so a save replaces the whole card set rather than
		// adding to it.
		deleteData(diary_ID);
		/* 获取DB物件 */
		DatabaseHelper iGameDB;
		iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary_cardinfo");
		iGameDB.createTable();
		ArrayList<String> insertValue = new ArrayList<String>();
		for (int i = 0; i < mCardInfo.size(); i++) {
			// Stickers named diary_photo_ are the photo slots initSetting builds from the layout,
			// so they are not stored.
			if (!mCardInfo.get(i).getStickerIndex().contains("diary_photo_")) {
				insertValue.clear();
				// Value order fixes the columns: the slot index i sits at position 3 and the
				// sticker name, x, y, degrees and zoom at positions 4 to 8, the column numbers
				// loadData reads back.
				insertValue.add("null");
				insertValue.add(diary_ID); /* Diary_ID */
				insertValue.add(BgID);
				insertValue.add(String.valueOf(i));
				insertValue.add(mCardInfo.get(i).getStickerIndex());
				// Positions go back to sticker space with the reverse ratios of loadData's
				// scaling.
				insertValue.add(String.valueOf(mCardInfo.get(i).getX()
						* (SystemSettings.getstickerW() / SystemSettings.getW())));
				insertValue.add(String.valueOf(mCardInfo.get(i).getY()
						* (SystemSettings.getstickerH() / SystemSettings.getH())));
				insertValue.add(String.valueOf(mCardInfo.get(i).getDegrees()));
				insertValue.add(String.valueOf(mCardInfo.get(i).getZoom()));
				insertValue.add("PritaRa_Bitmap");
				Bitmap bmp;
				File vSDCard = Environment.getExternalStorageDirectory();
				String path = vSDCard.getParent() + "/" + vSDCard.getName()
						+ "/pritara/";
				bmp = BitmapFactory.decodeFile(path
						+ mCardInfo.get(i).getStickerIndex() + ".jpg", null);
				File imagefile = new File(path, mCardInfo.get(i)
						.getStickerIndex() + ".jpg");
				// The image file's raw bytes are stored; a missing file has length 0, so an empty
				// array is inserted after the FileNotFoundException is printed.
				byte data[] = new byte[(int) imagefile.length()];
				try {
					FileInputStream fis = new FileInputStream(imagefile);
					try {
						fis.read(data);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				ByteArrayOutputStream os = null;
				if (bmp != null) {
					os = new ByteArrayOutputStream();
					// 将位图压缩为PNG格式并放入输出流
					bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
					bmp.recycle();
				}

				if (os != null) {
					os.toByteArray();
				}

				/* 插入到資料庫 */
				iGameDB.insert(insertValue, data);
			}
		}
		iGameDB.close();
	}

}
