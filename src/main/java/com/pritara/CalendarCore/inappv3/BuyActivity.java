package com.pritara.CalendarCore.inappv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pritara.P714Calendar.R;

/**
 * The purchase screen, started with int "show" and an optional String "buyItem" (a BuySettings *_ITEM).
 * show 3 (full version) and 2 (coin pack) go to the store's billing; show 1 and 0 offer the locked item
 * "buyItem" in the coin shop, or the full version. The result is RESULT_OK only when something was bought;
 * after the coin shop, its own result is passed on once it closes.
 */
public class BuyActivity extends Activity {
	public final int CALL_SHOP = 1;

	IabHelper mHelper;
	String buyItemStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		int show = getIntent().getIntExtra("show", 0);
		buyItemStr = getIntent().getStringExtra("buyItem");
		if (buyItemStr == null) buyItemStr = "";
		Log.d("com.pritara.P714Calendar", "BuyActivity show=" + show + " buyItem=" + buyItemStr);
		if (savedInstanceState != null) return;
		if (show == 2 || show == 3) {
			goToBilling();
		} else {
			showOfferDialog();
		}
	}

	/** Nothing is bought here: the billing stand-in reports that the store's billing is unavailable. */
	private void goToBilling() {
		mHelper = new IabHelper(this, "YOUR_GOOGLE_PLAY_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(int response, String message) {
				Log.d("com.pritara.P714Calendar", "billing setup: " + response + " " + message);
				showUnavailableDialog();
			}
		});
	}

	private void showUnavailableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.buy_unavailable);
		builder.setPositiveButton(R.string.ok, null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	private void showOfferDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.buy_offer_title);
		builder.setMessage(R.string.buy_offer_msg);
		builder.setPositiveButton(R.string.buy_offer_shop, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				goToShop();
			}
		});
		builder.setNeutralButton(R.string.buy_offer_full, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				goToBilling();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	/** The coin shop with the locked item chosen. */
	private void goToShop() {
		Intent intent = new Intent();
		intent.setClassName("com.pritara.P714Calendar", "com.pritara.CalendarCore.inappv3.ShoppingActivity");
		intent.putExtra("buyItem", buyItemStr);
		startActivityForResult(intent, CALL_SHOP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CALL_SHOP) {
			setResult(resultCode);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mHelper != null) mHelper.dispose();
		super.onDestroy();
	}
}
