/*
 * Shows a paged grid of stickers: first the user's own stickers, read from a database table and
 * written out as PNG files, then bundled stickers from app resources, with unbought bundled pages
 * shown behind a lock. The paging fields (currentPage, userPageCount, bundledPageCount, maxPage)
 * are recomputed after loading, after a delete and after the drawing screen returns, and
 * goNextPage rebuilds the page dots and both grids from them. A horizontal swipe on either grid
 * changes currentPage and slides the grids; a tap returns the sticker URI, an index string and the
 * touch point to the caller through setResult. In edit mode a tap on a user sticker places a
 * delete badge over it. Other buttons open the drawing, purchase or shop screens, and
 * onActivityResult refreshes the lists or unlocks the page when they return.
 */
package com.pritara.CalendarCore.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.Constant;
import com.pritara.CalendarCore.DB.DatabaseHelper;
import com.pritara.P714Calendar.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerBookActivity extends Activity {

	Context mContext;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	final public int CALL_DIY_STICKER = 1;
	final public int CALL_IN_APP = 2;
	final public int CALL_SHOP = 3;
	/**
	 * Value 1 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so callers can tell a plain
	 * back from a pick. The drawing screen's result is also compared against it.
	 */
	public static final int RESULT_BACK = 1;
	ImageView backButton;
	ImageView drawButton;
	ImageView editButton;
	ImageView deleteImage;
	ImageButton lockButton;
	ImageView shopButton;
	TextView pageView;
	ViewGroup pointLayout;
	ViewGroup mLayout;
	/**
	 * One dot per page, rebuilt by initPointUI on every page change.
	 */
	ImageView pointView[];
	ImageAdapter mImageAdapter;
	ImageAdapter mImageAdapterTmp;
	GridView gridView;
	GridView tmpgridView;
	public final int GO_LEFT = 1;
	public final int GO_RIGHT = 2;
	/**
	 * With user stickers, pages 0 to userPageCount-1 are user pages and the bundled pages follow.
	 * With none, page 0 is never shown and the bundled pages run from 1 to maxPage.
	 */
	int currentPage = 0;
	int userPageCount = 0;
	int bundledPageCount = 0;
	int maxPage = 0;
	/**
	 * 20 cells per page; 180 bundled slots make exactly 9 bundled pages.
	 */
	int pageCount = 20;
	int totalCount = 180;
	int textStartIndex = 17;

	boolean editMode = false;
	boolean moveMode = false;

	/**
	 * Last touch point on a grid. touchY is shifted down by the sticker_touchbase dimension, and
	 * both are sent back with the chosen sticker.
	 */
	private int touchX;
	private int touchY;
	/**
	 * Set by an edit-mode tap and read by the delete badge's click.
	 */
	Uri deleteUri;
	/**
	 * 1-based bundled page number of the last locked page getStickerArray built, or 0 if there was
	 * none; read as openStickerBooks[buyIndex - 1] and stickerItems[buyIndex - 1].
	 */
	int buyIndex = 0;
	public ArrayList<Uri> userIconPath;
	/**
	 * Item last sent to the purchase or shop screen; onActivityResult checks it to decide whether
	 * to unlock.
	 */
	private String buyItemStr = "";

	public final String DEBUG = "com.pritara.P714Calendar.sticker.StickerBookActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sticker_book);
		pointLayout = (ViewGroup) findViewById(R.id.point_layout);
		backButton = (ImageView) findViewById(R.id.sticker_back_button);
		drawButton = (ImageView) findViewById(R.id.sticker_draw_button);
		editButton = (ImageView) findViewById(R.id.sticker_edit_button);
		deleteImage = (ImageView) findViewById(R.id.button_delete);
		lockButton = (ImageButton) findViewById(R.id.sticker_page_lock);
		shopButton = (ImageView) findViewById(R.id.shop_button);
		pageView = (TextView) findViewById(R.id.sticker_page_num);
		deleteImage.setOnClickListener(mOnClickListener);
		backButton.setOnClickListener(mOnClickListener);
		drawButton.setOnClickListener(mOnClickListener);
		editButton.setOnClickListener(mOnClickListener);
		lockButton.setOnClickListener(mOnClickListener);
		shopButton.setOnClickListener(mOnClickListener);

		lockButton.setVisibility(View.GONE);
		pageView.setVisibility(View.GONE);

		// Ceiling division. For example, 41 stickers give 41 / 20 = 2 with a remainder, so 3 user
		// pages; 180 / 20 gives 9 bundled pages, so maxPage is 12.
		userIconPath = getDBSticker(mContext);
		int usrIconCount = userIconPath.size();
		if (usrIconCount % pageCount == 0) {
			userPageCount = usrIconCount / pageCount;
		} else {
			userPageCount = usrIconCount / pageCount + 1;
		}
		if (totalCount % pageCount == 0) {
			bundledPageCount = totalCount / pageCount;
		} else {
			bundledPageCount = totalCount / pageCount + 1;
		}
		maxPage = bundledPageCount + userPageCount;
		// The current page is read last, so the lock and page label shown are its own.
		ArrayList<Uri> setNextIconPath = getStickerArray(currentPage + 1);
		ArrayList<Uri> setCurrentIconPath = getStickerArray(currentPage);
		// The main grid shows the current page, and the second grid is kept loaded so a page slide
		// has something to move in.
		mImageAdapter = new ImageAdapter(this, setCurrentIconPath);
		gridView = (GridView) findViewById(R.id.sticker_grid);
		gridView.setAdapter(mImageAdapter);
		gridView.setOnTouchListener(mOnTouchListener);

		mImageAdapterTmp = new ImageAdapter(this, setNextIconPath);
		tmpgridView = (GridView) findViewById(R.id.sticker_grid_tmp);
		tmpgridView.setAdapter(mImageAdapterTmp);
		tmpgridView.setOnTouchListener(mOnTouchListener);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps are ignored while a slide is running.
				if (moveMode) {
					return;
				}
				Uri imgURI = mImageAdapter.mThumbIds.get(position);
				if (!editMode) {
					// A visible lock means the bundled page is not bought, so nothing can be
					// picked from it.
					if (lockButton.isShown()) {
						return;
					}
					String stickerIndex;
					// On a user page the index is the stored imgPath, recovered by stripping the
					// folder prefix and ".png" that getDBSticker added.
					if (currentPage < userPageCount) {
						String tmpIndex = imgURI.toString().replace(
								"file:///sdcard/pritara/", "");
						tmpIndex = tmpIndex.replace(".png", "");
						stickerIndex = tmpIndex;
					} else {// put sticker, go back to last activity
						int count;
						// count is the 1-based cell number across all bundled pages. The first
						// bundled page is userPageCount, or page 1 when there are no user pages.
						// For example, userPageCount=2, currentPage=3 and position 4 give 5 + 20 =
						// 25.
						if (userPageCount > 0) {
							count = position + 1 + (currentPage - userPageCount)
									* pageCount;
						} else {
							count = position + 1 + (currentPage - 1) * pageCount;
						}
						if ("com.pritara.P714Calendar".contains("P714")) {
							int t=count;
							Log.d(DEBUG, "i="+t);
							// map the grid position to the sticker number
							if(t<=20)count=t;
						
							else if(t>=21 && t<=37)count=t-20+113;
							else if(t>=120 && t<=140)count=t-120+93;
							else if(t>140 && t<=180)count=t-140+132;
							else count=t-38+20-2;
							
							// For every image cell, count ends one above the offset
							// getStickerArray used for that image: t=25 gives 25-20+113=118, and
							// the image at i=24 used 117. On the second bundled page the cells at
							// positions 16 and 19 are empty, so t=37 and t=40 do nothing, while
							// t=38 and t=39 are the images of i=36 and i=37.
							if(t==38 || t==39 )count=t-20+113-1;
							if(t==37 || t==40 || t>=114 && t<=119 )return;
						}
						
						Log.d(DEBUG, "count="+count);
						
						String convertIndex = Constant.stickerFormat(count);
						stickerIndex = "appsticker_" + convertIndex;
					}
					sendStickerToLastActivity(imgURI, stickerIndex);

				} else {
					// Only user stickers can be deleted; a tap on a bundled page just leaves edit
					// mode.
					if (currentPage < userPageCount) {
						deleteUri = imgURI;

						RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						deleteImage.setVisibility(View.VISIBLE);
						int delete_offset = (int) (StickerBookActivity.this
								.getResources()
								.getDimension(R.dimen.stickerbook_delete_offset));
						// Puts the badge at the cell's top-right: x is the cell's right edge minus
						// delete_offset, and y is the cell top plus stickerbook_delete_y minus the
						// badge's own height.
						deleteParams.leftMargin = view.getLeft()
								+ view.getWidth() - delete_offset;
						int dimen_y = (int) (StickerBookActivity.this
								.getResources()
								.getDimension(R.dimen.stickerbook_delete_y));
						deleteParams.topMargin = view.getTop()
								+ dimen_y
								- deleteImage.getDrawable()
										.getIntrinsicHeight();
						deleteImage.setLayoutParams(deleteParams);
						deleteImage.postInvalidate();// ImageView 刷新
					} else {
						goEditMode(false);
					}
				}
			}
		});

		// The second grid stays hidden until goNextPage shows it for a slide.
		tmpgridView.setVisibility(View.GONE);

		initPointUI();

		if (userIconPath.size() == 0) {// 目前無貼圖, 就直接顯示ourdesign page
			currentPage = 1; // 跳至ourdesign page, 直接進入會顯示page1所以把currentPage設1
			goNextPage(GO_RIGHT, true);
			editButton.setVisibility(View.GONE);
		}
		
		// When CalendarSettings.getCalendar is true, the shop is hidden and getStickerArray skips
		// every lock check.
		if(CalendarSettings.getCalendar(this))shopButton.setVisibility(View.GONE);
	}

	/**
	 * Besides building the page's URI list, this sets the lock button, page label and buyIndex for
	 * that page, so the last call decides what is on screen.
	 */
	public ArrayList<Uri> getStickerArray(int page) {
		ArrayList<Uri> setIconPath = new ArrayList<Uri>();
		int usrIconCount = userIconPath.size();

		if (page < userPageCount) {
			lockButton.setVisibility(View.GONE);
			int i;
			// User page slice [k, min(k+20, size)). For example, 27 stickers on page 1 give k=20
			// and maxC=27, so 7 cells.
			int k = pageCount * (page);
			int maxC = usrIconCount;
			if (usrIconCount - k > pageCount) {
				maxC = k + pageCount;
			}
			for (i = k; i < maxC; i++) {
				setIconPath.add(userIconPath.get(i));
			}
			pageView.setVisibility(View.GONE);
		} else {
			if (!CalendarSettings.getCalendar(this)) {
				Log.d(DEBUG, "maxPager.....=" + maxPage);
				Log.d(DEBUG, "page.....=" + page);
				Log.d(DEBUG, "userPageCount.....=" + userPageCount);
				Log.d(DEBUG, "CalendarSettings.getStickerMaxPage().....="
						+ CalendarSettings.getStickerMaxPage());
				// Page 0 is skipped because, with no user pages, it is never displayed.
				if (page != 0) {
					if (userPageCount == 0) {
						// Whichever branch runs, buyIndex-1 equals the flag index tested. For
						// example, userPageCount=2 and page 4 test flag 2 and set the label and
						// buyIndex to 3; with no user pages, page 3 tests flag 2 and sets buyIndex
						// 3.
						if (BuySettings.openStickerBooks[page - 1]) {
							lockButton.setVisibility(View.GONE);
							pageView.setVisibility(View.GONE);

						} else {
							lockButton.setVisibility(View.VISIBLE);
							pageView.setVisibility(View.VISIBLE);
							buyIndex = page;
							String pageText = getString(R.string.sticker_page);
							pageText = pageText.replace("xx",
									String.valueOf(page));
							pageView.setText(pageText);
						}
					} else {
						if (BuySettings.openStickerBooks[page
								- userPageCount]) {
							lockButton.setVisibility(View.GONE);
							pageView.setVisibility(View.GONE);
						} else {
							lockButton.setVisibility(View.VISIBLE);
							pageView.setVisibility(View.VISIBLE);
							String pageText = getString(R.string.sticker_page);
							pageText = pageText.replace("xx",
									String.valueOf(page
											- userPageCount + 1));
							pageView.setText(pageText);
							buyIndex = page - userPageCount + 1;
						}
					}
				}
			}

			int i;
			// Start of the bundled slice. userPageCount=2 with page 4, or no user pages with page
			// 3, both give k=40; maxC is capped at 180.
			int k = pageCount * (page - userPageCount);
			if (userPageCount == 0) {
				k = pageCount * (page - userPageCount - 1);
			}

			int maxC = totalCount;
			if (totalCount - k > (pageCount )) {
				maxC = k + pageCount ;
			}

			for (i = k; i < maxC; i++) {
				if("com.pritara.P714Calendar".contains("P714")){
					if(i>=0){
						Log.d(DEBUG, "sticker="+i);
						// map the grid position to the sticker drawable offset
						int index;
						if(i<20)index=i;
						else if(i>=20 && i<=37)index=i-20+113;
						else{
							// Reaching i=38, i=39 or i from 113 to 119 ends the page early with
							// what has been built. On the page starting at i=20, empty cells
							// around i=36 and i=37 keep it at 20 cells: 18 images and 2 nulls.
							if(i==38 || i==39 || i>=113 && i<=119)return setIconPath;
							if(i>=120 && i<140)index=i-120+93;
							else if(i>=140 && i<=180)index=i-140+132;
							else index=i-38+20-2;
						}
						
						if(i==36)setIconPath.add(null);
						
						Log.d(DEBUG, "index="+index);
						// 2131165267 is the resource id of the first bundled sticker drawable
						setIconPath.add(Uri
								.parse("android.resource://com.pritara.P714Calendar/"
										+ (2131165267 + index)));	
						if(i==37)setIconPath.add(null);	
					}
					
				}else{
					setIconPath
					.add(Uri.parse("android.resource://com.pritara.P714Calendar/"
									+ (2131165267 + i)));
				}
				
			}
		}

		return setIconPath;
	}

	/**
	 * Deletes the row whose imgPath equals path; doubling each quote keeps path inside one SQL
	 * string literal. Then it deletes the PNG copy, and the lists and page counts are rebuilt only
	 * if the file was actually removed.
	 */
	public void removeStickerFromDB(String path) {
		DatabaseHelper iGameDB = new DatabaseHelper(this.mContext, null, null,
				1);
		iGameDB.setTable("store_image");
		iGameDB.createTable();
		String deleteCommand = "( imgPath == '" + path.replace("'", "''") + "' )";
		iGameDB.deleteUseCommand(deleteCommand);
		iGameDB.close();
		// 刪除 本地的檔案
		File vSDCard = Environment.getExternalStorageDirectory();// 取得外部儲存媒體的目錄
		// The sticker folder under external storage, the same one getDBSticker writes into.
		String deletepath = vSDCard.getParent() + "/" + vSDCard.getName()
				+ "/pritara/";
		File file = new File(deletepath + path + ".png");
		boolean deleted = file.delete();
		if (deleted) {
			userIconPath.clear();
			userIconPath = getDBSticker(mContext);
			int usrIconCount = userIconPath.size();
			if (usrIconCount % pageCount == 0) {
				userPageCount = usrIconCount / pageCount;
			} else {
				userPageCount = usrIconCount / pageCount + 1;
			}
			if (totalCount % pageCount == 0) {
				bundledPageCount = totalCount / pageCount;
			} else {
				bundledPageCount = totalCount / pageCount + 1;
			}
			maxPage = bundledPageCount + userPageCount;

			// If no user stickers are left, it jumps to bundled page 1 and leaves edit mode.
			// Otherwise it reloads currentPage in place, because goNextPage without a transition
			// does no slide.
			if (userIconPath.size() == 0) {
				currentPage = 1;
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			} else {
				goNextPage(GO_LEFT, false);
			}
			deleteImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Same refresh as removeStickerFromDB, except it takes a full file path and rebuilds the list
	 * by scanning storage instead of the database.
	 */
	public void removeStickerFromSDCard(String path) {
		File file = new File(path);
		boolean deleted = file.delete();
		if (deleted) {
			userIconPath.clear();
			userIconPath = getSDCardSticker();
			int usrIconCount = userIconPath.size();
			if (usrIconCount % pageCount == 0) {
				userPageCount = usrIconCount / pageCount;
			} else {
				userPageCount = usrIconCount / pageCount + 1;
			}
			if (totalCount % pageCount == 0) {
				bundledPageCount = totalCount / pageCount;
			} else {
				bundledPageCount = totalCount / pageCount + 1;
			}
			maxPage = bundledPageCount + userPageCount;

			if (userIconPath.size() == 0) {// 目前無貼圖, 就直接顯示ourdesign page
				currentPage = 1; // 跳至ourdesign page, 直接進入會顯示page1所以把currentPage設1
				goNextPage(GO_RIGHT, true);
				goEditMode(false);
				editButton.setVisibility(View.GONE);
			} else {
				goNextPage(GO_LEFT, false);
			}

			deleteImage.setVisibility(View.GONE);
		}

	}

	/**
	 * Selects rows whose imgPath contains "usersticker_", loads each bitmap through loadImage and
	 * rewrites it as a PNG in the sticker folder, so every call rewrites every file. The returned
	 * file URIs keep the query's row order.
	 */
	public static ArrayList<Uri> getDBSticker(Context context) {

		ArrayList<Uri> userIconPath = new ArrayList<Uri>();
		int[] queryShow = { 0 };
		String queryID = "usersticker_";
		String queryKey = "imgPath like '%" + queryID + "%'";
		DatabaseHelper iGameDB = new DatabaseHelper(context, null, null, 1);
		iGameDB.setTable("store_image");
		iGameDB.createTable();
		List<Object> queryResult = iGameDB.query(queryShow, null, queryKey,
				null);
		iGameDB.close();
		for (int i = 0; i < queryResult.size(); i++) {
			// The first field before "pritara_split" is the image name.
			String[] splitResult = ((String) queryResult.get(i))
					.split("pritara_split");
			String imgPath = splitResult[0];
			File vSDCard = Environment.getExternalStorageDirectory();// 取得外部儲存媒體的目錄
			String path = vSDCard.getParent() + "/" + vSDCard.getName()
					+ "/pritara/";
			Bitmap myBitmap = loadImage(imgPath, context);
			saveDBImage(myBitmap, path + imgPath + ".png");
			userIconPath.add(Uri.parse("file:///sdcard/pritara/" + imgPath
					+ ".png"));
		}
		return userIconPath;
	}

	public static Bitmap loadImage(String fileName, Context mContext) {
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
	 * The format is picked from the path's extension at quality 100. A null bitmap still creates
	 * an empty file and only logs. The bitmap is recycled afterwards, so callers must not use it
	 * again.
	 */
	public static void saveDBImage(Bitmap bitmap, String path) {
		File file = new File(path);
		try {
			OutputStream fOut = new FileOutputStream(file);
			if (bitmap != null) {
				if (path.contains(".jpg")) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				}
				if (path.contains(".png")) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				}
			} else {
				Log.i("CACHE_BITMAP", "DrawingCache=null");
			}
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Returns an empty list when storage reports MEDIA_REMOVED. Otherwise it creates the sticker
	 * folder if needed and collects every file in it whose name contains "usersticker_".
	 */
	public ArrayList<Uri> getSDCardSticker() {
		ArrayList<Uri> userIconPath = new ArrayList<Uri>();
		File vSDCard = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_REMOVED))
				return userIconPath;

			vSDCard = Environment.getExternalStorageDirectory();// 取得外部儲存媒體的目錄
		} catch (Exception e) {

		}

		String path = vSDCard.getParent() + "/" + vSDCard.getName() + "/";
		File vPath = new File(path + "pritara/");
		if (!vPath.exists()) {
			// create dir
			vPath.mkdirs();
		}

		int count = 0;

		for (File f : vSDCard.listFiles()) {
			if (f.isDirectory() && f.getName().compareTo("pritara") == 0) {
				for (File file : f.listFiles()) {
					if (file.getName().contains("usersticker_")) {
						userIconPath.add(Uri.parse("file:///sdcard/pritara/"
								+ file.getName()));
						count++;
					}
				}
			}

		}
		
		return userIconPath;
	}

	/**
	 * maxPage is at least 9 because of the bundled pages, so pointView[0] always exists here.
	 */
	public void initPointUI() {
		pointLayout.removeAllViews();
		pointView = new ImageView[maxPage];
		for (int i = 0; i < maxPage; i++) {
			pointView[i] = new ImageView(this);
			pointView[i].setBackgroundResource(R.drawable.point_b);
			pointLayout.addView(pointView[i]);
		}

		pointView[0].setImageResource(R.drawable.point_a);

	}

	/**
	 * With user pages, the dot index equals the page. Without them, pages 1 to 9 map to dots 0 to
	 * 8, since page 0 is unused.
	 */
	public void setPointUI(int index) {
		for (int i = 0; i < maxPage; i++) {
			pointView[i].setImageResource(0);
			pointView[i].setBackgroundResource(R.drawable.point_b);
		}
		if (userPageCount > 0) {
			pointView[index].setImageResource(R.drawable.point_a);
		} else {
			pointView[index - 1].setImageResource(R.drawable.point_a);
		}

	}

	/**
	 * Loads the target page into the temporary grid and slides both grids. The main grid is
	 * reloaded with the same page when the first animation ends. moveMode blocks touches and
	 * picks until the second animation ends.
	 */
	public void goNextPage(int inOut, boolean transition) {

		moveMode = true;
		gridView.setVisibility(View.VISIBLE);
		tmpgridView.setVisibility(View.VISIBLE);
		int animOne;
		int animTwo;
		// GO_LEFT, a move to an earlier page, uses the right-sliding animations; GO_RIGHT uses the
		// left-sliding ones.
		if (inOut == GO_LEFT) {
			animOne = R.anim.slide_right;
			animTwo = R.anim.sticker_slide_right_1;
		} else {
			animOne = R.anim.sticker_slide_left_1;
			animTwo = R.anim.slide_left;
		}

		initPointUI();
		setPointUI(currentPage);
		// getStickerArray is also called again when the first animation ends, so the lock and
		// label end up matching the same currentPage.
		ArrayList<Uri> setNextIconPath = getStickerArray(currentPage);
		mImageAdapterTmp.setThumbIds(setNextIconPath);
		tmpgridView.setAdapter(mImageAdapterTmp);

		Animation slideLeftAnimation1 = AnimationUtils.loadAnimation(mContext,
				animOne);
		slideLeftAnimation1.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				ArrayList<Uri> setCurrentIconPath = getStickerArray(currentPage);
				mImageAdapter.setThumbIds(setCurrentIconPath);
				gridView.setVisibility(View.VISIBLE);
				gridView.setAdapter(mImageAdapter);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		Animation slideLeftAnimation2 = AnimationUtils.loadAnimation(mContext,
				animTwo);
		slideLeftAnimation2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				moveMode = false;
				tmpgridView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}

		});

		if (transition) {
			gridView.setAnimation(slideLeftAnimation1);
			slideLeftAnimation1.start();
			tmpgridView.setAnimation(slideLeftAnimation2);
			slideLeftAnimation2.start();
			tmpgridView.postInvalidate();

		} else {
			// Without a transition the main grid is reloaded directly and moveMode is cleared at
			// once, so input is never blocked.
			ArrayList<Uri> setCurrentIconPath = getStickerArray(currentPage);
			mImageAdapter.setThumbIds(setCurrentIconPath);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(mImageAdapter);
			moveMode = false;
			tmpgridView.setVisibility(View.GONE);
		}
	}

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A swipe needs more than 50 px of horizontal travel between down and up; returning
			// true while moveMode is set swallows input during a slide.
			final int SWIPE_WIDTH = 50;
			int action;
			if (moveMode)
				return true;
			action = event.getAction();
			int mX = (int) event.getX();
			int mY = (int) event.getY();
			int touch_base = (int) mContext.getResources().getDimension(
					R.dimen.sticker_touchbase);
			touchX = mX;
			touchY = mY + touch_base;

			
			switch (action) {
				// 放手指在螢幕上
				case MotionEvent.ACTION_DOWN:
					tmpX = mX;
					tmpY = mY;
					break;
	
				case MotionEvent.ACTION_MOVE:
					// Moves are consumed so the grid does not scroll under the swipe.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return true;
					}
					break;
	
				// 離開螢幕
				case MotionEvent.ACTION_UP:
					// An up at the same x as the down returns false, so the grid still delivers
					// the tap as an item click.
					if (tmpX == mX) {
						return false;
					}
	
					if (Math.abs(mX - tmpX) > SWIPE_WIDTH) {
						// Finger moved right, so go to the previous page, wrapping below 0 to
						// maxPage-1.
						if (tmpX < mX) {
							currentPage--;
							if (currentPage < 0) {
								if (userIconPath.size() == 0) {
									currentPage = (maxPage - 1);
								} else {
									currentPage = maxPage - 1;
								}
	
								goNextPage(GO_LEFT, true);
							}
	
							// With no user stickers page 0 is unused, so stepping back from page 1
							// wraps to maxPage, the last bundled page (9).
							if (userIconPath.size() == 0 && currentPage == 0) {
								currentPage = maxPage;
								goNextPage(GO_LEFT, true);
								break;
							}
	
							deleteImage.setVisibility(View.GONE);
							goNextPage(GO_LEFT, true);
						} else {
	
							Log.d(DEBUG, "maxPage.....=" + maxPage);
							Log.d(DEBUG, "bundledPageCount.....=" + bundledPageCount);
							Log.d(DEBUG, "userPageCount.....=" + userPageCount);
							// Last page index: maxPage-1 with user pages, or maxPage when pages
							// run 1 to 9. From the last page it wraps to the first, which is 1
							// with no user stickers and 0 otherwise.
							int MaxPage = maxPage;
							if (userPageCount > 0)
								MaxPage = MaxPage - 1;
	
							Log.d(DEBUG, "test MaxPage =" + MaxPage);
							Log.d(DEBUG, "test currentPage =" + currentPage);
							if (currentPage == MaxPage) {
								if (userIconPath.size() == 0) {
									currentPage = 1;
								} else {
									currentPage = 0;
								}
							} else {
								currentPage++;
							}
	
							deleteImage.setVisibility(View.GONE);
							goNextPage(GO_RIGHT, true);
	
						}
					}
					break;
	
				default:
					break;
			}
			return false;
		}
	};
	
	/**
	 * x at ACTION_DOWN, compared with the x at ACTION_UP.
	 */
	int tmpX = 0;
	int tmpY = 0;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.sticker_back_button) {
				backToLastActivity();
			} else if (v.getId() == R.id.sticker_draw_button) {
				goToNextActivity();
			} else if (v.getId() == R.id.sticker_edit_button) {
				if (editMode) {
					goEditMode(false);
				} else {
					goEditMode(true);
				}
			} else if (v.getId() == R.id.button_delete) {
				// Strips the prefix and suffix getDBSticker added, giving back the database
				// imgPath.
				String deleteFilePath = deleteUri.toString()
						.replace("file:///sdcard/pritara/", "")
						.replace(".png", "");
				removeStickerFromDB(deleteFilePath);
			} else if (v.getId() == R.id.sticker_page_lock) {
				goToInApp(BuySettings.stickerItems[buyIndex - 1]);
			} else if (v.getId() == R.id.shop_button) {
				// Records the current locked page's item only if that page is still unbought, so
				// onActivityResult can check it after the shop returns.
				if (buyIndex > 0&&!BuySettings.openStickerBooks[buyIndex - 1]) {
					buyItemStr =  BuySettings.stickerItems[buyIndex - 1];
				}
				goToShop();
			}
		}
	};

	public void goToShop() {
		// The shop opens only when Constant.isMobileNetworkAvailable says so; otherwise a
		// connection dialog is shown.
		if (Constant.isMobileNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.P714Calendar",
					"com.pritara.CalendarCore.inappv3.ShoppingActivity");
			startActivityForResult(intent, CALL_SHOP);
		} else {
			Constant.showConnectionNADialog(this);
		}
	}

	public void goEditMode(boolean edit) {
		editMode = edit;
		// While editing, draw and back are hidden, so edit mode is left through this same button.
		// Leaving also hides any delete badge.
		if (edit) {
			editButton.setImageResource(R.drawable.new_save);
			drawButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		} else {
			editButton.setImageResource(R.drawable.new_edit);
			deleteImage.setVisibility(View.GONE);
			drawButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The caller receives the sticker URI as data, the touch point as "x" and "y", and the index
	 * string, then this screen closes.
	 */
	public void sendStickerToLastActivity(Uri imgURI, String stickerIndex) {
		Intent intent = new Intent();
		intent.setData(imgURI);
		intent.putExtra("x", touchX);
		intent.putExtra("y", touchY);
		intent.putExtra("stickerIndex", stickerIndex);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void backToLastActivity() {
		setResult(RESULT_BACK);
		finish();
	}

	public void goToNextActivity() {
		// When neither flag is set, drawing is allowed while there are fewer than 8 user stickers.
		// At 8 or more, the DIY purchase opens instead.
		if (CalendarSettings.getCalendar(this) || BuySettings.openDiySticker) {
			Intent intent = new Intent();
			intent.setClassName("com.pritara.P714Calendar",
					"com.pritara.CalendarCore.diy.DiyStickerActivity");
			startActivityForResult(intent, CALL_DIY_STICKER);
		} else {
			ArrayList<Uri> userIconPath = getDBSticker(mContext);
			if (userIconPath.size() >= 8) {
				goToInApp(BuySettings.DIYSTICKER_ITEM);
			} else {
				Intent intent = new Intent();
				intent.setClassName("com.pritara.P714Calendar",
						"com.pritara.CalendarCore.diy.DiyStickerActivity");
				startActivityForResult(intent, CALL_DIY_STICKER);
			}
		}
	}

	/**
	 * "show"=1 and the item go to the purchase screen; buyItemStr is kept for onActivityResult.
	 */
	public void goToInApp(String buyItem) {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar",
				"com.pritara.CalendarCore.inappv3.BuyActivity");
		Bundle extras = new Bundle();
		extras.putInt("show", 1);
		extras.putString("buyItem", buyItem);
		buyItemStr = buyItem;
		intent.putExtras(extras);
		startActivityForResult(intent, CALL_IN_APP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CALL_DIY_STICKER:
			// After drawing, the user list and page counts are reloaded and the screen returns to
			// page 0, or to page 1 when the list is empty.
			if (resultCode == RESULT_BACK) {
				editButton.setVisibility(View.VISIBLE);
				userIconPath.clear();
				userIconPath = getDBSticker(mContext);
				int usrIconCount = userIconPath.size();
				currentPage = 0;
				if (usrIconCount % pageCount == 0) {
					userPageCount = usrIconCount / pageCount;
				} else {
					userPageCount = usrIconCount / pageCount + 1;
				}
				if (totalCount % pageCount == 0) {
					bundledPageCount = totalCount / pageCount;
				} else {
					bundledPageCount = totalCount / pageCount + 1;
				}
				maxPage = bundledPageCount + userPageCount;

				if (userIconPath.size() == 0) {
					currentPage = 1;
					goNextPage(GO_RIGHT, true);
				} else {
					goNextPage(GO_LEFT, false);
				}
				goEditMode(false);
			}
			break;
		case CALL_IN_APP:
		case CALL_SHOP:
			// Both OK and canceled returns are checked, since only the flags decide. The lock is
			// removed when getCalendar is true, or when a sticker item was requested and the flag
			// for buyIndex is now set.
			if ((resultCode == RESULT_OK || resultCode == RESULT_CANCELED)
					&& (CalendarSettings.getCalendar(this)
					|| (buyItemStr.contains(BuySettings.STICKER_ITEM)
					&& buyIndex > 0
					&& BuySettings.openStickerBooks[buyIndex - 1]))) {
				lockButton.setVisibility(View.GONE);
				pageView.setVisibility(View.GONE);
				if(CalendarSettings.getCalendar(this))shopButton.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
