package com.facebook.android;

// Stand-in for the Facebook sharing activity (a social sharing service that is not rebuilt here).
// It shares nothing and answers "not shared" (RESULT_CANCELED), so no award follows.

import android.app.Activity;
import android.os.Bundle;

public class SharingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
