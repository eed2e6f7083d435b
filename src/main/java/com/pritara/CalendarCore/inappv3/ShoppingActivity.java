/*
 * Runs the coin shop, which lists unlockable items, lets the user pick one and spends coins to
 * unlock it. loadShoppingData builds four parallel row lists from resource arrays and the purchase
 * flags in BuySettings, then hands them to ShoppingListAdapter. A row tap on the adapter reaches
 * MyHandler, which checks the balance and either opens the background picker or a confirm dialog,
 * and both routes end in spendBuyCoins and buyResult. The useTapjoy flag picks between local
 * BuySettings coins and Tapjoy points. Tapjoy callbacks set currentState and shared fields, then
 * post mUpdateResults so that updateResultsInUi applies them on the UI thread.
 */
package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.pritara.CalendarCore.BuySettings;
import com.pritara.CalendarCore.CalendarSettings;
import com.pritara.CalendarCore.SystemSettings;
import com.pritara.P714Calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Every Tapjoy notifier interface is implemented here, so all Tapjoy responses for this screen
 * come back to this activity instance.
 */
public class ShoppingActivity extends Activity implements View.OnClickListener ,TapjoyNotifier,TapjoyFeaturedAppNotifier,TapjoySpendPointsNotifier,TapjoyDisplayAdNotifier,TapjoyAwardPointsNotifier,TapjoyEarnedPointsNotifier,TapjoyVideoNotifier
{
	ImageButton offerWallButton,moreCoinsButton;
	ImageView backButton;
	
	Button pointsTextView;
	
    /**
     * This is created when the activity is constructed, so posts to it run on the UI thread even
     * when a Tapjoy callback arrives on another thread.
     */
    final Handler mHandler = new Handler();
    /**
     * Message text set by Tapjoy callbacks; only the earnCoins case of updateResultsInUi shows it,
     * as the earn dialog title.
     */
    String displayText ="";
	
	ListView shoppingListView;
	ShoppingListAdapter shopListAdapter;
	MyHandler myHandler;
	Context context;
	
	/**
	 * buyMsg, buyCoins and buyIndex are filled by MyHandler for the pending purchase and read
	 * later by spendBuyCoins and buyResult, possibly after a dialog or another activity returns.
	 */
	String buyMsg="";
	String currency_name;
	/**
	 * Tapjoy point total from the latest balance or spend response; it is used for the balance
	 * check only when useTapjoy is true.
	 */
	int point_total;//我目前有的coin數
	int buyCoins = 0;
	int buyIndex = 0;
	int buyBgIndex = 0;
	
	private List<Integer> _indexArrayList = null;  //用來給listview給index改變用的arraylist
	private List<Integer> _isBuyArrayList = null;  //已買隻為1，未買為0
	private List<String> _textArrayList = null;
	private List<Integer> _coinArrayList = null;
	
	/**
	 * Set by the spend callbacks before posting, then consumed and reset in the spendCoins case of
	 * updateResultsInUi.
	 */
	boolean isBuyOK = false;
	
	/**
	 * Tells updateResultsInUi which callback posted last; it stays -1 until one does, and the
	 * default case then does nothing.
	 */
	public int currentState = -1;
    
	public final int spendCoins = 0;
	public final int earnCoins = 1;
    public final int getCoins = 2;
    public final int awardCoins = 3;
    
    
    
    /**
     * The resource index of the first sticker row, used to turn a sticker row back into a sticker
     * book number.
     */
    int stickerStartIndex = 0;
    /**
     * The row view highlighted by the last tap, so the next tap can restore its normal background.
     */
    View tmpSelectedView = null;
    /**
     * Holds the row to preselect; loadShoppingData sets it from buyItemStr, and taps or MyHandler
     * overwrite it with a list position.
     */
    int selectedIndex = -1;
    /**
     * Name of the item the caller wants to buy, matched against item and sticker names to
     * preselect a row; it stays empty when none is passed.
     */
    String buyItemStr ="";
    
    /**
     * When false, balances and purchases use the coins kept by BuySettings; when true, every
     * grant, spend and balance goes through Tapjoy and its callbacks.
     */
    boolean useTapjoy= false;//物品全面調整為使用app內之coins來交換。
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Always call the superclass first
		super.onCreate(savedInstanceState);
		context = this;
		
		// Tapjoy must be connected before the award and free-coin steps below, because those call
		// its instance when useTapjoy is true.
		initTapjoy();
		
		if(SystemSettings.getW() == 1080){
			this.setContentView(R.layout.shopping_big);
		}else{
			this.setContentView(R.layout.shopping);
		}
		
		// Both a missing extras bundle and a missing key leave buyItemStr as the empty string,
		// which matches no item.
		Bundle extras  =getIntent().getExtras();
		if(extras!=null){
			buyItemStr = extras.getString("buyItem");
			if(buyItemStr==null)buyItemStr="";
		}
		
		
		offerWallButton = (ImageButton) findViewById(R.id.go_offerwall);
		offerWallButton.setOnClickListener(this);
		moreCoinsButton = (ImageButton) findViewById(R.id.go_morecoins);
		moreCoinsButton.setOnClickListener(this);
		pointsTextView = (Button) findViewById(R.id.user_coins);
		
		backButton = (ImageView) findViewById(R.id.shop_back);
		backButton.setOnClickListener(this);
		
		shoppingListView = (ListView) findViewById(R.id.shopping_list_view);
		shoppingListView.setCacheColorHint(Color.TRANSPARENT);//設定cache為透明，解決滑動時的黑色背景問題
		myHandler = new MyHandler();
		shopListAdapter = new ShoppingListAdapter(this, myHandler);
		
		// This must run after the adapter and list view exist, because loadShoppingData fills the
		// adapter and attaches it to the list.
		loadShoppingData();
		
		// Each pending award is worth 500 coins, so a count of 3 grants 1500.
		int awardCount = BuySettings.getDiaryAddAward(context);
		if(awardCount>0){
			Log.d("com.pritara.P714Calendar","award count="+awardCount);
			if(useTapjoy){
				TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(awardCount*500, ShoppingActivity.this);
			}else{
				BuySettings.setMyCoins(context,awardCount*500);
				updateMyCoinText();
			}
		}else{
			if(useTapjoy){
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
			}else{
				updateMyCoinText();
			}
			
		}
		
		// On API levels above 10 this allows every operation on the UI thread instead of having
		// the platform flag it.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
	         StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
	         StrictMode.setThreadPolicy(policy); 
	    }
		
		// The 18000-coin gift is given only while the SEND_FREE_COIN_1 flag is unset.
		if(BuySettings.getBuyItem(this,BuySettings.SEND_FREE_COIN_1)){//寄送18000個校徽
		}else{
			long now = System.currentTimeMillis();
			String year = new SimpleDateFormat("yyyy").format(new Date(now));
			String month = new SimpleDateFormat("MM").format(new Date(now));
			String day = new SimpleDateFormat("dd").format(new Date(now));
			int iYear = Integer.parseInt(year);
			int iMonth = Integer.parseInt(month);
			int iDay = Integer.parseInt(day);
			if(true) {
				// The flag is stored before the coins are added, so a later visit skips the gift.
				BuySettings.setBuyItem(this,BuySettings.SEND_FREE_COIN_1);
				if(useTapjoy){
					TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(18000, ShoppingActivity.this);
				}else{
					BuySettings.setMyCoins(context,18000);
					updateMyCoinText();
				}
				
			}
		}
	}
	
	/**
	 * Shows the local BuySettings balance, not point_total.
	 */
	private void updateMyCoinText(){
		int appCoins  = BuySettings.getMyCoins(context);
		pointsTextView.setText(String.valueOf(appCoins));
	}
	
	/**
	 * Rebuilds the list after every purchase. Row positions match resource indexes until the
	 * display-date row is removed, and this precondition assumes BuySettings.buyItems lines up
	 * index by index with the buy_items and buy_coin_items arrays.
	 */
	private void loadShoppingData(){
    	Log.d("com.pritara.P714Calendar","loadShoppingData......");
    	Resources res=getResources();
    	String[] buyItems = res.getStringArray(R.array.buy_items);
    	int[] buycoinItems = res.getIntArray(R.array.buy_coin_items);
    	Log.d("com.pritara.P714Calendar","buyItems COUNT......"+buyItems.length);
    	Log.d("com.pritara.P714Calendar","buycoinItems COUNT......"+buycoinItems.length);
    	// Reloads the purchase flags and counts that every branch below reads.
    	BuySettings.loadDB(context);
    	
    	// Fresh lists are built on each call, so a reload never appends to the previous rows.
    	_indexArrayList = new ArrayList<Integer>();
		_isBuyArrayList = new ArrayList<Integer>();
		_textArrayList = new ArrayList<String>();
		_coinArrayList = new ArrayList<Integer>();
		
				String locale = SystemSettings.getLocale();
		Log.d("com.pritara.P714Calendar", "locale=" + locale);
		
    	// Each recognized item type adds one bought flag: 1 for bought, 0 for not bought and -1
    	// for hidden. The shared tail then adds the index, text and price.
    	for(int i=0;i<buyItems.length;i++){
    		Log.d("com.pritara.P714Calendar","i="+i);
    		// Diary backgrounds count as bought only when all of them are open, so a partly
    		// unlocked set stays for sale.
    		if(BuySettings.buyItems[i] == BuySettings.DIARYBG_ITEM){
    			if(BuySettings.openDiaryCount == BuySettings.openDiaryBg.length){
    				_isBuyArrayList.add(1);
    			}else{
    				_isBuyArrayList.add(0);
    			}
        		
        	}else if(BuySettings.buyItems[i] == BuySettings.STICKER_ITEM){
        		
        		// Sticker books below freeStickerPage get no row. Book j is listed at row
        		// j-freeStickerPage+i, taking its name and price from that same resource index.
        		stickerStartIndex = i;
        		for(int j=freeStickerPage;j<BuySettings.openStickerBooks.length;j++){
        			if(BuySettings.openStickerBooks[j]){
        				_isBuyArrayList.add(1);
        			}else{
        				_isBuyArrayList.add(0);
        			}
        			_indexArrayList.add(j-freeStickerPage+i);
        			_textArrayList.add(buyItems[j-freeStickerPage+i]);
        			_coinArrayList.add(buycoinItems[j-freeStickerPage+i]);
        			Log.d("xxxxxxxxxx","add...."+j);
        			Log.d("xxxxxxxxxx","BuySettings.stickerItems[index]...."+BuySettings.stickerItems[j]);
        			if(buyItemStr.equals(BuySettings.stickerItems[j])){
        				selectedIndex = j-freeStickerPage+i;
        			}
        		}
        		
        		// This skips past the rows just added. With 5 books, a freeStickerPage of 2 and i
        		// at 3, rows 3 to 5 are added, i becomes 5 and the loop step moves it to 6. The
        		// continue also skips the shared tail below.
        		i=i+BuySettings.openStickerBooks.length-freeStickerPage-1;
        		continue;
        		
        	}else if(BuySettings.buyItems[i] == BuySettings.DIARYADD_ITEM){
        		if(BuySettings.openDiaryAdd){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.CALENDARBG_ITEM){
        		if(BuySettings.openCalendarBg){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.DISPLAYDATE_ITEM){
        		Log.d("xxxxxxxxx","not display i="+i);
        		
        		// The display date item is offered only when the locale contains zh or ja; other
        		// locales mark it -1 so it can be removed after the loop.
        		if (locale.contains("zh")||locale.contains("ja")) {
        		    //中文、日文
        			 if(BuySettings.openDisplayDate){
        	    			_isBuyArrayList.add(1);
        	    		}else{
        	    			_isBuyArrayList.add(0);
        	    		}
        		}else{
        			_isBuyArrayList.add(-1);
        		}
        		
        	}else if(BuySettings.buyItems[i] == BuySettings.EVENTCATEGORY_ITEM){
        		if(BuySettings.openEventCategory){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.DIARYCATEGORY_ITEM){
        		if(BuySettings.openDiaryCategory){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.PASSWORD_ITEM){
        		if(BuySettings.openPassword){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.DIYSTICKER_ITEM){
        		if(BuySettings.openDiySticker){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.DATABACKUP_ITEM){
        		if(BuySettings.openDataBackUp){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}else if(BuySettings.buyItems[i] == BuySettings.REMOVEADS_ITEM){
        		if(BuySettings.removeAds){
        			_isBuyArrayList.add(1);
        		}else{
        			_isBuyArrayList.add(0);
        		}
        	}
    		
    		
    		// For every item except stickers, the row index equals the resource index.
    		_indexArrayList.add(i);
    		
    		if(BuySettings.buyItems[i]==BuySettings.DIARYBG_ITEM){
    			// Diary backgrounds show their progress, so 3 open out of 10 reads as the name
    			// followed by (3/10).
    			_textArrayList.add(buyItems[i]+"("+BuySettings.openDiaryCount+"/"+BuySettings.openDiaryBg.length+")");
    		}else{
    			_textArrayList.add(buyItems[i]);
    		}
    		
    		_coinArrayList.add(buycoinItems[i]);
    		
    		if(buyItemStr!=null&&buyItemStr.equals(BuySettings.buyItems[i])){
    			Log.d("xxxxxxxxx","user想購買"+"項目..."+buyItemStr);
    			selectedIndex = i;
    		}
    	}//end for
    	
    	// The hidden item is assumed to sit at row notDisplayIndex. Removing it from all four
    	// lists keeps them parallel and moves every later row up by one.
    	if(_isBuyArrayList.get(notDisplayIndex) == -1){// hide the display-date item outside Chinese and Japanese locales
    		Log.d("xxxxxxxxx","_textArrayList"+_textArrayList.get(notDisplayIndex));
    		_indexArrayList.remove(notDisplayIndex);
    		_textArrayList.remove(notDisplayIndex);
    		_coinArrayList.remove(notDisplayIndex);
    		_isBuyArrayList.remove(notDisplayIndex);
    	}
    	
    	shopListAdapter.init(_indexArrayList,_isBuyArrayList,_textArrayList,_coinArrayList);
    	
    	// Outside zh and ja locales, a preselected row after the removed one moves up by one. For
    	// example, row 12 becomes 11.
    	if (locale.contains("zh") || locale.contains("ja")) {
    		shopListAdapter.setSelectedIndex(selectedIndex);
		} else {
			if (selectedIndex > notDisplayIndex) {
				shopListAdapter.setSelectedIndex(selectedIndex-1);
			} else {
				shopListAdapter.setSelectedIndex(selectedIndex);
			}	
		}
    	
    	shoppingListView.setAdapter(shopListAdapter);
    	
    	// When no item name matched, the list keeps its default scroll position.
    	if(selectedIndex!=-1){
    		if (locale.contains("zh") || locale.contains("ja")) {
        	shoppingListView.setSelection(selectedIndex);
    		} else {
    			if (selectedIndex > notDisplayIndex) {
    				shoppingListView.setSelection(selectedIndex-1);
    			} else {
    				shoppingListView.setSelection(selectedIndex);
    			}
    		}
    	}
    	
    	shoppingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		
    		
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The highlight is swapped by hand: the previous row gets its normal bar back, and
                // the larger drawables are used when getW() is 1080.
                if(tmpSelectedView!=null){
                	if(SystemSettings.getW() == 1080){
                		tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar_big);
	        		}else{
                	tmpSelectedView.setBackgroundResource(R.drawable.shop_textbar);
	        		}
                }
                
                if(SystemSettings.getW() == 1080){
                	view.setBackgroundResource(R.drawable.shop_textbar_1_big);
        		}else{
                view.setBackgroundResource(R.drawable.shop_textbar_1);
        		}
            	
                tmpSelectedView = view;
                selectedIndex = position;
                shopListAdapter.setSelectedIndex(selectedIndex);
            }
        });
	}
		
	/**
	 * Opens the diary background picker with the purchase message. Its result comes back as
	 * CALLUNLOCK_BG carrying the chosen bgIndex.
	 */
	private void goToUnlockBg(){
		Intent intent_bg = new Intent();
        intent_bg.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.diary.DiaryBackgroundImageSwitcher");
        intent_bg.putExtra("fromshop", 1);
        intent_bg.putExtra("buyMsg", buyMsg);
		startActivityForResult(intent_bg,CALLUNLOCK_BG);
	}
	
	public final int CALL_MORECOINS = 1;
	
	/**
	 * The row that holds the display date item before it is hidden. Both loadShoppingData and
	 * MyHandler shift positions around it.
	 */
	int notDisplayIndex = 9;
	/**
	 * The number of leading sticker books that are never listed for sale.
	 */
	int freeStickerPage = 2;
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("com.pritara.P714Calendar"," requestCode"+requestCode+"...resultCode"+resultCode);

		switch(requestCode){
		case CALL_MORECOINS:
				// After the more-coins screen returns, this screen closes whenever
				// CalendarSettings.getCalendar is true. It refreshes the balance on both OK and
				// cancel, because coins may have changed either way.
				if(CalendarSettings.getCalendar(this)){
        			finish();
        		}
        		
        		if(resultCode == Activity.RESULT_OK||resultCode == Activity.RESULT_CANCELED){
        			updateMyCoinText();
        		}
			break;
		case CALLUNLOCK_BG:
			if(resultCode == Activity.RESULT_OK){
				// The picker's bgIndex counts from 1, and it defaults to 1 when absent; buyResult
				// opens bgIndex-1.
				buyBgIndex = data.getIntExtra("bgIndex", 1);
				Log.d("com.pritara.P714Calendar","buyBgIndex="+buyBgIndex);
    			spendBuyCoins();
        	}
			break;
		default:
			break;
		}
		
		
	}
	
	/**
	 * Locally the price is passed as a negative change to BuySettings, and buyResult runs at once.
	 * With Tapjoy, the outcome arrives later in getSpendPointsResponse or
	 * getSpendPointsResponseFailed.
	 */
	public void spendBuyCoins(){
		if(useTapjoy){
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(buyCoins, ShoppingActivity.this);
		}else{
			BuySettings.setMyCoins(context,-buyCoins);
			updateMyCoinText();
			buyResult(true);
			
		}
    	
	}
	/**
	 * Marks the item at buyIndex as open, then reloads the list so the new bought flags show. It
	 * does nothing when result is false.
	 */
	public void buyResult(boolean result){
		if(result){
			
    		if(BuySettings.buyItems[buyIndex] == BuySettings.DIARYBG_ITEM){
    			BuySettings.setDiaryItemOpen(context,buyBgIndex-1);
    		}else if(BuySettings.buyItems[buyIndex] == BuySettings.STICKER_ITEM){
    			// This turns the row back into a book number. With stickerStartIndex 3,
    			// freeStickerPage 2 and buyIndex 4, book 3 is opened.
    			BuySettings.setStickerItemOpen(context,buyIndex-stickerStartIndex+freeStickerPage);
    		}else {
    			BuySettings.setItemOpen(context,BuySettings.buyItems[buyIndex]);
    		}
    		Log.d("xxxxxxxxxxxx","reload shopping data...");
    		loadShoppingData();
    	}
	}
	
	public final int CALLUNLOCK_BG = 3;
	
	/**
	 * Handles what 0, whose arg1 is the position of the row to buy. Other what values only reach
	 * the super call.
	 */
	class MyHandler extends Handler{
		@Override
		  public void handleMessage(Message msg) {
		    switch (msg.what) {
		    	case 0:
		    		int index = msg.arg1;
		    		buyIndex = index;
		    		
		    		String locale = SystemSettings.getLocale();
					// The position is mapped back to a BuySettings index. Outside zh and ja,
					// positions at or after notDisplayIndex step over the hidden item, so row 10
					// becomes item 11. The lists are still read with the unshifted position.
					if (!locale.contains("zh")) {
						if (buyIndex >= notDisplayIndex && !locale.contains("ja")) {
							// the hidden display-date item shifts later rows back by one
							buyIndex = buyIndex + 1;
						}
					}
		    		
		    		selectedIndex = index;
		    		
		    		int checkCoin=0;
		    		
		    		if(useTapjoy){
		    			checkCoin = point_total;
					}else{
						checkCoin = BuySettings.getMyCoins(context);
					}
		    		
		    		// A purchase needs a positive balance at least equal to the row price. A
		    		// balance of 0 is refused even for a row priced 0.
		    		if(checkCoin > 0 && checkCoin>=_coinArrayList.get(index)){
	    				
	    				// The message is the row text, a colon, the price and the buy_coin string.
	    				buyMsg = _textArrayList.get(index) +":"+_coinArrayList.get(index)+getString(R.string.buy_coin);
	    				buyCoins = _coinArrayList.get(index);
	    				// Diary backgrounds first go through the picker so the user chooses which
	    				// one to open. All other items go straight to the confirm dialog.
	    				if(BuySettings.buyItems[buyIndex] == BuySettings.DIARYBG_ITEM){
		    				goToUnlockBg();
		        		}else if(BuySettings.buyItems[buyIndex] == BuySettings.STICKER_ITEM){
		        			showBuyDialog();
		        		}else{
		        			showBuyDialog();
		        		}
		    		}else{
		    			showNotEnoughDialog();
		    		}
		    		
		    	default:
		    }
		    super.handleMessage(msg);
		  }
	}
	/**
	 * Coins are spent only when the positive button is pressed; cancel leaves everything
	 * unchanged.
	 */
	private void showBuyDialog(){
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle(R.string.buy_check);
		buyAlertDialog.setMessage(buyMsg);
		buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				spendBuyCoins();
			}
		});

		buyAlertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface parentdialog,int which) {
				}
		});
		buyAlertDialog.create();
		buyAlertDialog.show();
	}
	 
	/**
	 * The dialog is shown when the balance check fails, and it has only an OK button that closes
	 * it.
	 */
	private void showNotEnoughDialog(){
		AlertDialog.Builder buyAlertDialog = new AlertDialog.Builder(this);
		buyAlertDialog.setTitle("");
		buyAlertDialog.setMessage(R.string.buy_nocoin);
		buyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});

		buyAlertDialog.create();
		buyAlertDialog.show();
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by view id, so a view whose id matches none of the three is ignored.
		if(view.getId()==offerWallButton.getId()){
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}else if(view.getId()==moreCoinsButton.getId()){
			goToMoreCoinsActivity();
		}else if(view.getId()==backButton.getId()){
			backToLastActivity();
		}
	}
	
	private void goToSponsorPayActivity(){
		
		
	}
	
	private void goToMoreCoinsActivity(){
		Intent intent = new Intent(); 
        intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.MoreCoinsActivity");
        startActivityForResult(intent,CALL_MORECOINS);
	}

	
	/**
	 * Connects with Tapjoy logging enabled and no connect flags, then registers this activity for
	 * earned-point events, which arrive in earnedTapPoints.
	 */
	private void initTapjoy(){
		TapjoyLog.enableLogging(true);
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				"YOUR_TAPJOY_APP_ID", 
				"YOUR_TAPJOY_SECRET_KEY", 
				connectFlags);
		
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
	}
	
	// updates the ui based on the current state
	private void updateResultsInUi() {
		// The null check skips the update when the views have not been set up.
		if (pointsTextView != null) {
			switch (currentState) {
			case spendCoins:
				Log.d("zzzzzzzzzzzzz","spen coins....");
				// The spend outcome was stored in isBuyOK by a callback. It is reset after use so
				// a later post cannot reapply it.
				buyResult(isBuyOK);
				isBuyOK=false;
				if(useTapjoy){
					pointsTextView.setText(String.valueOf(point_total));
				}
				break;
			case earnCoins:
				
			
				// Any exception from showing the dialog, such as when this screen is no longer
				// shown, is logged and ignored.
				try{
					showEarnDialog();
					if(!useTapjoy){
						updateMyCoinText();
					}
				}catch(Exception e){
					Log.d("com.pritara.P714Calendar","不在此頁面了...");
				}
				
				break;
			case getCoins:
				if(useTapjoy){
					pointsTextView.setText(String.valueOf(point_total));
				}
				break;
			case awardCoins:
				if(useTapjoy){
					pointsTextView.setText(String.valueOf(point_total));
				}
				
				break;
			default:
				return;
			}
		}
	}
	
	private void showEarnDialog(){
		AlertDialog.Builder earnAlertDialog = new AlertDialog.Builder(this);
		earnAlertDialog.setTitle(displayText);

		earnAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		
		});
		 
		earnAlertDialog.create();
		earnAlertDialog.show();
	}
	
	/**
	 * Stores the new Tapjoy total, then posts getCoins so the text shows it when useTapjoy is
	 * true.
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		currency_name = currencyName;
		point_total = pointTotal;
		
		
		currentState = getCoins;
		mHandler.post(mUpdateResults);
	}
	
	@Override
	public void getUpdatePointsFailed(String error) {
		Log.i("EASY_APP", "getTapPoints error: " + error);
		// Only displayText changes here; the getCoins case does not show it, so the balance text
		// keeps its last value.
		displayText = "Unable to retrieve tap points from server.";
		
		currentState = getCoins;
		mHandler.post(mUpdateResults);
	}
	
	/**
	 * The shared runnable posted by every callback; it reads whatever currentState holds when it
	 * runs.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};
	
	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) {
		Log.i("EASY_APP", "Displaying Full Screen Ad..");
		
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
	}
	
	@Override
	public void getFeaturedAppResponseFailed(String error) {
		Log.i("EASY_APP", "No Full Screen Ad to display: " + error);
		displayText = "No Full Screen Ad to display.";
	}
	
	/**
	 * A successful spend stores the new total and sets isBuyOK, so the posted update unlocks the
	 * item through buyResult.
	 */
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
		Log.i("EASY_APP", "currencyName: " + currencyName);
		Log.i("EASY_APP", "pointTotal: " + pointTotal);
		Log.d("xxxxxxxxxxxxxxx","spend...."+pointTotal);
		point_total = pointTotal;
		isBuyOK=true;
		currentState = spendCoins;
		mHandler.post(mUpdateResults);
	}
	
	@Override
	public void getSpendPointsResponseFailed(String error) {
		Log.i("EASY_APP", "spendTapPoints error: " + error);
		// A failed spend still posts spendCoins, but with isBuyOK false, so buyResult leaves the
		// item locked.
		isBuyOK = false;
		currentState = spendCoins;
		mHandler.post(mUpdateResults);
	}
	@Override
	public void getDisplayAdResponse(View adView) 
	{
	}
	@Override
	public void getDisplayAdResponseFailed(String error) 
	{
		Log.i("EASY_APP", "getDisplayAd error: " + error);
		
		displayText = "Banner Ads: " + error;
		
		
	}
	@Override
	public void getAwardPointsResponse(String currencyName, int pointTotal)
	{
		Log.d("xxxxxxxxxxxxx","getAwardPointsResponse...."+pointTotal);
		// This state does not post; the follow-up balance request reports through getUpdatePoints,
		// which sets getCoins and posts.
		currentState = awardCoins;
			
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		
	}
	@Override
	public void getAwardPointsResponseFailed(String error)
	{
		displayText = "Award Points: " + error;
	}
	@Override
	public void earnedTapPoints(int amount) {
		
		
		String getCoinStr = getString(R.string.buy_getcoin);
		// The amount replaces the xxxx marker in the message, so 200 earned puts 200 where xxxx
		// was.
		getCoinStr= getCoinStr.replace("xxxx",String.valueOf(amount));
		displayText = getCoinStr;
		
		currentState = earnCoins;
		// Without Tapjoy, the earned amount is added to the local coins before the posted update
		// shows the dialog and the new balance.
		if(!useTapjoy){
			BuySettings.setMyCoins(context,amount);
		}
		mHandler.post(mUpdateResults);
	}
	@Override
	public void videoComplete() {
		Log.i("EASY_APP", "VIDEO COMPLETE");
	}
	@Override
	public void videoReady() {
		Log.i("EASY_APP", "VIDEO READY");
		displayText = "VIDEO READY!";
	}
	@Override
	public void videoError(int statusCode) {
		Log.i("EASY_APP", "VIDEO ERROR: " + statusCode);
		
		// Codes other than 1, 2 and 3 keep the previous displayText; the posted update shows
		// nothing unless currentState is earnCoins.
		switch (statusCode) {
		case 1:
			displayText = "VIDEO ERROR: No SD card or external media storage mounted on device";
			break;
		case 2:
			displayText = "VIDEO ERROR: Network error on init videos";
			break;
		case 3:
			displayText = "VIDEO ERROR: Error playing video";
			break;
		}
		
		mHandler.post(mUpdateResults);
	}
	
	public void backToLastActivity(){
		// The caller receives RESULT_OK both from the back icon and from the hardware back key.
		this.setResult(Activity.RESULT_OK);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	backToLastActivity(); 
	    }
	    // The back key still reaches the superclass after this screen has finished.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
	    // The shutdown event is sent before the superclass teardown.
	    TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		super.onDestroy();
	}
	
	
	@Override 
	protected void onResume() 
	{ 
		Log.d("rrrrrrrrrrrrrrrrrr","onResume");
		super.onResume(); 
		// Every time the screen returns, the Tapjoy balance is requested again; the text changes
		// only when useTapjoy is true.
		if(TapjoyConnect.getTapjoyConnectInstance() != null)
		{
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
		}
		
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		Log.d("rrrrrrrrrrrrrrrrrr","onPause");
		// Banner auto-refresh is turned off while the screen is paused.
		TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
	}
	
}
