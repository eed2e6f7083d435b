/*
 * Runs the screen for writing or viewing one diary entry: its date, category, coloured text, a
 * background layout holding up to three photo cards, and free stickers placed over the page.
 * onCreate reads the chosen date and a diary id from the launching intent. Id "-1" opens a new
 * entry in edit mode; any other id loads the entry's category, text, stickers and background and
 * opens it in view mode, where horizontal swipes step through the id list that was passed in.
 * Fields such as diary_ID, EditMode, stickerTouch, selectedSticker, currentIndex, photoMode,
 * callpath and mFileTemp carry state between the touch and click listeners, the dialogs and
 * onActivityResult. A photo is picked or captured, then cropped, then becomes either a sticker or
 * a card's image. Saving writes the text, then the stickers, then the cards, and leaving deletes
 * any sticker rows still tied to id "-1".
 */
package com.pritara.CalendarCore.diary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Cards.BackgroundBase;
import com.pritara.CalendarCore.Cards.BackgroundFactory;
import com.pritara.CalendarCore.Cards.CardInfo;
import com.pritara.CalendarCore.Cards.TextInfo;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.CalendarCore.calendar.CalendarStickerInfo;
import com.pritara.CalendarCore.diy.ColorPickerDialog;
import com.pritara.CalendarCore.settings.CategoryColors;
import com.pritara.CalendarCore.sticker.MutliTouch;
import com.pritara.CalendarCore.sticker.StickerBookActivity;
import com.pritara.CalendarCore.sticker.StickerImageView;
import com.pritara.CalendarCore.sticker.StickerTouchController;
import com.pritara.CalendarCore.sticker.TextSticker;
import com.pritara.P714Calendar.R;
import com.evvoria.AdMobPlugin;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiaryEditActivity extends Activity {
	/**
	 * Request codes for startActivityForResult. CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE,
	 * CALL_CARD_CAMERA, CALL_GALLERY and CALL_CARD_GALLERY are never sent as request codes here;
	 * they are stored in photoMode and read back in onActivityResult after cropping, to decide
	 * whether the photo becomes a sticker or a card.
	 */
	public final int CALL_STICKER_BOOK = 1;
	public final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	public final int CALL_CHANGE_BG = 3;
	public final int CALL_CARD_CAMERA = 4;
	public final int CALL_GALLERY = 5;
	public final int CALL_CARD_GALLERY = 6;		
	public final int CALL_FACEBOOK = 7;	
	
	public static final String DEBUG = "com.pritara.P714Calendar.DiaryEditActivity";
	/**
	 * Request codes for the photo steps. A gallery photo goes REQUEST_CODE_GALLERY then
	 * REQUEST_CODE_CROP_IMAGE; a camera photo goes REQUEST_CODE_TAKE_PICTURE then
	 * REQUEST_CODE_CROP_IMAGE.
	 */
	public static final int REQUEST_CODE_GALLERY = 11;
	public static final int REQUEST_CODE_TAKE_PICTURE = 12;
	public static final int REQUEST_CODE_CROP_IMAGE = 13;
	private static final int CAMERA_IMAGE = 77;
	private static final int CROP_IMAGE = 66;
	private ImageView categoryIcon;
	private ImageView stickerButton;
	private TextView diaryCategoryText;
	private TextView diaryDateText;
	private ImageView backButton;
	private ImageView saveButton;
	private ImageView editButton;
	private ImageView deleteDiaryButton;
	private ImageView toolButton;
	private ImageView cameraButton;
	private ImageView fontButton;
	private ImageView changeBgButton;
	private ImageView shareButton;
	private ImageView toolBackButton;
	private ImageView deleteImage;
	private ImageView textImage;
	private ImageView stickerSaveButton ;
	private ImageView stickerMoreButton;
	/**
	 * The four recent-sticker slots in the sticker bar. Slot i shows the sticker whose key is
	 * stored under preference "sticker_diary_" + (i + 1).
	 */
	private ImageView[] UseSticker = new ImageView[4];
	/**
	 * Crop output size in pixels for doCropPhoto. onCreate raises it to 250, or to 400 on
	 * 1080-wide screens, when the screen is at least 720 wide with density 2 or more.
	 */
	private int DEFAULT_SIZE = 200;
	
	/**
	 * The three photo cards, index 0 to 2 matching diary_card_view1 to 3 and the card list of
	 * mBackgroundBase.
	 */
	private StickerImageView[] cardView;
	
	private EditText myEditText;
	private ViewGroup toolView;
	private ViewGroup stickerBarView;
	private AbsoluteLayout mLayout;
	private ImageView stickerView;
	/**
	 * True while sticker mode is on. While it is set, card touches fall through and the category,
	 * save, edit, back, date and text clicks are ignored.
	 */
	private boolean stickerTouch = false;

	private ImageView diaryBottomView;
	private ImageView diaryBg;
	private MutliTouch mMutliTouch = new MutliTouch();

	private Context mContext;
	ViewGroup share_layout;
	private long LastTime=-1;
	private EditText myText;
	int[] itemsColor;
	String[] items;
	TextView photoLocationText;
	/**
	 * Year, month and day from the "selectDate" extra. The month is 1-based, since onCreateDialog
	 * subtracts 1 for the date picker.
	 */
	ArrayList<Integer> dateInfo;
	int current_year = 0;
	int current_month = 0;
	int current_day = 0;
	/**
	 * "-1" until the entry is saved. The first saveContent replaces it with the current time in
	 * milliseconds, which then keys the diary row, its sticker rows and its card data.
	 */
	String diary_ID = "-1";
	/**
	 * Background layout index passed to BackgroundFactory. It defaults to 1, is read from the
	 * diary row for a saved entry, and is replaced by the "bgIndex" result of the background
	 * picker.
	 */
	int currentBackground=1;
	/**
	 * View ids of the sticker views currently in mLayout. stickerLastTime gets one -1 entry per
	 * sticker added, and the touch controller uses the same position to index it.
	 */
	ArrayList<Integer> stickerID;
	ArrayList<Long> stickerLastTime;
	/**
	 * Parallel to IDArrayList; setOldSettings splits each entry on "-" into year, month and day.
	 */
	List<String> startdateArrayList; // 所有被選中日期
	/**
	 * Position of the shown entry in IDArrayList and startdateArrayList. It stays -1 for a new
	 * entry, which makes goNextDiary and goPreDiary do nothing.
	 */
	int current_index = -1;
	/**
	 * Id passed in the "diary_id" extra; "-1" asks for a new entry.
	 */
	String callDiaryID = "-1";
	/**
	 * True when text, cards and stickers can be changed. False is view mode, where browserView
	 * covers the page and handles swipes.
	 */
	boolean EditMode = true;
	View browserView;
	BackgroundBase mBackgroundBase;
	AdMobPlugin mAdMobPlugin;
	
	int touchedCardId=0;
	
	InputMethodManager imm;
	/**
	 * Sticker or card keys for the photo being fetched, built from a prefix and the time in
	 * milliseconds. callpath is the full .jpg path under /pritara/ where the cropped result is
	 * written.
	 */
	String userCameraIndex="";
	String cardCameraIndex="";
	String callpath="";
	String userGalleryIndex="";
	String cardGalleryIndex="";
	/**
	 * Card index 0 to 2 for a card photo, or -1 for a sticker photo. It sizes the crop and the
	 * result, and chooses which card is replaced.
	 */
	int currentIndex=0;
	/**
	 * One of the four photo constants above, set by callCamera, callGallery, callCardCamera or
	 * callCardGallery and read after cropping.
	 */
	int photoMode = 0;
	static public String TEMP_PHOTO_FILE_NAME = "";
	/**
	 * The file the camera writes into and the gallery image is copied into; the cropper reads it,
	 * and the cropped image is decoded from it.
	 */
	private File mFileTemp;
	private File tmpPhotoFile;

	/**
	 * Parallel to startdateArrayList; goNextDiary and goPreDiary take the next id from it by
	 * current_index.
	 */
	String[] IDArrayList; // 所有被選中日記之ID
	/**
	 * Only active in view mode (EditMode false), where browserView covers the page. A horizontal
	 * move of more than 50 pixels between down and up steps through IDArrayList: a finger moving
	 * right goes to the previous diary, moving left to the next.
	 */
	private View.OnTouchListener mBrowserOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (EditMode)
				return false;
			// X is read from every event, but only the down and up positions are compared.
			int action = event.getAction();
			int mX = (int) event.getX();
			int mY = (int) event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				tmpX = mX;
				tmpY = mY;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// a horizontal swipe switches to the previous or next diary
				if (Math.abs(mX - tmpX) > 50)
				{
					// For example, down at x 100 and up at x 180 gives 80, which is over 50, and
					// since 100 < 180 the previous diary opens; down at 180 and up at 100 opens
					// the next one.
					if (tmpX < mX)
					{
						goPreDiary();
						
					}
					else
					{
						goNextDiary();
					}
				}
				break;
			}
			// Returning true for every action, including ACTION_DOWN, is what makes Android
			// deliver the matching ACTION_UP to this listener.
			return true;
		}
	};

	/**
	 * Touch handler for the three photo cards. A touch that goes down on a card opens the
	 * photo-source dialog for that card.
	 */
	private View.OnTouchListener mCardOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			
			// Returning false lets the touch pass on, so cards cannot be changed in sticker mode.
			if (stickerTouch)
			{
				return false;
			}
			
			int action = event.getAction();
			int mX = (int) event.getX();
			int mY = (int) event.getY();
			StickerImageView stickerImage = (StickerImageView)v;
			boolean lockAction = true;
			// Only the three card views map to an index; any other view gets -1 and the event is
			// consumed with no effect.
			int cardIndex = getCardIndex(v.getId());
			if (cardIndex == -1)
				return true;
			if (event.getPointerCount() == 2) 
			{
				if (lockAction)
					return true;
				float[] touchInfo = mMutliTouch.onTouch(v, event);
				float scale = touchInfo[0];
				float degrees = touchInfo[1];
				// 從這去取圖
				Bitmap tmp = null;
				try {
					tmp = stickerImage.getOriginImageBitmap();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				int width = (int) (tmp.getWidth() * scale);
				int height = (int) (tmp.getHeight() * scale);
				if (scale > 0.0f && tmp != null && width>100 && width < 800 && height > 100 && height < 800) {
					stickerImage.releaseImage();
					Bitmap tmp2 = Bitmap.createScaledBitmap(tmp, width, height, true);
					Matrix tmpMatrix = new Matrix();
					tmpMatrix.setRotate(degrees);
					tmp2 = Bitmap.createBitmap(tmp2, 0, 0, tmp2.getWidth(), tmp2.getHeight(), tmpMatrix, true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						tmp.recycle();
					}
					stickerImage.setImageBitmap(tmp2);
					
					int icon_x = checkLeft(stickerImage.getLeft(), stickerImage.getWidth(), mBackgroundBase.getX(cardIndex), mBackgroundBase.getW(cardIndex));
					int icon_y = checkTop(stickerImage.getTop(), stickerImage.getHeight(), mBackgroundBase.getY(cardIndex), mBackgroundBase.getH(cardIndex));

					AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(tmp2.getWidth(),
							tmp2.getHeight(), icon_x, icon_y);
				
					stickerImage.setLayoutParams(params2);

					CalendarStickerInfo stickerInfo = (CalendarStickerInfo) stickerImage
							.getTag(stickerImage.getId());
					stickerInfo.setDegrees(degrees);
					stickerInfo.setZoom(scale);
					stickerImage.setTag(stickerImage.getId(), stickerInfo);
				}
			}
			else
			{
				AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The dialog only builds and shows here, and its choice runs later.
					// currentIndex is therefore already set by the switch below when
					// callCardCamera or callCardGallery reads it.
					selectCardPhotoDialog();
					touchedCardId = v.getId();
					switch(touchedCardId)
					{
						case R.id.diary_card_view1:
							currentIndex = 0;
							break;
						case R.id.diary_card_view2:
							currentIndex=1;
							break;
						case R.id.diary_card_view3:
							currentIndex=2;
							break;										
					}					
	
					tmpX = mX;
					tmpY = mY;
					break;
				case MotionEvent.ACTION_UP:
					tmpX = mX;
					tmpY = mY;
					break;
				case MotionEvent.ACTION_MOVE:
					if (lockAction)
						return true;
					params.x += mX - tmpX;
					params.y += mY - tmpY;
	
					int icon_x = checkLeft(params.x, v.getWidth(), mBackgroundBase.getX(cardIndex), mBackgroundBase.getW(cardIndex));
					int icon_y = checkTop(params.y, v.getHeight(), mBackgroundBase.getY(cardIndex), mBackgroundBase.getH(cardIndex));
					params.x = icon_x;
					params.y = icon_y;
	
					v.setLayoutParams(params);
					v.postInvalidate();
					break;
				}
			}
			// 現階段讓所有消息都有接上
			return true;
		}
	};
	/**
	 * One click handler for every button. The delete and text icons are matched by comparing ids
	 * first, then the switch handles the layout ids.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			if (v.getId() == textImage.getId()) {
				stickerColorPickerShow();
			}

			// Deletes the selected sticker's diarySticker row by its database id. For a camera or
			// gallery sticker, whose key contains "diarysticker_", it also removes the stored
			// image row and the PNG file, then hides the frame and icons and takes the view out of
			// the layout.
			if (v.getId() == deleteImage.getId()) {
				DatabaseHelper iGameDB = new DatabaseHelper(mContext, null,
						null, 1);
				iGameDB.setTable("diarySticker");
				iGameDB.createTable();
				if (selectedSticker == null)
					return;
				int icon_id = selectedSticker.getID();
				iGameDB.delete(String.valueOf(icon_id));
				iGameDB.close();
				String queryKey = selectedSticker.getStickerIndex();
				if (queryKey.contains("diarysticker_")) {
					removeStickerFromDB(queryKey);
				}
				stickerRectView.setVisibility(ImageView.INVISIBLE);
				deleteImage.setVisibility(ImageView.INVISIBLE);
				textImage.setVisibility(ImageView.INVISIBLE);
				// The inline text editor is open when a text sticker is being edited; it is
				// removed and the keyboard hidden.
				if (myText.isShown()) {
					mLayout.removeView(myText);
					myText.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
				}
				if(selectedSticker != null)
				{
					selectedSticker.setVisibility(ImageView.INVISIBLE);
					selectedSticker.postInvalidate();
					mLayout.removeView(selectedSticker);
					selectedSticker = null;
				}
				deleteImage.postInvalidate();
				textImage.postInvalidate();
				mLayout.postInvalidate();
			}

			switch (v.getId()) {

			// Disabling the diary text lets touches reach the stickers. showStickerMode swaps the
			// tool bar for the sticker bar.
			case R.id.button_diary_sticker:
				myEditText.setHint(null);
				myEditText.setFocusable(false);
				myEditText.setFocusableInTouchMode(false);
				myEditText.setEnabled(false);
				showStickerMode();
				stickerTouch = true;
				break;
			case R.id.button_sticker_more:		
				goToStickerBook();
				break;
			// Leaves sticker mode: hides the frame and icons, closes the inline editor, resets
			// every stickerLastTime entry to -1, and writes all stickers through saveSticker,
			// which also reloads them. Then it brings back the tool bar and text editing.
			case R.id.button_sticker_save:
				stickerRectView.setVisibility(ImageView.INVISIBLE);
				deleteImage.setVisibility(ImageView.INVISIBLE);
				textImage.setVisibility(ImageView.INVISIBLE);
				if (myText.isShown()) {
					selectedSticker.setEditMode(false);
					mLayout.removeView(myText);
					myText.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(myText.getWindowToken(), 0);
				}
				if(selectedSticker != null)
				{
					selectedSticker.postInvalidate();
				}
				
				stickerTouch = false;
				for (int i = 0; i < stickerLastTime.size(); i++) {
					stickerLastTime.set(i, -1L);
				}
				saveSticker();
				hideStickerMode();
				myEditText.setEnabled(true);
				myEditText.setHint(getString(R.string.diary_default));
				myEditText.setFocusableInTouchMode(false);
				myEditText.setFocusable(true);
				break;

			// Each recent-sticker slot adds the sticker whose key is stored for that slot; an
			// empty slot returns "" and nothing is added.
			case R.id.button_sticker_use_1: {
				String tmpUri = getCurrentUri(1);
				if (tmpUri.compareTo("") != 0) {
					Uri img = conver2ImgUri(tmpUri);
					int x = UseSticker[0].getLeft();
					int y = (int) mContext.getResources().getDimension(
							R.dimen.stickerbarview_y)
							+ (int) mContext
									.getResources()
									.getDimension(
											R.dimen.stickerbarview_use_y);
					addSticker(img, tmpUri, x, y);
				}
			}
				break;
			case R.id.button_sticker_use_2: {
				String tmpUri = getCurrentUri(2);
				if (tmpUri.compareTo("") != 0) {
					Uri img = conver2ImgUri(tmpUri);
					int x = UseSticker[1].getLeft();
					int y = (int) mContext.getResources().getDimension(
							R.dimen.stickerbarview_y)
							+ (int) mContext
									.getResources()
									.getDimension(
											R.dimen.stickerbarview_use_y);
					addSticker(img, tmpUri, x, y);
				}
			}
				break;
			case R.id.button_sticker_use_3: {
				String tmpUri = getCurrentUri(3);
				if (tmpUri.compareTo("") != 0) {
					Uri img = conver2ImgUri(tmpUri);
					int x = UseSticker[2].getLeft();
					int y = (int) mContext.getResources().getDimension(
							R.dimen.stickerbarview_y)
							+ (int) mContext
									.getResources()
									.getDimension(
											R.dimen.stickerbarview_use_y);
					addSticker(img, tmpUri, x, y);
				}
			}
				break;
			case R.id.button_sticker_use_4: {
				String tmpUri = getCurrentUri(4);
				if (tmpUri.compareTo("") != 0) {
					Uri img = conver2ImgUri(tmpUri);
					int x = UseSticker[3].getLeft();
					int y = (int) mContext.getResources().getDimension(
							R.dimen.stickerbarview_y)
							+ (int) mContext
									.getResources()
									.getDimension(
											R.dimen.stickerbarview_use_y);
					addSticker(img, tmpUri, x, y);
				}
			}
				break;
			case R.id.diary_category_textView:
				if(stickerTouch == false)
					categoryDialog();				
				break;

			// Saves without a confirmation dialog and returns the shown date to the caller.
			case R.id.button_diary_save:
				if(stickerTouch == false)
					showUpdateAlertDialog(0);
				break;

			// Switches from view mode to edit mode. editButton is only visible in view mode.
			case R.id.button_diary_edit:
				if(stickerTouch == false)
				if (editButton.isShown()) {
					EditMode = true;
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
					setEditMode();
				}
				break;
			case R.id.button_diary_setting:
				toolView.setVisibility(View.VISIBLE);
				toolButton.setVisibility(View.GONE);
				Animation slideLeftAnimation = AnimationUtils.loadAnimation(
						mContext, R.anim.slide_left);
				toolView.setAnimation(slideLeftAnimation);
				slideLeftAnimation.start();
				toolView.postInvalidate();
				break;
			// The save button is only visible in edit mode, so edit mode asks whether to save and
			// view mode leaves at once.
			case R.id.button_diary_back:
				if(stickerTouch == false)
				if (saveButton.isShown()) {

					showSaveAlertDialog(0);
				} else {
					backToLastActivity(null);
				}
				break;
			case R.id.button_diary_font:
				colorPickerShow();
				break;
			// Records whether the tool panel was open, so hideStickerMode restores the same state
			// after a photo sticker.
			case R.id.button_diary_camera:
				if(toolView.isShown())
				{
					istoolBarViewShow = true;
				}
				else
				{
					istoolBarViewShow = false;
				}
				selectPhotoDialog();
				break;
			// Opens the date picker through onCreateDialog.
			case R.id.diary_date_textView:
				if(stickerTouch == false)
					showDialog(DATE_DIALOG_ID);
				break;
			case R.id.button_diary_share:
				selectShareDialog();
				break;
			case R.id.button_tool_back:
				istoolBarViewRun = false;
				toolView.setVisibility(View.GONE);
				toolButton.setVisibility(View.VISIBLE);
				break;
			// The picker returns the chosen layout as the "bgIndex" extra, which onActivityResult
			// applies under CALL_CHANGE_BG.
			case R.id.button_diary_changebg:
				Intent intent_bg = new Intent();
				intent_bg.setClassName("com.pritara.P714Calendar",
						"com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");
				
				startActivityForResult(intent_bg, CALL_CHANGE_BG);
				break;
			case R.id.button_diary_delete:
				showDeleteAlertDialog(0);
				break;
			// Tapping the text, or the empty area below it, gives the text box focus in edit mode.
			case R.id.diary_edit_textView:
				if(stickerTouch == false)
					if (EditMode) {
						myEditText.setFocusableInTouchMode(true);
						myEditText.setFocusable(true);
						myEditText.requestFocus();
					}
				break;
			case R.id.diary_bottom_view:
				if (EditMode) {
					myEditText.setFocusable(true);
					myEditText.setFocusableInTouchMode(true);
					myEditText.requestFocus();
				}
				break;
			case R.id.sticker_bottom_view:

				if (!EditMode) {
				}
				break;					
			}
		}
	};
	
	
	/**
	 * Only works in edit mode. Finds the touched sticker and lets StickerTouchController decide
	 * whether sticker mode stays on. The touched sticker becomes selectedSticker and the previous one is
	 * deselected. Touches on stickerView are forwarded for the selected sticker.
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (!EditMode)
				return false;
			int mX = (int) event.getX();
			int mY = (int) event.getY();
			boolean stickerhasTouch = false;
			int index = 0;
			// The touched view is looked up in stickerID to find its position i, which the
			// controller uses to index stickerLastTime. When the controller keeps sticker mode on,
			// the touched sticker replaces selectedSticker.
			for (int i = 0; i < stickerID.size(); i++) {
				if (v.getId() == stickerID.get(i)) {
					stickerhasTouch = true;
					stickerTouch = mStickerTouchController.onTouch(v,
							stickerRectView, event, i, deleteImage, textImage,
							myText, mLayout, stickerLastTime, stickerTouch);
					index = i;
					if (stickerTouch) {
						if (selectedSticker != null)
							selectedSticker.setSelect(false);
						 if(SystemSettings.getW() == 1080.0f)
						 {
							 stickerSaveButton.setImageResource(R.drawable.save_big);
						 }
						 else
						 {
							 stickerSaveButton.setImageResource(R.drawable.save);
						 }
						selectedSticker = (StickerImageView) v;
						selectedSticker.setSelect(true);
						break;
					}
				}

			}
			// Touches on the area behind the stickers are sent to the controller together with the
			// selected sticker.
			if (v.getId() == stickerView.getId()) {
				if(selectedSticker == null)
				{}
				else
					mStickerTouchController.onTouch(v, selectedSticker,
						stickerRectView, event, index, deleteImage,
						textImage, myText, mLayout, stickerLastTime,
						stickerTouch);
			}
			// Returning stickerTouch means the area behind the stickers takes touches only while
			// sticker mode is on.
			if (stickerhasTouch)
				return true;
			else
				return stickerTouch;

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The screen size is stored first because the layout choice, DEFAULT_SIZE and the zoom
		// factors used below all read SystemSettings.
		SystemSettings.setCurrentWH(metrics.widthPixels, metrics.heightPixels);
		SystemSettings.setZoomSize();
		float density = metrics.density;
		// A width of exactly 1080 picks the "_big" layouts and drawables throughout this class;
		// every other width uses the normal ones.
		if (SystemSettings.getW() == 1080.0f) {
			setContentView(R.layout.diary_edit_big);
		} else {
			setContentView(R.layout.diary_edit);
		}
		if ((SystemSettings.getW() >= 720.0f) && (density >= 2.0f)) {
			if (SystemSettings.getW() == 1080.0f) {
				DEFAULT_SIZE = 400;
			} else {
				DEFAULT_SIZE = 250;
			}
		}
		// stickerRectView is the frame drawn around the selected sticker; addSticker rescales this
		// frame image to each sticker's size.
		stickerRectView = (StickerImageView) findViewById(R.id.sticker_rect);
		stickerRectView.setRect(true);
		stickerRectView.setID(R.id.sticker_rect);
		stickerRectView.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.search_bg2));

		// Every launch needs the "selectDate" list and "diary_id". Opening a saved entry also
		// needs "index", "ID_Array" and "startDateArray".
		Bundle params = getIntent().getExtras();
		dateInfo = params.getIntegerArrayList("selectDate");
		current_year = dateInfo.get(0);
		current_month = dateInfo.get(1);
		current_day = dateInfo.get(2);
		callDiaryID = params.getString("diary_id");
		mContext = this;

		diaryCategoryText = (TextView) findViewById(R.id.diary_category_textView);
		diaryDateText = (TextView) findViewById(R.id.diary_date_textView);
		backButton = (ImageView) findViewById(R.id.button_diary_back);
		saveButton = (ImageView) findViewById(R.id.button_diary_save);
		editButton = (ImageView) findViewById(R.id.button_diary_edit);
		toolButton = (ImageView) findViewById(R.id.button_diary_setting);
		stickerButton = (ImageView) findViewById(R.id.button_diary_sticker);
		cameraButton = (ImageView) findViewById(R.id.button_diary_camera);
		fontButton = (ImageView) findViewById(R.id.button_diary_font);
		changeBgButton = (ImageView) findViewById(R.id.button_diary_changebg);
		shareButton = (ImageView) findViewById(R.id.button_diary_share);
		deleteDiaryButton = (ImageView) findViewById(R.id.button_diary_delete);
		toolBackButton = (ImageView) findViewById(R.id.button_tool_back);
		categoryIcon = (ImageView) findViewById(R.id.edit_category_icon);
		stickerSaveButton = (ImageView) findViewById(R.id.button_sticker_save);
		stickerMoreButton = (ImageView) findViewById(R.id.button_sticker_more);
		stickerBarView = (ViewGroup) findViewById(R.id.stickerbar_layout);
		browserView = findViewById(R.id.diary_browser_view);
		browserView.setOnTouchListener(mBrowserOnTouchListener);
		diaryBg = (ImageView) findViewById(R.id.diary_bg_layout);
		myEditText = (EditText) findViewById(R.id.diary_edit_textView);
		int space;
		// Line spacing is the dimension scaled by the vertical zoom, 45 pixels less on 1080-wide
		// screens. For example, a 40-pixel dimension at zoom 1.5 gives 60, or 15 on a 1080-wide
		// screen.
		if (SystemSettings.getW() == 1080.0f) {
			space = (int) (getResources().getDimension(
					R.dimen.diary_edit_text_space)
					* SystemSettings.getZoomYSize() - 45.0f);
		} else {
			space = (int) (getResources().getDimension(
					R.dimen.diary_edit_text_space) * SystemSettings.getZoomYSize());
		}
		myEditText.setLineSpacing(space, 1.0f * SystemSettings.getZoomYSize());
		photoLocationText = (TextView) findViewById(R.id.diary_photo_place);

		toolButton.setOnClickListener(mOnClickListener);
		toolBackButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		saveButton.setOnClickListener(mOnClickListener);
		deleteDiaryButton.setOnClickListener(mOnClickListener);
		stickerButton.setOnClickListener(mOnClickListener);
		cameraButton.setOnClickListener(mOnClickListener);
		fontButton.setOnClickListener(mOnClickListener);
		changeBgButton.setOnClickListener(mOnClickListener);
		shareButton.setOnClickListener(mOnClickListener);
		diaryDateText.setOnClickListener(mOnClickListener);
		stickerSaveButton.setOnClickListener(mOnClickListener);
		stickerMoreButton.setOnClickListener(mOnClickListener);

		toolView = (ViewGroup) findViewById(R.id.diary_tool_view);
		mLayout = (AbsoluteLayout) findViewById(R.id.diary_ab_layout);
		diaryBottomView = (ImageView) findViewById(R.id.diary_bottom_view);
		stickerView = (ImageView) findViewById(R.id.sticker_bottom_view);
		stickerID = new ArrayList<Integer>();
		stickerLastTime = new ArrayList<Long>();
		stickerView.setOnTouchListener(mOnTouchListener);
		diaryBottomView.setOnClickListener(mOnClickListener);
		deleteImage = (ImageView) findViewById(R.id.button_diary_sticker_delete);
		deleteImage.setOnClickListener(mOnClickListener);
		textImage = (ImageView) findViewById(R.id.button_text);
		textImage.setOnClickListener(mOnClickListener);

		// Single-line editor that appears over a text sticker while its text is typed. It is taken
		// out of the layout here and only added back while editing.
		myText = (EditText) findViewById(R.id.my_edit_text);
		myText.setSingleLine();
		myText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Typing re-applies the selected sticker's length limit and copies the text into
				// it. This needs selectedSticker to be set, which happens when a sticker is added or
				// selected.
				InputFilter[] FilterArray = { new InputFilter.LengthFilter(
						selectedSticker.getMaxLength()) };
				myText.setFilters(FilterArray);
				selectedSticker.setText(myText.getText().toString());
			}
		});
		mLayout.removeView(myText);

		diaryCategoryText.setTextColor(Color.BLACK);
		diaryDateText.setTextColor(Color.BLACK);
		diaryDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day));
		diaryCategoryText.setOnClickListener(mOnClickListener);
		diaryCategoryText.setFocusableInTouchMode(false);
		myEditText.setOnClickListener(mOnClickListener);
		myEditText.setFocusableInTouchMode(false);

		cardView = new StickerImageView[3];
		cardView[0] = (StickerImageView) findViewById(R.id.diary_card_view1);
		cardView[0].setOnTouchListener(mCardOnTouchListener);
		cardView[0].setOnClickListener(mOnClickListener);
		cardView[1] = (StickerImageView) findViewById(R.id.diary_card_view2);
		cardView[1].setOnTouchListener(mCardOnTouchListener);
		cardView[1].setOnClickListener(mOnClickListener);
		cardView[2] = (StickerImageView) findViewById(R.id.diary_card_view3);
		cardView[2].setOnTouchListener(mCardOnTouchListener);
		cardView[2].setOnClickListener(mOnClickListener);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Categories must be loaded before setOldSettings, because loadCategory matches the stored
		// title against items.
		queryEventCategory();

		// A real id opens view mode and loads the saved entry; "-1" opens edit mode with the
		// default background and cards.
		if (callDiaryID.compareTo("-1") != 0) {
			diary_ID = callDiaryID;
			current_index = params.getInt("index");
			IDArrayList = params.getStringArray("ID_Array");
			startdateArrayList = params.getStringArrayList("startDateArray");
			EditMode = false;
			saveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			setOldSettings();
		} else {
			diary_ID = "-1";
			EditMode = true;
			saveButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			if (SystemSettings.getW() == 1080.0f) {
				getResources().getDrawable(R.drawable.more_tool_big);
			} else {
				getResources().getDrawable(R.drawable.more_tool);
			}
			initSettings();
		}
		mLayout.setBackgroundColor(Color.WHITE);

		UseSticker[0] = (ImageView) findViewById(R.id.button_sticker_use_1);
		UseSticker[1] = (ImageView) findViewById(R.id.button_sticker_use_2);
		UseSticker[2] = (ImageView) findViewById(R.id.button_sticker_use_3);
		UseSticker[3] = (ImageView) findViewById(R.id.button_sticker_use_4);
		UseSticker[0].setOnClickListener(mOnClickListener);
		UseSticker[1].setOnClickListener(mOnClickListener);
		UseSticker[2].setOnClickListener(mOnClickListener);
		UseSticker[3].setOnClickListener(mOnClickListener);
		// Runs after the four slot views are found, since it sets their images.
		loadCurrentUseSticker();

		// The banner appears only when the calendar setting is off and ads are not removed. Its
		// last argument is the tool bar image height in edit mode and 0 in view mode.
		BuySettings.loadDB(this);
		if ((CalendarSettings.getCalendar(this) == false)
				&& (BuySettings.removeAds == false)) {
			mAdMobPlugin = new AdMobPlugin(this);
			mAdMobPlugin.initLayout(1);
			Drawable toolBarImage = null;
			if (SystemSettings.getW() == 1080.0f) {
				toolBarImage = getResources().getDrawable(
						R.drawable.more_tool_big);
			} else {
				toolBarImage = getResources().getDrawable(
						R.drawable.more_tool);
			}
			mAdMobPlugin.showBanner("ca-app-pub-0000000000000000/0000000000",
					"", "", "SB", "pc", 0,EditMode?toolBarImage.getIntrinsicHeight():0);
		} else if (mAdMobPlugin != null) {
			mAdMobPlugin.closeAd();
		}
	}

	/**
	 * Checks, compacts and shows the four recent-sticker slots stored in preferences. The save
	 * button in the sticker bar shows the back icon when all four are empty.
	 */
	private void loadCurrentUseSticker()
	{
		SharedPreferences settings = getSharedPreferences("Preference",
				MODE_PRIVATE);
		// First pass: empties each slot view and blanks any key that no longer maps to a URI or
		// whose image cannot be read.
		for(int i=0; i< 4; i++)
			{
				UseSticker[i].setImageBitmap(null);
				String geturi = settings.getString("sticker_diary_" + (i + 1), "");

	        	if (geturi.compareTo("") != 0) {
	        		Uri imgURI = conver2ImgUri(geturi);
	        		try {
	        			if (imgURI == null) {
	        				
	        				settings.edit().putString("sticker_diary_" + (i + 1), "")
	        				.commit();
						}
	        			else{
	        				 // only checks that the sticker image can still be read
	        				 MediaStore.Images.Media.getBitmap(
	        							getContentResolver(), imgURI);
	        				 
	        			}
					} catch (IOException e) {
						settings.edit().putString("sticker_diary_" + (i + 1), "")
        				.commit();						
					}
	        	}
			}		
		
		int no_sticker_count = 0;
		int count=0;
		// Second pass moves the non-empty keys to the front in order, so keys "a", "", "b", ""
		// become "a", "b". Writes only go to key count + 1, and count never exceeds i, so no key
		// is overwritten before it is read.
		for(int i=0; i< 4; i++)
		{
			String geturi = settings.getString("sticker_diary_" + (i + 1), "");
        	if (geturi.compareTo("") == 0) {
        		no_sticker_count++;
    		}
        	else{
        		Uri imgURI = conver2ImgUri(geturi);
        		
        		UseSticker[count].setImageURI(imgURI);
        		settings.edit().putString("sticker_diary_" + (count + 1), geturi)
				.commit();	
        		count++;
        	}
		}
		
		// Third pass blanks the keys after the last filled one, removing the values left behind by
		// the move.
		for(int i=count; i<4; i++)
		{
    		settings.edit().putString("sticker_diary_" + (i + 1), "")
			.commit();			
		}
		
		if (no_sticker_count == 4) {
			if (SystemSettings.getW() == 1080.0f) {
				stickerSaveButton.setImageResource(R.drawable.back_select_big);
			} else {
				stickerSaveButton.setImageResource(R.drawable.back_select);
			}

		} else {
			if (SystemSettings.getW() == 1080.0f) {
				stickerSaveButton.setImageResource(R.drawable.save_big);
			} else {
				stickerSaveButton.setImageResource(R.drawable.save);
			}
		}		
	}
	
/**
 * Keeps the four slots as a most-recent-first list. A key already in any slot changes nothing.
 * Otherwise slots 1 to 3 move down one place and slot 4 drops off, so A, B, C, D plus E gives E,
 * A, B, C.
 */
private void saveCurrentUseSticker(String setUri)
{
	SharedPreferences settings = getSharedPreferences("Preference",
			MODE_PRIVATE);
	for(int i=0; i< 4; i++)
	{
		String geturi = settings.getString("sticker_diary_" + (i + 1), "");
    	if (setUri.compareTo(geturi) == 0) {
    		return;
		}
	}
	
	// The first three keys are read before any write, because each write overwrites the value the
	// next one needs.
	String tmpUri_1 = settings.getString("sticker_diary_1", "");
	String tmpUri_2 = settings.getString("sticker_diary_2", "");
	String tmpUri_3 = settings.getString("sticker_diary_3", "");

	settings.edit().putString("sticker_diary_1", setUri)
			.commit();
	
	Uri img = conver2ImgUri(setUri);
	UseSticker[0].setImageURI(img);
	
	settings.edit().putString("sticker_diary_2", tmpUri_1)
	.commit();
	if (tmpUri_1.compareTo("") != 0) {
		Uri img_2 = conver2ImgUri(tmpUri_1);
		UseSticker[1].setImageURI(img_2);
	}

	settings.edit().putString("sticker_diary_3", tmpUri_2)
	.commit();
	if (tmpUri_2.compareTo("") != 0) {
		Uri img_3 = conver2ImgUri(tmpUri_2);
		UseSticker[2].setImageURI(img_3);
	}

	settings.edit().putString("sticker_diary_4", tmpUri_3)
	.commit();
	if (tmpUri_3.compareTo("") != 0) {
		Uri img_4 = conver2ImgUri(tmpUri_3);
		UseSticker[3].setImageURI(img_4);
	}																	
}

/**
 * Maps a stored sticker key to an image URI. "appsticker_N" becomes a resource URI at a fixed base
 * plus N - 1, so appsticker_1 is the base itself. A "usersticker_" key points at its PNG under
 * /sdcard/pritara/. Every other key, including "diarysticker_" and a non-numeric N, gives null.
 */
public Uri conver2ImgUri(String stickerIndex)
{
	Uri imgURI = null;
	if (stickerIndex.contains("appsticker_")) {
		String iconResTmp = stickerIndex.replace("appsticker_", "");
		try {
			int index = Integer.parseInt(iconResTmp);
			index = index - 1;
			 imgURI =
			 Uri.parse("android.resource://com.pritara.P714Calendar/"
			 + (2131165267 + index));	
		} catch (NumberFormatException nfe) {

		}

	}
	else if (stickerIndex.contains("usersticker_")) {
		imgURI = Uri.parse("file:///sdcard/pritara/" + stickerIndex + ".png");
	}
	return imgURI;
}

	/**
	 * A new entry takes the unsaved branch of loadBackground, which places the layout's default
	 * card images, and then shows the edit controls.
	 */
	public void initSettings() {
		loadBackground(false);
		setEditMode();
	}

	/**
	 * Order matters here. loadContentText sets the text colour before loadBackground runs, and the
	 * saved-diary branch of loadBackground leaves that colour unchanged. currentBackground must
	 * also be read before the background is built.
	 */
	public void setOldSettings() {
		// Each part goes through Integer.parseInt, so a leading zero such as "05" gives 5.
		diaryDateText.setText(startdateArrayList.get(current_index));
		String[] ymd = startdateArrayList.get(current_index).split("-");
		current_year = Integer.parseInt(ymd[0]);
		current_month = Integer.parseInt(ymd[1]);
		current_day = Integer.parseInt(ymd[2]);
		loadCategory();
		loadContentText();
		loadSticker();
		currentBackground = loadBackgroundIndex();
		loadBackground(false);
		setEditMode();
	}

	/**
	 * Moves forward only inside IDArrayList. For example, with 3 ids and current_index 2, 2 + 1 <
	 * 3 fails and nothing happens. Each move reloads the entry in view mode through
	 * setOldSettings.
	 */
	public void goNextDiary() {

		if(current_index!=-1&&current_index+1<IDArrayList.length)
		{
			current_index++;		
			diary_ID = IDArrayList[current_index];
			EditMode = false;
			saveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			setOldSettings();
		}
	}

	/**
	 * Moves back one entry; index 0, or -1 for a new entry, leaves everything as it is.
	 */
	public void goPreDiary() {
		if(current_index!=-1&&current_index != 0)
		{
			current_index--;
			diary_ID = IDArrayList[current_index];
			EditMode = false;
			saveButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			setOldSettings();
		}
	}

	/**
	 * Reads column 4 of the diary row, where saveContent stores currentBackground. Without a
	 * matching row it returns 1.
	 */
	public int loadBackgroundIndex() {

		int background_index = 1;
		final String diaryID = String.valueOf(diary_ID);
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		int[] queryShow = { 4 };
		String[] queryCondition = { diaryID };
		String queryKey = "_ID =?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		if (queryResult.size() == 1) {
			String onResult = (String) queryResult.get(0);
			String[] splitResult = onResult.split("pritara_split");
			background_index = Integer.parseInt(splitResult[0]);
		}
		return background_index;
	}

	/**
	 * Loads the diary text (column 3) and its colour (column 5). Each result row is one string
	 * with its columns joined by "pritara_split"; "pritara_null" stands for empty text.
	 */
	public void loadContentText() {
		final String diaryID = String.valueOf(diary_ID);
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		int[] queryShow = { 3, 5 };
		String[] queryCondition = { diaryID };
		String queryKey = "_ID =?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		if (queryResult.size() == 1) {
			String onResult = (String) queryResult.get(0);
			String[] splitResult = onResult.split("pritara_split");
			String ContentText = splitResult[0];

			if (ContentText.equals("pritara_null"))
				ContentText = "";

			myEditText.setText(ContentText);

			// The colour is stored as the signed decimal of an ARGB int, so opaque black is
			// "-16777216", and parseInt takes the sign.
			int textColor = Integer.parseInt(splitResult[1]);
			myEditText.setTextColor(textColor);
		}
	}

	/**
	 * Sets the label and icon colour from the stored category title. With no matching title, the
	 * default chosen by queryEventCategory stays; with duplicate titles, the last match wins.
	 */
	public void loadCategory() {
		final String diaryID = String.valueOf(diary_ID);
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		int[] queryShow = { 2 };
		String[] queryCondition = { diaryID };
		String queryKey = "_ID =?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();
		if (queryResult.size() == 1) {
			String onResult = (String) queryResult.get(0);
			String[] splitResult = onResult.split("pritara_split");
			String CategoryText = splitResult[0];

			for (int i = 0; i < items.length; i++) {
				if (CategoryText.equals(items[i])) {
					categoryIcon.setColorFilter(itemsColor[i],
							PorterDuff.Mode.MULTIPLY);
					diaryCategoryText.setText(items[i]);
				}

			}
		}
	}

	/**
	 * Fills items and itemsColor from diary_category rows of id, title and colour index. The index
	 * selects a colour from CategoryColors.arrays. The second category is the default when there
	 * is more than one, otherwise the first.
	 */
	public void queryEventCategory() {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary_category");
		iGameDB.createTable();
		int[] queryShow = { 0, 1, 2 };
		List<Object> queryResult = iGameDB.query(queryShow, null, null, null);
		iGameDB.close();
		items = new String[queryResult.size()];
		itemsColor = new int[queryResult.size()];

		for (int i = 0; i < queryResult.size(); i++) {
			String onResult = (String) queryResult.get(i);
			String[] splitResult = onResult.split("pritara_split");
			int id = Integer.parseInt(splitResult[0]);
			String title = splitResult[1];
			int color = Integer.parseInt(splitResult[2]);
			items[i] = title;
			itemsColor[i] = CategoryColors.arrays[color];
		}
		if (itemsColor.length > 1) {
			categoryIcon.setColorFilter(itemsColor[1],
					PorterDuff.Mode.MULTIPLY);
			diaryCategoryText.setText(items[1]);
		} else {
			categoryIcon.setColorFilter(itemsColor[0],
					PorterDuff.Mode.MULTIPLY);
			diaryCategoryText.setText(items[0]);
		}
	}

	/**
	 * The choice only changes the label and icon colour; saveContent later stores the label text,
	 * so the category is kept by title.
	 */
	public void categoryDialog() {
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.select_category);
		categoryDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				diaryCategoryText.setText(items[which]);
				categoryIcon.setColorFilter(itemsColor[which],
						PorterDuff.Mode.MULTIPLY);
			}
		});
		categoryDialog.create();
		categoryDialog.show();
	}

	/**
	 * Builds mBackgroundBase for currentBackground and lays out the text box and cards. A saved
	 * entry with isChangeBg false restores each card's stored image, position, zoom and rotation
	 * through loadData and keeps the text colour. Otherwise the text takes the layout's default
	 * colour, and only an unsaved entry gets the default card images.
	 */
	public void loadBackground(boolean isChangeBg) {
		
		if (diary_ID.compareTo("-1") != 0&&isChangeBg==false)
		{
			DisplayMetrics dm = new DisplayMetrics();
			DiaryEditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
			mBackgroundBase = BackgroundFactory.createBackground(
					currentBackground, mContext);
			ArrayList<CardInfo> mCardInfo = mBackgroundBase.getCardInfos();
			ArrayList<TextInfo> mTextInfo = mBackgroundBase.getTextInfos();
			int bgRes = mBackgroundBase.getBgRes();
			diaryBg.setBackgroundResource(bgRes);

			// All three cards are hidden first. setCardInfo shows only cards whose image can be
			// read, so a layout with fewer cards leaves the rest hidden.
			cardView[0].setVisibility(View.GONE);
			cardView[1].setVisibility(View.GONE);
			cardView[2].setVisibility(View.GONE);
			mBackgroundBase.initSetting();
			mBackgroundBase.loadData(diary_ID,currentBackground);
			// The text box takes its size and position from the layout's first text area.
			RelativeLayout.LayoutParams Textparams = new RelativeLayout.LayoutParams(
					(int) mTextInfo.get(0).getW(),
					(int) mTextInfo.get(0).getH());

			Textparams.leftMargin = (int) mTextInfo.get(0).getX();
			Textparams.topMargin = (int) mTextInfo.get(0).getY();
			myEditText.setLayoutParams(Textparams);

			for (int i = 0; i < mCardInfo.size(); i++) {
				mCardInfo.get(i).setWH(mBackgroundBase.getW(i), mBackgroundBase.getH(i));
				setCardInfo(Uri.parse(mCardInfo.get(i).getImgUri()),
						mCardInfo.get(i).getStickerIndex(),
						(int) mCardInfo.get(i).getW(),
						(int) mCardInfo.get(i).getH(),
						(int) mCardInfo.get(i).getX(),
						(int) mCardInfo.get(i).getY(),
						mCardInfo.get(i).getZoom(),
						mCardInfo.get(i).getDegrees(), i, false);
			}

			diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
			diaryDateText.setTextColor(mBackgroundBase.getDateColor());
		} else {
			
			mBackgroundBase = BackgroundFactory.createBackground(
					currentBackground, mContext);
			ArrayList<CardInfo> mCardInfo = mBackgroundBase.getCardInfos();
			ArrayList<TextInfo> mTextInfo = mBackgroundBase.getTextInfos();
			int bgRes = mBackgroundBase.getBgRes();
			diaryBg.setBackgroundResource(bgRes);

			cardView[0].setVisibility(View.GONE);
			cardView[1].setVisibility(View.GONE);
			cardView[2].setVisibility(View.GONE);

			mBackgroundBase.initSetting();
			RelativeLayout.LayoutParams Textparams = new RelativeLayout.LayoutParams(
					(int) mTextInfo.get(0).getW(),
					(int) mTextInfo.get(0).getH());

			Textparams.leftMargin = (int) mTextInfo.get(0).getX();
			Textparams.topMargin = (int) mTextInfo.get(0).getY();
			myEditText.setLayoutParams(Textparams);
			myEditText.setTextColor(mTextInfo.get(0).getTextColor());
			// Default cards are placed with zoom and rotation 0 and isChangeBg true, so
			// setCardInfo scales them by the screen zoom factors.
			if (diary_ID.compareTo("-1") == 0) {
				for (int i = 0; i < mCardInfo.size(); i++) {

					setCardInfo(Uri.parse(mCardInfo.get(i).getImgUri()),
							mCardInfo.get(i).getStickerIndex(),
							(int) mCardInfo.get(i).getW(),
							(int) mCardInfo.get(i).getH(),
							(int) mCardInfo.get(i).getX(),
							(int) mCardInfo.get(i).getY(), 0.0f, 0.0f, i, true);
				}
			}

			diaryCategoryText.setTextColor(mBackgroundBase.getTitleColor());
			diaryDateText.setTextColor(mBackgroundBase.getDateColor());

		}
	}

	/**
	 * Shows an image on card index. A zoom above 0 scales the image, degrees rotates it, and
	 * isChangeBg or a key containing "diary_photo_" scales it again by the screen zoom factors.
	 * The view is sized to the final bitmap at x, y, and a CalendarStickerInfo is stored in its
	 * tag under its id for saveCards. An unreadable image leaves the card unchanged.
	 */
	public void setCardInfo(Uri imgURI, String stickerIndex, int w, int h,
			int x, int y, float zoom, float degrees, int index,
			boolean isChangeBg) {
		Bitmap bitmap = null;
		String iconRes = imgURI.toString();
		int icon_id = 0;
		String text = null;
		int text_color = 0;
		int text_size = 0;
		int icon_x = x;
		int icon_y = y;
		float icon_d = degrees;
		float icon_zoom = zoom;
		boolean iconExist = true;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					imgURI);
		} catch (IOException e) {
			iconExist = false;
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.diary_new);
		}
		int device_SDK = Build.VERSION.SDK_INT;
		if (iconExist) {

			Bitmap scaledBitmap;
			// For example, a 300 by 200 image at zoom 0.5 becomes 150 by 100, and zoom 0 keeps it
			// at 300 by 200. Screen zoom factors of 1.5 then make that 225 by 150.
			if (icon_zoom > 0) {
				int imgWidth = (int) (bitmap.getWidth() * icon_zoom);
				int imgHeight = (int) (bitmap.getHeight() * icon_zoom);
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth, imgHeight,
						true);
				if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
					bitmap.recycle();
				}
			} else {
				scaledBitmap = bitmap;
			}
			Matrix mMatrix = new Matrix();
			mMatrix.setRotate(icon_d);
			Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
					scaledBitmap.getHeight(), mMatrix, true);
			Bitmap cardBitmap = rotatedBitmap;
			
			if(isChangeBg == true || (stickerIndex.contains("diary_photo_") == true))
			{
				float zoomXSize = SystemSettings.getZoomXSize();
				float zoomYSize = SystemSettings.getZoomYSize();
				cardBitmap = Bitmap.createScaledBitmap(rotatedBitmap, (int)(rotatedBitmap.getWidth()*zoomXSize), (int)(rotatedBitmap.getHeight()*zoomYSize),
						true);
				if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
					rotatedBitmap.recycle();
				}
			}

			int imgWidth = cardBitmap.getWidth();
			int imgHeight = cardBitmap.getHeight();

			cardView[index].setStickerIndex(stickerIndex);
			cardView[index].setUri(imgURI);
			cardView[index].setImageBitmap(cardBitmap);

			AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(
					imgWidth, imgHeight, icon_x, icon_y);

			cardView[index].setLayoutParams(mParams);

			String selectYearMonth = Constant.convertToYYYY_MM(current_year,
					current_month);
			CalendarStickerInfo inputInfo = new CalendarStickerInfo(icon_id,
					selectYearMonth, iconRes, text, text_color, text_size,
					icon_x, icon_y, icon_d, icon_zoom);
			cardView[index].setTag(cardView[index].getId(), inputInfo);
			cardView[index].setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * For each card in the background's list, records the view's current left and top, its key,
	 * its URI and the degrees and zoom from its tag, then hands the set to
	 * mBackgroundBase.saveData. Each card up to that count needs a tag set by setCardInfo first.
	 */
	public void saveCards(boolean update) {
		for (int i = 0; i < mBackgroundBase.getCardInfos().size(); i++) {
			CalendarStickerInfo stickerInfo = (CalendarStickerInfo) cardView[i]
					.getTag(cardView[i].getId());
			float degrees = stickerInfo.getDegrees();
			float zoom = stickerInfo.getZoom();

			CardInfo tmpCardInfo = new CardInfo(cardView[i].getLeft(),
					cardView[i].getTop());
			tmpCardInfo.setStickerIndex(cardView[i].getStickerIndex());
			tmpCardInfo.setImgUri(cardView[i].getUri());
			tmpCardInfo.setDegrees(degrees);
			tmpCardInfo.setZoom(zoom);
			mBackgroundBase.setCardInfo(i, tmpCardInfo);
			
		}
		DisplayMetrics dm = new DisplayMetrics();
		DiaryEditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);
		mBackgroundBase.saveData(diary_ID, currentBackground,update);
	}

	/**
	 * Reads column 1 of the store_image row whose imgPath equals fileName. loadSticker checks the
	 * result for null.
	 */
	public Bitmap loadImage(String fileName) {
		int[] queryShow = { 1 };
		String queryID = fileName;
		String[] queryCondition = { queryID };
		String queryKey = "imgPath=?";
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("store_image");
		iGameDB.createTable();
		Bitmap getBitmap = iGameDB.loadImage(queryShow, queryCondition,
				queryKey, null);
		iGameDB.close();

		return getBitmap;
	}

	/**
	 * Stores the PNG already written to /pritara/<fileName>.png in the store_image table.
	 * insertByte only decides whether anything is stored; the bytes saved are read from the file.
	 * A missing file stores a zero-length array.
	 */
	public void storeImage(String fileName, byte[] insertByte) {

		if (insertByte != null) {
			DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			iGameDB.setTable("store_image");
			iGameDB.createTable();
			// 將sticker存在sdcard
			String path = Environment.getExternalStorageDirectory().toString();

			File imagefile = new File(path + "/pritara/", fileName + ".png");
			// The buffer is sized from the file length, so the whole file is read in one call.
			byte[] data = new byte[(int) imagefile.length()];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(imagefile);
				try {
					fis.read(data);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			iGameDB.saveImage(fileName, data);
			iGameDB.close();
		}
	}

	/**
	 * Deletes both copies of a diary sticker image: the store_image row and the PNG file under
	 * /pritara/.
	 */
	public void removeStickerFromDB(String path) {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("store_image");
		iGameDB.createTable();
		String deleteCommand = "( imgPath == '" + path + "' )";
		iGameDB.deleteUseCommand(deleteCommand);
		iGameDB.close();
		File vSDCard = Environment.getExternalStorageDirectory();
		String deletepath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";
		File file = new File(deletepath + path + ".png");
		file.delete();

	}

	/**
	 * Adds a sticker view near the screen centre, makes it the selected selectedSticker and shows the
	 * frame, delete and text icons around it. Nothing is added when the image cannot be read.
	 */
	public void addSticker(Uri imgURI, String stickerIndex, int icon_x,
			int icon_y) {	
		// The icon_x and icon_y arguments are not read in this method; the position is computed
		// from the screen size further down.
		Bitmap bitmap = null;
		int device_SDK = Build.VERSION.SDK_INT;
		boolean iconExist = true;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
					imgURI);
		} catch (IOException e) {
			iconExist = false;
		}
		if (iconExist) {
			// Camera and gallery images ("diarysticker_") are written as PNG to
			// /pritara/<key>.png and copied into the store_image table, so loadSticker can
			// restore the file later.
			if (stickerIndex.contains("diarysticker_")) {

				String fileName = stickerIndex;
				String path = Environment.getExternalStorageDirectory()
						.toString();

				File file = new File(path + "/pritara/", fileName + ".png");
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				storeImage(stickerIndex, os.toByteArray());				
			}

			Matrix mMatrix = new Matrix();
			mMatrix.setRotate(0.0f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), mMatrix, true);

			int imgWidth = bitmap.getWidth();
			int imgHeight = bitmap.getHeight();

			// Id -1 marks a sticker with no database row yet, so saveSticker inserts it rather
			// than updating it.
			int id = -1;
			int icon_d = 0;
			int icon_zoom = 0;
			int text_color = Color.BLACK;
			int text_size = 20;
			String text = "";
			StickerImageView myImage;
			myImage = new StickerImageView(mContext);
			
			// A sticker whose URI matches one in TextSticker.items is a text sticker, and only
			// text stickers keep the text icon visible.
			for (int i = 0; i < TextSticker.items.length; i++) {
				if (imgURI.equals(Uri.parse(TextSticker.items[i]))) {
					myImage.setTextSticker(true);
					break;
				}
			}

			myImage.setStickerIndex(stickerIndex);
			myImage.setID(id);
			myImage.setImageBitmap(bitmap);
			myImage.setUri(imgURI);
			myImage.setDegrees(icon_d);
			myImage.setZoom(icon_zoom);
			myImage.setTextColor(text_color);
			myImage.setTextSize(text_size);
			myImage.setText(text);
			String selectYearMonth = Constant.convertToYYYY_MM(current_year,
					current_month);
			myImage.setSelectYear(selectYearMonth);
			// The x position is (W + w / 4) / 2 - w / 2, and y is worked out the same way from H.
			// For example, W 720 and w 200 give (720 + 50) / 2 = 385, minus 100, which is 285.
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					imgWidth, imgHeight,
					(int) (SystemSettings.getW() + imgWidth / 4) / 2,
					(int) (SystemSettings.getH() + imgHeight / 4) / 2);
			myImage.setLayoutParams(params);
			params.x = params.x - imgWidth / 2;
			params.y = params.y - imgHeight / 2;
			myImage.setLayoutParams(params);
			myImage.setOnTouchListener(mOnTouchListener);
			// Ids count up from a fixed base by the number of stickers, so each view in the layout
			// gets its own id. loadSticker clears stickerID before it numbers the views again.
			int nowID = 2131231529
					+ stickerID.size() + 1;
			myImage.setId(nowID);
			myImage.setTag("tmpSticker");
			stickerID.add(nowID);
			stickerLastTime.add(-1L);
			mLayout.addView(myImage);
			
			selectedSticker = myImage;
			// The delete and text icons are removed here and added back after the sticker, which
			// places them later in the child order so they draw above it.
			mLayout.removeView(deleteImage);
			mLayout.removeView(textImage);

			Bitmap rectTmp = null;
			try {
				rectTmp = stickerRectView.getOriginImageBitmap();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The frame is the sticker plus 200 pixels each way. It is centred with the same
			// formula, then moved another 25 pixels up and left. For example, a 400-wide frame on
			// a 720-wide screen gives (720 + 100) / 2 - 200 - 25 = 185.
			int distance = 200;
			Bitmap rectScaled = Bitmap.createScaledBitmap(rectTmp, imgWidth + distance,
					imgHeight + distance, true);
			stickerRectView.setImageBitmap(rectScaled);

			if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
				rectTmp.recycle();
			}

			stickerRectView.setVisibility(ImageView.VISIBLE);
			AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
					rectScaled.getWidth(), rectScaled.getHeight(),
					(int) (SystemSettings.getW() + rectScaled.getWidth() / 4) / 2,
					(int) (SystemSettings.getH() + rectScaled.getHeight() / 4) / 2);

			stickerRectView.setLayoutParams(params2);

			stickerRectView.postInvalidate();
			params2.x = params2.x - rectScaled.getWidth() / 2 - 25;
			params2.y = params2.y - rectScaled.getHeight() / 2 - 25;
			stickerRectView.setLayoutParams(params2);

			stickerRectView.setDegrees(selectedSticker.getDegrees());
			stickerRectView.setZoom(selectedSticker.getZoom());

			deleteImage.setVisibility(ImageView.VISIBLE);
			textImage.setVisibility(ImageView.VISIBLE);

				if (!myImage.isTextSticker())
					textImage.setVisibility(ImageView.GONE);

			setStickerFunction(params.x, params.y, imgWidth, imgHeight,
					deleteImage, textImage, delete_offset);
			mLayout.addView(deleteImage);
			mLayout.addView(textImage);
			 if(SystemSettings.getW() == 1080.0f)
			 {
				 stickerSaveButton.setImageResource(R.drawable.save_big);
			 }
			 else
			 {
				 stickerSaveButton.setImageResource(R.drawable.save);
			 }

		}

	}

	/**
	 * Pixels by which the delete and text icons are moved in from the sticker's corner.
	 */
	int delete_offset = 25;

	/**
	 * Rebuilds the sticker views of diary_ID from diarySticker. The query columns 0, 3 to 10 are
	 * id, key, text, colour, size, x, y, degrees and zoom, in the order saveSticker writes them.
	 */
	public void loadSticker() {
		for (int i = 0; i < stickerID.size(); i++) {
			ImageView removeView = (ImageView) findViewById(stickerID.get(i));
			mLayout.removeView(removeView);
		}
		stickerID.clear();
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diarySticker");
		iGameDB.createTable();
		int[] queryShow = { 0, 3, 4, 5, 6, 7, 8, 9, 10 };
		final String queryID = String.valueOf(diary_ID);
		String[] queryCondition = { queryID };
		String queryKey = "Diary_ID=?";
		List<Object> queryResult = iGameDB.query(queryShow, queryCondition,
				queryKey, null);
		for (int i = 0; i < queryResult.size(); i++) {
			String onResult = (String) queryResult.get(i);
			String[] splitResult = onResult.split("pritara_split");
			int id = Integer.parseInt(splitResult[0]);
			String iconRes = splitResult[1];

			String text = splitResult[2];
			// "pritara_null" stands for empty text.
			if (text.equals("pritara_null"))
				text = "";
			int text_color = Integer.parseInt(splitResult[3]);
			int text_size = Integer.parseInt(splitResult[4]);
			// Positions are stored in stickerW by stickerH coordinates and scaled to this screen.
			// For example, a stored x of 100 with stickerW 480 and W 720 becomes 150.
			int icon_x = (int) (Float.parseFloat(splitResult[5])
					* (SystemSettings.getW() / SystemSettings
							.getstickerW()));
			int icon_y = (int) (Float.parseFloat(splitResult[6])
					* (SystemSettings.getH() / SystemSettings
							.getstickerH()));
			float icon_d = Float.parseFloat(splitResult[7]);
			float icon_zoom = Float.parseFloat(splitResult[8]);
			Uri imgURI = null;

			if (iconRes.contains("appsticker_")) {

				String s = (iconRes.replace("appsticker_", ""));
				try {
					int index = Integer.parseInt(s);
					index = index - 1;
					 imgURI =
					 Uri.parse("android.resource://com.pritara.P714Calendar/"
							 + (2131165267 + index));					

				} catch (NumberFormatException nfe) {

				}

			} else if (iconRes.contains("usersticker_")) {
				// User and camera stickers are written back from the store_image copy to
				// /pritara/<key>.png before loading, so a deleted file is restored. The view then
				// reads that file URI.
				File vSDCard = Environment.getExternalStorageDirectory();
				String path = vSDCard.getParent() + "/" + vSDCard.getName()
						+ "/pritara/";
				Bitmap myBitmap = loadImage(iconRes);
				if (myBitmap != null) {
					saveDBImage(myBitmap, path + iconRes + ".png");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						myBitmap.recycle();
					}									 
				}
				imgURI = Uri.parse("file:///sdcard/pritara/"
						+ iconRes + ".png");
			} 
			else if (iconRes.contains("diarysticker_")) {
				File vSDCard = Environment.getExternalStorageDirectory();
				String path = vSDCard.getParent() + "/" + vSDCard.getName()
						+ "/pritara/";
				Bitmap myBitmap = loadImage(iconRes);
				if (myBitmap != null) {
					saveDBImage(myBitmap, path + iconRes + ".png");
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						myBitmap.recycle();
					}									 
				}
				imgURI = Uri.parse("file:///sdcard/pritara/"
						+ iconRes + ".png");
			}

			Bitmap bitmap = null;
			boolean iconExist = true;
			try {
				// A row whose key gives no URI, or whose image cannot be read, is deleted from
				// diarySticker instead of being shown.
				if (imgURI == null) {
					iconExist = false;
					iGameDB.delete(String.valueOf(id));
				} else
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), imgURI);
			} catch (IOException e) {
				iconExist = false;
				iGameDB.delete(String.valueOf(id));
			}
			if (iconExist) {

				Bitmap scaledBitmap;
				if (icon_zoom > 0) {
					int imgWidth = (int) (bitmap.getWidth() * icon_zoom);
					int imgHeight = (int) (bitmap.getHeight() * icon_zoom);
					scaledBitmap = Bitmap.createScaledBitmap(bitmap, imgWidth,
							imgHeight, true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						bitmap.recycle();
					}
				} else {
					scaledBitmap = bitmap;
				}
				Matrix mMatrix = new Matrix();
				mMatrix.setRotate(icon_d);
				Bitmap stickerBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
						scaledBitmap.getHeight(), mMatrix, true);

				int imgWidth = stickerBitmap.getWidth();
				int imgHeight = stickerBitmap.getHeight();

				StickerImageView myImage;
				myImage = new StickerImageView(mContext);
				for (int j = 0; j < TextSticker.items.length; j++) {
					if (imgURI.equals(Uri.parse(TextSticker.items[j]))) {
						myImage.setTextSticker(true);
						break;
					}
				}
				myImage.setStickerIndex(iconRes);
				myImage.setID(id);
				myImage.setImageBitmap(stickerBitmap);
				myImage.setUri(imgURI);
				myImage.setDegrees(icon_d);
				myImage.setZoom(icon_zoom);
				myImage.setTextColor(text_color);
				myImage.setTextSize(text_size);
				myImage.setText(text);
				String selectYearMonth = Constant.convertToYYYY_MM(
						current_year, current_month);
				myImage.setSelectYear(selectYearMonth);

				AbsoluteLayout.LayoutParams mParams = new AbsoluteLayout.LayoutParams(
						imgWidth, imgHeight, icon_x, icon_y);

				myImage.setLayoutParams(mParams);

				int nowID = 2131231529
						+ stickerID.size() + 1;
				myImage.setOnTouchListener(mOnTouchListener);

				myImage.setId(nowID);
				myImage.setTag("tmpSticker");
				stickerID.add(nowID);
				stickerLastTime.add(-1L);
				mLayout.addView(myImage);
			}
		}

		iGameDB.close();
	}

	/**
	 * Writes every sticker view in mLayout, found by its "tmpSticker" tag, to diarySticker under
	 * the current diary_ID. Rows with id -1 are inserted and the rest are updated. loadSticker
	 * then rebuilds the views, which is how newly inserted stickers get their database ids.
	 */
	public void saveSticker() {
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diarySticker");
		iGameDB.createTable();
		DisplayMetrics dm = new DisplayMetrics();
		DiaryEditActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		SystemSettings.setCurrentWH(dm.widthPixels, dm.heightPixels);

		for (int i = 0; i < mLayout.getChildCount(); i++) {
			View tmpImageView = mLayout.getChildAt(i);
			if (tmpImageView.getTag() == "tmpSticker") {
				StickerImageView myImage = (StickerImageView) mLayout
						.getChildAt(i);
				int icon_id = myImage.getID();
				// Positions are converted to stickerW by stickerH coordinates, the reverse of
				// loadSticker. For example, left 150 on a 720-wide screen with stickerW 480 is
				// stored as 100.
				String icon_x = String.valueOf(tmpImageView.getLeft()
						* (SystemSettings.getstickerW() / SystemSettings
								.getW()));
				String icon_y = String.valueOf(tmpImageView.getTop()
						* (SystemSettings.getstickerH() / SystemSettings
								.getH()));
				String icon_degrees = String.valueOf(myImage.getDegrees());
				String icon_zoom = String.valueOf(myImage.getZoom());

				if (icon_id != -1) {
					ArrayList<String> updateValue = new ArrayList<String>();
					updateValue.clear();
					updateValue.add(String.valueOf(icon_id));
					updateValue.add(String.valueOf(diary_ID));
					updateValue.add(myImage.getSelectYear());
					updateValue.add(myImage.getStickerIndex());
					updateValue.add(myImage.getText());
					updateValue.add(String.valueOf(myImage.getTextColor()));
					updateValue.add(String.valueOf(myImage.getTextSize()));
					updateValue.add(icon_x);
					updateValue.add(icon_y);
					updateValue.add(icon_degrees);
					updateValue.add(icon_zoom);
					iGameDB.update(updateValue);
				} else {
					ArrayList<String> insertValue = new ArrayList<String>();
					insertValue.add("null");
					insertValue.add(String.valueOf(diary_ID));
					insertValue.add(myImage.getSelectYear());
					insertValue.add(myImage.getStickerIndex());
					insertValue.add(myImage.getText());
					insertValue.add(String.valueOf(myImage.getTextColor()));
					insertValue.add(String.valueOf(myImage.getTextSize()));
					insertValue.add(icon_x);
					insertValue.add(icon_y);
					insertValue.add(icon_degrees);
					insertValue.add(icon_zoom);
					iGameDB.insert(insertValue);
				}
				// The view's image is released because loadSticker, called below, replaces every
				// sticker view.
				myImage.releaseImage();
			}
		}
		iGameDB.close();
		loadSticker();
	}

	/**
	 * Writes the diary row and returns true for an update or false for an insert. Values 0 to 5
	 * are id, date, category, text, background index and text colour, which the load methods read
	 * back as columns 2 to 5. A new entry gets the current time in milliseconds as its id, and
	 * diary_ID is set to it.
	 */
	public boolean saveContent() {
		
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
		iGameDB.setTable("diary");
		iGameDB.createTable();
		final String diary_date = diaryDateText.getText().toString();
		final String diary_category = diaryCategoryText.getText().toString();
		final String diary_content = myEditText.getText().toString();
		final String diary_text_color = String.valueOf(myEditText
				.getCurrentTextColor());
		boolean update = false;
		if (diary_ID.compareTo("-1") != 0) {
			update = true;
			String diary_id = String.valueOf(diary_ID);
			ArrayList<String> updateValue = new ArrayList<String>();
			updateValue.clear();
			updateValue.add(diary_id);
			updateValue.add(diary_date);
			updateValue.add(diary_category);
			updateValue.add(diary_content);
			updateValue.add(String.valueOf(currentBackground));
			updateValue.add(diary_text_color);			
			updateValue.add("");
			updateValue.add(diary_date);

			// The date is packed as year * 10000 + month * 100 + day; month 3 and day 5 add 305.
			// The start and end values are the same, one day.
			int start_sum = current_year * 10000 + current_month * 100
					+ current_day;
			int end_sum = current_year * 10000 + current_month * 100
					+ current_day;

			updateValue.add(String.valueOf(start_sum));
			updateValue.add(String.valueOf(end_sum));
			updateValue.add("0");
			updateValue.add("");
			updateValue.add(String.valueOf(start_sum));

			iGameDB.update(updateValue);
		} else {
			update = false;
			long now = System.currentTimeMillis();
			String diary_id = String.valueOf(now);
			diary_ID = String.valueOf(now);
			ArrayList<String> insertValue = new ArrayList<String>();
			insertValue.add(diary_id);
			insertValue.add(diary_date);
			insertValue.add(diary_category);
			insertValue.add(diary_content);
			insertValue.add(String.valueOf(currentBackground));
			insertValue.add(diary_text_color);
			insertValue.add("");
			insertValue.add(diary_date);
			int start_sum = current_year * 10000 + current_month * 100
					+ current_day;
			int end_sum = current_year * 10000 + current_month * 100
					+ current_day;
			insertValue.add(String.valueOf(start_sum));
			insertValue.add(String.valueOf(end_sum));
			insertValue.add("0");
			insertValue.add("");
			insertValue.add(String.valueOf(start_sum));
			iGameDB.insert(insertValue);
		}
		iGameDB.close();
		return update;
	}

	/**
	 * Reads the entry's sticker keys first and removes the stored image and PNG file of each
	 * camera or gallery sticker. It then deletes the diary row and the background's card data,
	 * resets diary_ID to "-1", reloads the default background and leaves the screen.
	 */
	public void deleteContent() {
		
		if (diary_ID.compareTo("-1") != 0) {
			DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null, 1);
			iGameDB.setTable("diarySticker");
			iGameDB.createTable();
			int[] queryShow = { 0, 3 };
			final String queryID = String.valueOf(diary_ID);
			String[] queryCondition = { queryID };
			String queryKey = "Diary_ID=?";
			List<Object> queryResult = iGameDB.query(queryShow, queryCondition, queryKey,
					null);
			iGameDB.close();
			
			for (int i = 0; i < queryResult.size(); i++) {
				String onResult = (String) queryResult.get(i);
				String[] splitResult = onResult.split("pritara_split");
				String queryKeyStr = splitResult[1];
				if (queryKeyStr.contains("diarysticker_")) {
					removeStickerFromDB(queryKeyStr);
				}
			}
			
			iGameDB = new DatabaseHelper(mContext, null, null, 1);
			iGameDB.setTable("diary");
			iGameDB.createTable();
			iGameDB.delete(diary_ID);
			iGameDB.close();
			myEditText.setText("");
			myEditText.setHint(R.string.diary_default);
			mBackgroundBase.deleteData(diary_ID);			

		} else {
			myEditText.setText("");
			myEditText.setHint(R.string.diary_default);
		}
		diary_ID = "-1";
		loadBackground(false);
		backToLastActivity(null);

	}

	/**
	 * Places both icons at x + w - offset across. The delete icon sits at y - iconHeight + offset.
	 * The text icon gets offset + h, so it moves h left and h down. For example, x 100, y 50, w
	 * 200, h 150, icon height 40 and offset 25 put delete at 275, 35 and text at 125, 185.
	 */
	public static void setStickerFunction(int x, int y, int w, int h,
			ImageView deleteImage, ImageView textImage, int delete_offset) {
		setDeleteImageLayoutParams(x, y, w,
				deleteImage.getDrawable().getIntrinsicHeight(), delete_offset,
				deleteImage);
		setTextImageLayoutParams(x, y, w,
				textImage.getDrawable().getIntrinsicHeight(), delete_offset + h,
				textImage);
		deleteImage.postInvalidate();
		textImage.postInvalidate();
	}

	public static void setTextImageLayoutParams(int x, int y, int w, int h,
			int offset, ImageView textImage) {
		AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		textParams.x = x + w - offset;
		textParams.y = y - h + offset;
		textImage.setLayoutParams(textParams);
		textImage.postInvalidate();
	}

	public static void setDeleteImageLayoutParams(int x, int y, int w, int h,
			int offset, ImageView deleteImage) {
		AbsoluteLayout.LayoutParams deleteParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		deleteParams.x = x + w - offset;
		deleteParams.y = y - h + offset;

		deleteImage.setLayoutParams(deleteParams);
		deleteImage.postInvalidate();
	}


	/**
	 * Keeps at least a third of the view's width over the board: x may range from board_x - 2 *
	 * width / 3 to board_x + board_w - width / 3. For example, board_x 0, board_w 600 and width
	 * 300 give -200 to 500. Integer division makes width 100 give 66, not 67.
	 */
	public int checkLeft(int x, int width, int board_x, int board_w) {
		if (x > board_w - width / 3 + board_x) {
			x = board_x + (board_w - width / 3);
		} else if (x < board_x - width / 3 * 2) {
			x = board_x - width / 3 * 2;
		}
		return x;
	}

	// 檢查y是否在範圍內
	public int checkTop(int y, int height, int board_y, int board_h) {
		if (y > board_h - height / 3 + board_y) {
			y =  board_y + (board_h - height / 3);
		} else if (y < board_y - height / 3 * 2) {
			y = board_y - height / 3 * 2;
		}
		return y;
	}	
	/**
	 * Screen version of the clamp. For example, width 300 on a 720-wide screen lets x range from
	 * -100 to 620.
	 */
	public int checkLeft(int x, int width) {
		if (x > SystemSettings.getW() - width / 3) {
			x = (int) (SystemSettings.getW() - width / 3);
		} else if (x < 0 - width / 3) {
			x = 0 - width / 3;
		}
		return x;
	}
	public int checkTop(int y, int height) {
		if (y > SystemSettings.getH() - height / 3) {
			y = (int) (SystemSettings.getH() - height / 3);
		} else if (y < 0 - height / 3) {
			y = 0 - height / 3;
		}
		return y;
	}

	/**
	 * Last down position, shared by the browser and card touch listeners.
	 */
	int tmpX, tmpY;
	StickerTouchController mStickerTouchController = new StickerTouchController();
	/**
	 * The sticker the delete, text and colour actions work on. It is set by addSticker and by
	 * touches, and cleared by delete.
	 */
	StickerImageView selectedSticker;
	public StickerImageView stickerRectView;

	/**
	 * Maps a card view id to 0, 1 or 2, and any other id to -1.
	 */
	private int getCardIndex(int viewID) {
		
		int index = -1;
		switch (viewID) {
		case R.id.diary_card_view1:
			index = 0;
			break;
		case R.id.diary_card_view2:
			index = 1;
			break;
		case R.id.diary_card_view3:
			index = 2;
			break;
		}
		return index;
	}

	
	/**
	 * Edit mode slides in the tool panel, hides the browserView overlay so touches reach the
	 * controls, and enables category, date and cards. View mode shows the overlay, which takes the
	 * swipes, and disables them. An existing ad banner is then rebuilt so its offset matches the
	 * mode.
	 */
	public void setEditMode() {
		if (EditMode) {
			myEditText.setHint(getString(R.string.diary_default));
			toolView.setVisibility(View.VISIBLE);
			toolButton.setVisibility(View.GONE);
			Animation slideLeftAnimation = AnimationUtils.loadAnimation(
					mContext, R.anim.slide_left);
			toolView.setAnimation(slideLeftAnimation);
			slideLeftAnimation.start();
			toolView.postInvalidate();
			browserView.setVisibility(View.GONE);
			toolButton.setVisibility(View.GONE);
			diaryCategoryText.setEnabled(true);
			diaryDateText.setEnabled(true);
			cardView[0].setEnabled(true);
			cardView[1].setEnabled(true);
			cardView[2].setEnabled(true);
			myEditText.setFocusableInTouchMode(true);
			myEditText.setFocusable(true);
		} else {
			myEditText.setHint(null);
			browserView.setVisibility(View.VISIBLE);
			toolButton.setVisibility(View.GONE);
			diaryCategoryText.setEnabled(false);
			diaryDateText.setEnabled(false);
			cardView[0].setEnabled(false);
			cardView[1].setEnabled(false);
			cardView[2].setEnabled(false);
		}
		if ((CalendarSettings.getCalendar(this) == false)
				&& (BuySettings.removeAds == false)) {
			if (mAdMobPlugin != null) {
				mAdMobPlugin.closeAd();
				mAdMobPlugin = new AdMobPlugin(this);
				mAdMobPlugin.initLayout(1);
				Drawable toolBarImage = null;
				if (SystemSettings.getW() == 1080.0f) {
					toolBarImage = getResources().getDrawable(
							R.drawable.more_tool_big);
				} else {
					toolBarImage = getResources().getDrawable(
							R.drawable.more_tool);
				}
				mAdMobPlugin.showBanner("ca-app-pub-0000000000000000/0000000000",
						"", "", "SB", "pc", 0,EditMode?toolBarImage.getIntrinsicHeight():0);
				
			}
		}
	}
	public boolean istoolBarViewRun=false;
	public boolean istoolBarViewShow = false;
	/**
	 * Brings back whichever of the tool panel or tool button showStickerMode hid, or that the
	 * camera button recorded, then hides the sticker bar.
	 */
	private void hideStickerMode() {
		if(istoolBarViewShow){
			toolView.setVisibility(View.VISIBLE);
		}else{
			toolButton.setVisibility(View.VISIBLE);
		}
		stickerBarView.setVisibility(View.GONE);
	}

	/**
	 * Hides whichever of the tool panel or tool button is showing and records which one, so
	 * hideStickerMode brings back the same one.
	 */
	private void showStickerMode() {
		if (SystemSettings.getW() == 1080.0f) {
			stickerSaveButton.setImageResource(R.drawable.back_select_big);
		} else {
			stickerSaveButton.setImageResource(R.drawable.back_select);
		}
		if(toolView.isShown())
		{
			istoolBarViewShow = true;
			toolView.setVisibility(View.GONE);
		}
		else
		{
			istoolBarViewShow = false;
			toolButton.setVisibility(View.GONE);
		}
		stickerBarView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the stored key of slot index 1 to 4, or "" when the slot is empty.
	 */
	public String getCurrentUri(int index) {

		SharedPreferences settings = getSharedPreferences("Preference",
				MODE_PRIVATE);
		String geturi = settings.getString("sticker_diary_" + index, "");

		return geturi;
	}
	/**
	 * On RESULT_OK the sticker book returns the image URI as data, "x", "y" and "stickerIndex";
	 * onActivityResult adds that sticker.
	 */
	private void goToStickerBook() {		
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.sticker.StickerBookActivity");
		startActivityForResult(intent, CALL_STICKER_BOOK);
	}

	/**
	 * The chosen colour goes to both the inline editor and selectedSticker. The picker starts from
	 * the editor's current colour.
	 */
	public void stickerColorPickerShow() {
		ColorPickerDialog colorPickerDlg = new ColorPickerDialog(this,
				new ColorPickerDialog.OnColorChangedListener() {

					public void colorChanged(int color) {
						myText.setTextColor(color);
						myText.postInvalidate();
						selectedSticker.setTextColor(color);
						selectedSticker.postInvalidate();
					}

					public void ShapeChanged(int id, int visible) {

					}

					public void ShapeColorChanged(int color) {

					}
				}, myText.getCurrentTextColor());
		colorPickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorPickerDlg.getWindow().setBackgroundDrawableResource(
				R.drawable.diy_board);
		if (SystemSettings.getW() == 1080.0f) {
			colorPickerDlg.setContentView(R.layout.color_picker_big);
		} else {
			colorPickerDlg.setContentView(R.layout.color_picker);
		}
		colorPickerDlg.setColorPickView();
		colorPickerDlg.show();
	}

	/**
	 * Sets the diary text colour; saveContent later stores it from getCurrentTextColor.
	 */
	public void colorPickerShow() {
		ColorPickerDialog colorPickerDlg = new ColorPickerDialog(this,
				new ColorPickerDialog.OnColorChangedListener() {

					public void colorChanged(int color) {
						myEditText.setTextColor(color);
					}

					public void ShapeChanged(int id, int visible) {

					}

					public void ShapeColorChanged(int color) {

					}
				}, myEditText.getCurrentTextColor());
		colorPickerDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		colorPickerDlg.getWindow().setBackgroundDrawableResource(
				R.drawable.diy_board);
		if (SystemSettings.getW() == 1080.0f) {
			colorPickerDlg.setContentView(R.layout.color_picker_big);
		} else {
			colorPickerDlg.setContentView(R.layout.color_picker);
		}

		colorPickerDlg.setColorPickView();
		colorPickerDlg.show();
	}

	/**
	 * OK saves text, stickers and cards in that order, then leaves; Cancel leaves without saving.
	 * The text comes first so a new entry has its id before stickers and cards are written with
	 * it.
	 */
	public void showSaveAlertDialog(int Type) {
		AlertDialog.Builder saveAlertDialog = new AlertDialog.Builder(this);
		saveAlertDialog.setTitle(R.string.diary_alert_save);
		saveAlertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (diary_ID.compareTo("-1") != 0) {
							boolean update = saveContent();			
							saveSticker();
							saveCards(update);
							Toast.makeText(mContext,
									R.string.diary_update_toast,
									Toast.LENGTH_LONG).show();
						} else {
							saveContent();
							saveSticker();
							saveCards(false);
							Toast.makeText(mContext, R.string.diary_save_toast,
									Toast.LENGTH_LONG).show();
						}
						backToLastActivity(null);
					}
				});
		saveAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						backToLastActivity(null);
					}
				});
		saveAlertDialog.create();
		saveAlertDialog.show();
	}

		/**
		 * deleteContent already finishes the screen; the sticker views are still removed from the
		 * layout and the frame and delete icon hidden.
		 */
		public void showDeleteAlertDialog(int Type) {
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
		deleteAlertDialog.setTitle(R.string.delete_title);
		deleteAlertDialog.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteContent();
						for (int i = 0; i < stickerID.size(); i++) {
							View removeView = findViewById(stickerID
									.get(i));
							mLayout.removeView(removeView);
						}
						stickerID.clear();
						stickerRectView.setVisibility(ImageView.GONE);
						deleteImage.setVisibility(ImageView.GONE);
					}
				});
		deleteAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Saves at once in the same order as the save dialog. Saving the text first also means
	 * stickers loaded with Diary_ID "-1" are updated to the new id. The result carries the current
	 * date as "selectDate".
	 */
	public void showUpdateAlertDialog(int Type) {
		Intent intent = new Intent();
		ArrayList<Integer> dateInfo = new ArrayList<Integer>();
		dateInfo.add(current_year);
		dateInfo.add(current_month);
		dateInfo.add(current_day);
		Bundle extras = new Bundle();
		extras.putIntegerArrayList("selectDate", dateInfo);
		intent.putExtras(extras);

		if (diary_ID.compareTo("-1") != 0) {
			boolean update = saveContent();			
			saveSticker();
			saveCards(update);
			Toast.makeText(mContext, R.string.diary_update_toast,
					Toast.LENGTH_LONG).show();
			backToLastActivity(intent);
		} else {
			saveContent();
			saveSticker();
			saveCards(false);
			Toast.makeText(mContext, R.string.diary_save_toast,
					Toast.LENGTH_LONG).show();
			backToLastActivity(intent);
		}
	}

	private void updateDisplay() {
		diaryDateText.setText(Constant.convertToYYYY_MM_DD(current_year,
				current_month, current_day));
	}

	/**
	 * The picker's month is 0-based and is stored 1-based, so picker month 2 is stored as 3.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			current_year = year;
			current_month = monthOfYear + 1;
			current_day = dayOfMonth;
			updateDisplay();
		}
	};
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Builds the date picker from the current date, moving the month back to 0-based.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, current_year,
					current_month - 1, current_day);
			break;
		}
		return dialog;
	}

	/**
	 * An installed package returns info; a missing one throws NameNotFoundException and gives
	 * false.
	 */
	private boolean isAppInstalled(String packageName) {

		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}

	/**
	 * Shows the share choices. When any of the three checked packages is installed, a share option
	 * is listed first, so the save, email and more options move down one index.
	 */
	public void selectShareDialog() {
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.share);

		String fb = getResources().getString(R.string.fb);
		String saveSD = getResources().getString(R.string.diary_save_photo);
		String email = getResources().getString(R.string.mail_word);
		String others = getResources().getString(R.string.diary_share_more);

		if (isAppInstalled("com.facebook.katana")
				|| isAppInstalled("com.facebook.orca")
				|| isAppInstalled("com.facebook.android")) {
			String[] items = { fb, saveSD, email, others };
			categoryDialog.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (which == 0) {
								String filename = saveToSDAction();
								shareFaceBook(mContext, "", filename);
							} else if (which == 1) {
								if (saveToSDAction() != null)
									Toast
											.makeText(mContext,
													R.string.diary_save_toast,
													Toast.LENGTH_LONG).show();
							}

							else if (which == 2) {
								// A failed snapshot returns null and nothing is sent. Otherwise
								// the attachment URI is built from the saved file's name.
								String filepath = saveToSDAction();
								if (filepath == null) return;
								File file = new File(filepath);

								// The attachment URI is rebuilt from the saved file's name under
								// /sdcard/pritara/.
								sendWithEmail(
										mContext,
										"",
										getString(R.string.mail_title_android),
										"file:///sdcard/pritara/"
												+ file.getName());
							} else {
								shareAction();

							}
						}
					});
			categoryDialog.create();
			categoryDialog.show();
		} else {
			String[] items = { saveSD, email, others };
			categoryDialog.setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (which == 0) {
								if (saveToSDAction() != null)
									Toast
											.makeText(mContext,
													R.string.diary_save_toast,
													Toast.LENGTH_LONG).show();
							}

							else if (which == 1) {
								String filepath = saveToSDAction();
								if (filepath == null) return;
								File file = new File(filepath);
								sendWithEmail(
										mContext,
										"",
										getString(R.string.mail_title_android),
										"file:///sdcard/pritara/"
												+ file.getName());
							} else {
								shareAction();

							}
						}
					});
			categoryDialog.create();
			categoryDialog.show();
		}
	}

	/**
	 * Builds a send intent with a fixed recipient, subject, text and an optional attachment URI.
	 * The second setType replaces the first, so the chooser lists apps for image/jpeg.
	 */
	public void sendWithEmail(Context context, String msg, String subject,
			String filename) {
		final Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("message/rfc822");
		it.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "support@mail.example" });
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		it.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		if (filename != null)
			it.putExtra(android.content.Intent.EXTRA_STREAM,
					Uri.parse(filename));

		it.setType("image/jpeg");
		context.startActivity(Intent.createChooser(it, context.getResources()
				.getString(R.string.diary_send_email_title)));

	}
	// FaceBook

	public void shareFaceBook(Context context, String msg, String filename) {
		// A null filename, from a failed snapshot, starts nothing. A RESULT_OK from the sharing
		// activity grants the reward in onActivityResult.
		if (filename != null) {
			final Intent shareIntent = new Intent();
			shareIntent.setClassName("com.pritara.P714Calendar",
				"com.facebook.android.SharingActivity");
			shareIntent.putExtra("message", msg);
			shareIntent.putExtra("filename", filename);
			startActivityForResult(shareIntent, CALL_FACEBOOK);
		}
	}

	/**
	 * Hides the editing controls, captures mLayout's drawing cache as JPEG at quality 90 to
	 * /pritara/P714Calendar_<millis>.jpg, then restores the controls. Returns the path, or null
	 * when the file cannot be written.
	 */
	public String saveToSDAction() {
		// The old visibilities are kept so that view mode, where the save button is hidden, is
		// restored as it was.
		int toolShown = toolView.getVisibility(), saveShown = saveButton.getVisibility();
		toolView.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		deleteImage.setVisibility(View.GONE);
		stickerRectView.setVisibility(View.GONE);
		myEditText.setHint(null);
		myEditText.setFocusable(false);
		myEditText.setFocusableInTouchMode(false);
		mLayout.setDrawingCacheEnabled(true);
		
		Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
		
		File vSDCard = Environment.getExternalStorageDirectory();
		String filepath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/" + "P714Calendar_" + System.currentTimeMillis()
				+ ".jpg";
		
		try {
			FileOutputStream out = new FileOutputStream(filepath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			filepath = null;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bitmap.recycle();
		}
		myEditText.setFocusable(true);
		myEditText.setFocusableInTouchMode(true);
		myEditText.setHint(getString(R.string.diary_default));
		toolView.setVisibility(toolShown);
		saveButton.setVisibility(saveShown);
		backButton.setVisibility(View.VISIBLE);
		
		// The scan is requested for the saved file.
		if (filepath != null)
			MediaScannerConnection.scanFile(this, new String[] { filepath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}
					});
		return filepath;
	}


	/**
	 * Hides the editing controls, writes the layout to share.jpg through shareWithEmail, and
	 * restores the controls. Each share overwrites the same file.
	 */
	public void shareAction() {
		int toolShown = toolView.getVisibility(), saveShown = saveButton.getVisibility();
		toolView.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		deleteImage.setVisibility(View.GONE);
		stickerRectView.setVisibility(View.GONE);
		myEditText.setHint(null);
		myEditText.setFocusable(false);
		myEditText.setFocusableInTouchMode(false);
		shareWithEmail(mLayout, "");
		myEditText.setFocusable(true);
		myEditText.setFocusableInTouchMode(true);
		myEditText.setHint(getString(R.string.diary_default));
		toolView.setVisibility(toolShown);
		saveButton.setVisibility(saveShown);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Creates /pritara if it is missing. Deletes every file there whose name contains
	 * "diarysticker_", "diarycard_" or "usersticker_", then calls
	 * StickerBookActivity.getDBSticker. With the storage removed it only shows the alert.
	 */
	public static void deleteTrashFile(Context mContext)
	{
		File vSDCard = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
				Toast.makeText(mContext, R.string.sdcard_alert,
						Toast.LENGTH_LONG).show();
				return;
			} else
				vSDCard = Environment.getExternalStorageDirectory();
		} catch (Exception e) {

		}
		String path = vSDCard.getParent() + "/" + vSDCard.getName() + "/";

		File vPath = new File(path + "pritara/");
		if (!vPath.exists()) {
			vPath.mkdirs();
		}
		 File[] fileList = vSDCard.listFiles();
		 for (File f : fileList) {
		 if (f.isDirectory() == true) {
		 if (f.getName().compareTo("pritara") == 0) {
		 for (File file : f.listFiles()) {
		 if (file.getName().contains("diarysticker_") ||
		 file.getName().contains("diarycard_") ||
		 file.getName().contains("usersticker_")) {
		 Log.d(DEBUG, "..........................ok " + file.getName());
		 file.delete();
		 }
		 }
		 }
		 }
		 }
		 StickerBookActivity.getDBSticker(mContext);
	}
	/**
	 * Sets RESULT_OK with data, which is null on back or cancel, and finishes.
	 */
	public void backToLastActivity(Intent data) {
		// drop stickers that were never attached to a saved diary
		DatabaseHelper iGameDB = new DatabaseHelper(mContext, null, null,
				1);
		iGameDB.setTable("diarySticker");
		iGameDB.createTable();
		String deleteCommand = "( Diary_ID == '-1' )";
		iGameDB.deleteUseCommand(deleteCommand);
		iGameDB.close();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Routes each result by request code. The ad banner is closed if ads were switched off while
	 * the other screen was open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((CalendarSettings.getCalendar(this) == true)
				|| (BuySettings.removeAds == true)) {
			if (mAdMobPlugin != null) {
				mAdMobPlugin.closeAd();
			}
		}
		Log.d(DEBUG, "requestCode:" + requestCode + ","
				+ "resultCode:" + resultCode);
		switch (requestCode) {
		case REQUEST_CODE_GALLERY: {
			try {
				// mFileTemp is null when no name was set through a set*Index method. Otherwise the
				// picked image is copied into it and cropped.
				if (mFileTemp == null) {
					Toast.makeText(this, R.string.diary_takephoto_error,
							Toast.LENGTH_LONG).show();
					break;
				}
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				Log.e("catlendar", "Error while creating temp file", e);
			}
		}
			break;
		case REQUEST_CODE_TAKE_PICTURE: {
			// doTakePhoto asked the camera to write to mFileTemp, so cropping starts from there
			// once a photo was taken; a cancelled camera leaves nothing to crop.
			if (resultCode == RESULT_OK)
				startCropImage();
			break;
		}
		case REQUEST_CODE_CROP_IMAGE: {
			// Only a crop that returns "image-path" is handled. The result is decoded from
			// mFileTemp, resized, written as JPEG to callpath, scanned into the media store and
			// applied as set by photoMode.
			if ((data != null) &&
				(data.getStringExtra("image-path") != null))
			{
				String path = callpath;
				Bitmap cropped = null;
				try {
					cropped = BitmapFactory.decodeFile(mFileTemp.getPath());
				} catch (Exception e) {

				}
				if (cropped != null && cropped.getWidth() != 0
						&& cropped.getHeight() != 0) {
					// path is file path
					Bitmap photo;
					if (cropped != null) {
						Log.d(DEBUG, "cropped != null.........");
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay()
								.getMetrics(metrics);
						float density = metrics.density;
						if ((SystemSettings.getW() >= 720.0f)
								&& (density >= 2.0f)) {
							if (SystemSettings.getW() == 1080.0f) {
								opts.inSampleSize = 8;
							}
						} else {
							opts.inSampleSize = 2;
						}

						BitmapFactory.decodeFile(path, opts);
						int width = cropped.getWidth();
						int height = cropped.getHeight();
						Log.d(DEBUG, "width........." + width);
						Log.d(DEBUG, "height........." + height);
						// A sticker photo keeps its cropped size, halved when not HD, so 600 by
						// 400 becomes 300 by 200. A card photo (currentIndex not -1) takes the
						// card view's current size instead.
						if (SystemSettings.isHD == false) {
							width /= 2;
							height /= 2;
						}
						if(currentIndex!=-1)
						{
							width = cardView[currentIndex].getWidth();
							height = cardView[currentIndex].getHeight();
						}

						photo = Bitmap.createScaledBitmap(cropped, width,
								height, false);
						saveDBImage(photo, path);
						int device_SDK = Build.VERSION.SDK_INT;
						if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
							cropped.recycle();
						}
					}

					File file = new File(path);
					Uri u = Uri.parse("file:///sdcard/pritara/" + file.getName());
					MediaScannerConnection.scanFile(mContext, new String[] { path },
							new String[] { "image/*" }, null);
					
					// photoMode is set by callCamera, callCardCamera, callGallery and
					// callCardGallery. Sticker modes turn sticker mode on; card modes replace
					// the card at its current position.
					switch(photoMode) 
					{
						case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
							myEditText.setHint(null);
							myEditText.setFocusable(false);
							myEditText.setFocusableInTouchMode(false);
							stickerBarView.setVisibility(View.VISIBLE);
							toolView.setVisibility(View.GONE);
							stickerTouch = true;
							// userCameraIndex starts with "diarysticker_", so addSticker also
							// writes a PNG copy and stores it in store_image.
							addSticker(u,userCameraIndex,200,400) ;
							break;
						case CALL_CARD_CAMERA:
							
							// The card keeps its current position with zoom and rotation 0. Its
							// "diarycard_" key does not contain "diary_photo_" and isChangeBg is
							// false, so no screen zoom is applied.
							setCardInfo(u ,cardCameraIndex ,0,0,
									cardView[currentIndex].getLeft(),cardView[currentIndex].getTop(),0.0f,0.0f ,currentIndex, false);	
							break;
						case CALL_GALLERY:
							myEditText.setHint(null);
							myEditText.setFocusable(false);
							myEditText.setFocusableInTouchMode(false);
							stickerBarView.setVisibility(View.VISIBLE);
							toolView.setVisibility(View.GONE);
							stickerTouch = true;
							addSticker(u,userGalleryIndex,200,400) ;
							break;
						case CALL_CARD_GALLERY:
							setCardInfo(u ,cardGalleryIndex ,0,0,
									cardView[currentIndex].getLeft(),cardView[currentIndex].getTop(),0.0f,0.0f ,currentIndex, false);								
							break;													
					}
							
				} else {
					Toast.makeText(this, R.string.diary_takephoto_error,
							Toast.LENGTH_LONG).show();
				}
			}

			break;
		}
		// A new layout replaces the background; for a saved entry, loadBackground reloads its
		// stored card data into that layout.
		case CALL_CHANGE_BG: {
			if (resultCode == RESULT_OK) {
				int bgIndex = data.getIntExtra("bgIndex", 1);
				currentBackground = bgIndex;
				loadBackground(false);
			}
			break;
		}
		// The current stickers are saved before the chosen one is added, and the chosen key
		// becomes the most recent slot. On RESULT_BACK the stickers are saved and the frame and
		// delete icon hidden.
		case CALL_STICKER_BOOK: {
			if (resultCode == RESULT_OK) {
				saveSticker();
				stickerTouch = true;
				Uri imgURI = data.getData();
				int icon_x = data.getIntExtra("x",0);
				int icon_y = data.getIntExtra("y",0);
				String stickerIndex = data.getStringExtra("stickerIndex");
				addSticker(imgURI ,stickerIndex,icon_x,icon_y);
				saveCurrentUseSticker(stickerIndex);
				loadCurrentUseSticker();
			} else if (resultCode == StickerBookActivity.RESULT_BACK) {
				saveSticker();
				deleteImage.setVisibility(ImageView.GONE);
				stickerRectView.setVisibility(ImageView.GONE);
				loadCurrentUseSticker();
			}
			break;
		}
		// A successful share records the reward and shows the 500-coin dialog.
		case CALL_FACEBOOK: {
			if (resultCode == RESULT_OK) {
				Log.d(DEBUG, "award 500");
				BuySettings.setDiaryAddAward(mContext);
				showEarnDialog();
			}
			break;
		}		
		default: {
			break;
		}

		}
	}
	
	/**
	 * A card crop uses the card's width and height as the aspect ratio; a sticker crop uses 1 to
	 * 1.
	 */
	private void startCropImage() {

		if (mFileTemp == null) {
			Toast.makeText(this, R.string.diary_takephoto_error,
					Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			if(currentIndex != -1)
			{
				intent.putExtra("aspectX", cardView[currentIndex].getWidth());
				intent.putExtra("aspectY", cardView[currentIndex].getHeight());
			}
			else
			{
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);					
			}			
			startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Both streams stay open; the caller closes
	 * them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}	
	
	/**
	 * The temp file goes in external storage when it is mounted, otherwise in the app's files
	 * directory.
	 */
	public void setTmpFile(String fileName) {
		TEMP_PHOTO_FILE_NAME = fileName;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}
	}

	/**
	 * Names a new camera sticker "diarysticker_<millis>". callpath becomes /pritara/<name>.jpg
	 * for the final image, and the temp file is <name>.jpg at the storage root. The other
	 * set*Index methods do the same with their own prefix and field.
	 */
	public String setUserCameraIndex()
	{
		File vSDCard = Environment.getExternalStorageDirectory();
		callpath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";	
		
		long time = System.currentTimeMillis();

		userCameraIndex = "diarysticker_" + time;
		callpath = callpath+ userCameraIndex +".jpg";
		setTmpFile(userCameraIndex+ ".jpg");		
		return callpath;
	}
	
	public String setCardCameraIndex()
	{
		File vSDCard = Environment.getExternalStorageDirectory();
		callpath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";	
		
		long time = System.currentTimeMillis();

		cardCameraIndex = "diarycard_" + time;
		callpath = callpath+ cardCameraIndex +".jpg";
		setTmpFile(cardCameraIndex+ ".jpg");
		return callpath;
	}
	
	public String setCardGalleryIndex()
	{
		File vSDCard = Environment.getExternalStorageDirectory();
		callpath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";	
		
		long time = System.currentTimeMillis();

		cardGalleryIndex = "diarycard_" + time;
		callpath = callpath+ cardGalleryIndex +".jpg";
		setTmpFile(cardGalleryIndex+ ".jpg");
		return callpath;
	}
	
	public String setUserGalleryIndex()
	{
		File vSDCard = Environment.getExternalStorageDirectory();
		callpath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";	
		
		long time = System.currentTimeMillis();

		userGalleryIndex = "diarysticker_" + time;
		callpath = callpath+ userGalleryIndex +".jpg";
		setTmpFile(userGalleryIndex+ ".jpg");
		return callpath;
	}
	
	/**
	 * currentIndex -1 marks the photo as a sticker for the crop and the result. The card variants
	 * keep the index set by the card touch.
	 */
	public void callCamera()
	{
		currentIndex = -1;
		photoMode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
		doTakePhoto();
	}
	
	public void callGallery()
	{
		currentIndex = -1;
		photoMode = CALL_GALLERY;
		doPickPhotoFromGallery();
	}
	
	public void callCardCamera()
	{
		android.util.Log.d(DEBUG, "currentIndex = " + currentIndex);
		photoMode = CALL_CARD_CAMERA;
		doTakePhoto();
	}
	
	public void callCardGallery()
	{
		android.util.Log.d(DEBUG, "currentIndex = " + currentIndex);
		photoMode = CALL_CARD_GALLERY;
		doPickPhotoFromGallery();
	}
	

	public void doPickPhotoFromGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");		
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Asks the camera to write to mFileTemp, or to the internal storage provider's URI when
	 * storage is not mounted. A set*Index method must have run first so mFileTemp exists. A
	 * missing camera app shows an error toast.
	 */
	public void doTakePhoto() {
		final Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		
		try {
			String state = Environment.getExternalStorageState();
			Uri mImageCaptureUri = null;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("Catlendar", "cannot take picture", e);
			Toast.makeText(this, R.string.diary_takephoto_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On HD screens a card crop scales the longer side to DEFAULT_SIZE and keeps the ratio. For
	 * example, 300 by 200 with DEFAULT_SIZE 250 becomes 250 by 166. Sticker crops are DEFAULT_SIZE
	 * square.
	 */
	public void doCropPhoto(File f) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");

			intent.putExtra("crop", "true");

			if (isUseCard) {
				int w = cardView[currentIndex].getWidth();
				int h = cardView[currentIndex].getHeight();
				if (SystemSettings.isHD) {
					if (w > h) {
						h = DEFAULT_SIZE * h / w;
						w = DEFAULT_SIZE;
					} else {
						w = DEFAULT_SIZE * w / h;
						h = DEFAULT_SIZE;
					}
				}
				intent.putExtra("aspectX", w);
				intent.putExtra("aspectY", h);
				intent.putExtra("outputX", w);
				intent.putExtra("outputY", h);
			}
			else
			{
				intent.putExtra("aspectX",DEFAULT_SIZE);
				intent.putExtra("aspectY", DEFAULT_SIZE);
				intent.putExtra("outputX", DEFAULT_SIZE);
				intent.putExtra("outputY", DEFAULT_SIZE);
			}
			intent.putExtra("return-data", true);

			startActivityForResult(intent, CROP_IMAGE);
		} catch (Exception e) {

			Toast.makeText(this, R.string.diary_takephoto_error,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Set by the two photo dialogs and read by doCropPhoto.
	 */
	boolean isUseCard = false;
	/**
	 * Gallery is item 0 and camera item 1. The key, callpath and temp file are set before the
	 * camera or gallery starts, so they are ready when the results come back.
	 */
	public void selectPhotoDialog() {
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.diary_select_source);

		String gallery = getResources().getString(R.string.gallery);
		String camera = getResources().getString(R.string.selectphoto_camera);

		final String[] items = { gallery, camera };
		categoryDialog.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isUseCard = false;
						if (which == 0) {
							callpath = setUserGalleryIndex();
							tmpPhotoFile = new File(callpath);
							callGallery();
						} else {
							callpath = setUserCameraIndex();
							tmpPhotoFile = new File(callpath);
							callCamera();
						}

					}
				});
		categoryDialog.create();
		categoryDialog.show();
	}

	public void selectCardPhotoDialog() {
		AlertDialog.Builder categoryDialog = new AlertDialog.Builder(this);
		categoryDialog.setTitle(R.string.diary_select_source);

		String gallery = getResources().getString(R.string.gallery);
		String camera = getResources().getString(R.string.selectphoto_camera);

		final String[] items = { gallery, camera };
		categoryDialog.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isUseCard = true;
						if (which == 0) {
							callpath = setCardGalleryIndex();
							tmpPhotoFile = new File(callpath);							
							callCardGallery();
						} else {
							callpath = setCardCameraIndex();
							tmpPhotoFile = new File(callpath);								
							callCardCamera();
						}						
						Log.d(DEBUG, "callpath=" + callpath);
					}
				});
		categoryDialog.create();
		categoryDialog.show();
	}

	/**
	 * The format follows the extension: ".jpg" gives JPEG and ".png" gives PNG at quality 100, and
	 * neither leaves an empty file. Below Jelly Bean the bitmap is recycled, so callers must not
	 * use it afterwards.
	 */
	public static void saveDBImage(Bitmap bitmap, String path) {
		File file = new File(path);
		try {
			OutputStream fOut = new FileOutputStream(file);
			if (bitmap != null) {
				if (path.contains(".jpg"))
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				if (path.contains(".png"))
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			} else
				Log.i("CACHE_BITMAP", "DrawingCache=null");
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			int device_SDK = Build.VERSION.SDK_INT;
			if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Same as saveDBImage but always writes JPEG.
	 */
	public void saveToSDCard(Bitmap bitmap, String path) {

		File file = new File(path);
		try {
			OutputStream fOut = new FileOutputStream(file);
			if (bitmap != null)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			else
				Log.i("CACHE_BITMAP", "DrawingCache=null");
			fOut.flush();
			fOut.close();
			if (bitmap != null) {
				int device_SDK = Build.VERSION.SDK_INT;
				if (device_SDK < Build.VERSION_CODES.JELLY_BEAN) {
					bitmap.recycle();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back key leaves through backToLastActivity without saving, so sticker rows still under
	 * "-1" are deleted.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLastActivity(null);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Captures the view's drawing cache as JPEG at quality 90 to /pritara/share.jpg, then offers
	 * it to any app that accepts an image send.
	 */
	protected void shareWithEmail(View view, String msg) {
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		File vSDCard = Environment.getExternalStorageDirectory();
		String filepath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/" + "share.jpg";
		try {
			FileOutputStream out = new FileOutputStream(filepath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			bitmap.recycle();
		}
		String share = getResources().getString(R.string.mail_title_share);
		android.content.Intent it = new android.content.Intent(
				android.content.Intent.ACTION_SEND);
		it.putExtra(android.content.Intent.EXTRA_SUBJECT, share);
		it.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		it.putExtra(android.content.Intent.EXTRA_STREAM,
				Uri.parse("file:///sdcard/pritara/" + "share.jpg"));
		it.setType("image/jpeg");
		String select = getResources().getString(R.string.select);
		startActivity(android.content.Intent.createChooser(it, select));
	}

	
	/**
	 * Opens the purchase screen, passing show as the "show" extra.
	 */
	public void goToInApp(int show) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar","com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle extras = new Bundle();
		extras.putInt("show", show);
		intent.putExtras(extras);
		startActivity(intent);
	}
	/**
	 * The "xxxx" placeholder in the reward text is replaced with 500.
	 */
	private void showEarnDialog()
	{
		AlertDialog.Builder deleteAlertDialog = new AlertDialog.Builder(this);
		String getCoinStr = getString(R.string.buy_getcoin);
		getCoinStr = getCoinStr.replace("xxxx", String.valueOf(500));
		deleteAlertDialog.setTitle(getCoinStr);
		deleteAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		deleteAlertDialog.create();
		deleteAlertDialog.show();
	}

	/**
	 * Shows a toast naming the new orientation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		   super.onConfigurationChanged(newConfig);
		   if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			  Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
		  }else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
		        Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
		           }
	 }	
}
