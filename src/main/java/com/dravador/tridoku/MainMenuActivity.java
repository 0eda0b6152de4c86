/*
 * Runs the main menu, whose four buttons open free play, the difficulty chooser, options and
 * statistics, and seeds default option values in the shared preference file on first launch. It
 * connects to the Play Billing library, queries owned in-app purchases once setup finishes and on
 * each later resume, and through handlePurchases stores whether the "tridoku_full" item is owned
 * as KEY_HAS_PURCHASED_FULL. This activity and ChooseLevelActivity read that flag to hide their
 * bottom banner ads, with the hasPurchased field mirroring it here. billingClient is created in
 * onCreate, queried in onResume and closed in onDestroy.
 */
package com.dravador.tridoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	/**
	 * Loaded from preferences in onResume and set true by handlePurchases; hideAdIfPurchased reads
	 * it.
	 */
	boolean hasPurchased = false;
	
	private BillingClient billingClient;
	
	private AdView adView;
	
	/**
	 * Only logs; the result code is not checked, and the stored flag does not wait for the
	 * acknowledgement.
	 */
	AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> Log.d("DEBUG", "Purchase acknowledged");
	
	public void openChooseLevel() {
		Intent intent = new Intent(this, ChooseLevelActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	
	/**
	 * Receives purchase lists both from the purchase queries and from onPurchasesUpdated; a null
	 * list returns without touching preferences.
	 */
	public void handlePurchases(List<Purchase> purchases) {
		if (purchases == null) {
			return;
		}
		
		// iterate all purchases, processing only the full package purchase
		SharedPreferences sharedPreferences = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		// The flag is reset first and set to 1 only when a matching purchase is found, so a list
		// without the full item, including an empty list, stores 0.
		sharedPreferencesEditor.putInt("KEY_HAS_PURCHASED_FULL", 0);
		for (Purchase purchase : purchases) {
			// if item is purchased
			int purchaseState = purchase.getPurchaseState();
			// Pending purchases are skipped, so the full version counts as owned only once the
			// state is PURCHASED.
			if (purchaseState == Purchase.PurchaseState.PURCHASED) {
				ArrayList<String> skus = purchase.getSkus();
				if (skus.contains("tridoku_full")) {
					Log.d("DEBUG", "purchased sku = " + purchase.getSkus().toString() +
							", acknowledged = " + purchase.isAcknowledged());
					// Play Billing expects each purchase to be acknowledged and refunds ones left
					// unacknowledged, so any purchase not yet acknowledged is acknowledged here.
					if (!purchase.isAcknowledged()) {
						// Acknowledge the purchase.
						AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
					}

					sharedPreferencesEditor.putInt("KEY_HAS_PURCHASED_FULL", 1);
					this.hasPurchased = true;
				}
			}
		}
		// apply writes to disk asynchronously, but the in-memory preferences hold the new value at
		// once, so onResume here and in ChooseLevelActivity read it immediately.
		sharedPreferencesEditor.apply();
		
		this.hideAdIfPurchased();
	}
	
	public void openOptions() {
		Intent intent = new Intent(this, OptionsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	
	public void openChooseDifficulty() {
		Intent intent = new Intent(this, ChooseDiffActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	/**
	 * Only hides the banner; nothing here makes it visible again.
	 */
	public void hideAdIfPurchased() {
		if (this.hasPurchased) {
			adView.setVisibility(View.INVISIBLE);
		}
	}
	
	public void openStatistics() {
		Intent intent = new Intent(this, StatisticsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}


	@Override
	public void onPurchasesUpdated(BillingResult billingResult,
							   @Nullable List<Purchase> purchases) {
		Log.d("DEBUG", "onPurchasesUpdated...");
		// Cancelled or failed purchase flows and null lists are ignored; only OK results reach
		// handlePurchases.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {
			handlePurchases(purchases);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		    @Override
		    public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});
		
		SharedPreferences sharedPreferences = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// set preferences for first launch
			
		if (sharedPreferences.getInt("FIRST_LAUNCH_KEY", 0) == 0) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putInt("FIRST_LAUNCH_KEY", 1);
			for (int i = 0; i < OptionsActivity.checkboxCount; ++i) {
				sharedPreferencesEditor.putInt("OPTION_KEY_PREFIX" + Integer.toString(i),
						( (i == 0) ? 0 : 1 ) );
			}
			sharedPreferencesEditor.putInt("KEY_OPTION_HIGHLIGHT_IMAGE", 1);
			sharedPreferencesEditor.apply();
		}
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		System.out.println("screen width: " + screenWidth + ", screen height: " + screenHeight);
		
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		// set fonts
		Typeface mainTitleTypeFace = Typeface.createFromAsset(getAssets(), "fonts/debussy.ttf");		
		
		// application name (main title)
		TextView titleTextView = new TextView(this);
		titleTextView.setText(R.string.app_name);
		// Title and version text sizes use 42 as reference height: the title box is 45/480 of the
		// screen height and its text 23/42 of that, e.g. a 45 px box with about 24.6 px text on a
		// 480 px-high screen.
		LayoutParams lp = new LayoutParams(screenWidth, 45 * screenHeight / 480);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		titleTextView.setLayoutParams(lp);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTypeface(mainTitleTypeFace);
		titleTextView.setTextColor(Color.rgb(232, 244, 190));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 42.0 * 23.0));
		titleTextView.setShadowLayer(0.01F, 2.0F, 2.0F, Color.LTGRAY);
		mainLayout.addView(titleTextView);
		
		// version number
		TextView versionTextView = new TextView(this);
		lp = new LayoutParams(84 * screenWidth / 320, 21 * screenHeight / 480);
		lp.leftMargin = 216 * screenWidth / 320;
		lp.topMargin = 45 * screenHeight / 480;
		versionTextView.setLayoutParams(lp);
		versionTextView.setGravity(Gravity.CENTER);
		versionTextView.setTextColor(Color.rgb(232, 244, 190));
		// Stays empty if the package lookup below fails, so no version is shown in that case.
		versionTextView.setText("");
		versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 42.0 * 23.0));
		
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = pInfo.versionName;
			versionTextView.setText("ver " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mainLayout.addView(versionTextView);
		
		// menu items
		for (int i = 0; i < 4; ++i) {
			Button button = new Button(this);
			lp = new LayoutParams(260 * screenWidth / 320, 40 * screenHeight / 480);
			lp.leftMargin = 30 * screenWidth / 320;
			// On a 480 px-high screen the buttons sit at 80, 160, 240 and 320, each 40 px tall
			// with 40 px gaps.
			lp.topMargin = 80 * (i + 1) * screenHeight / 480;
			button.setLayoutParams(lp);
			button.setText(((i == 0) ? this.getString(R.string.free_play) :
					(i == 1) ? this.getString(R.string.unlimited) :
					(i == 2) ? this.getString(R.string.options) :
						this.getString(R.string.statistics)));
			button.setTypeface(null, Typeface.BOLD);
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 42.0 * 18.0));
			button.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_banner4_ipad)}));
			// Copied into a final local so each listener keeps its own index; the switch below
			// maps 0..3 in the same order as the labels.
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (index) {
					case 0:
						openChooseLevel();
						break;
					case 1:
						openChooseDifficulty();
						break;
					case 2:
						openOptions();
						break;
					case 3:
						openStatistics();
						break;
					}
				}
			});
			mainLayout.addView(button);
		}

		// billing
		billingClient = BillingClient.newBuilder(this)
				.enablePendingPurchases()
				.setListener(this)
				.build();
		// The client, built above with this activity as purchase listener, connects
		// asynchronously; once setup finishes, owned in-app purchases are queried whatever the
		// setup result, which is only logged.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d("DEBUG", "billing setup result is OK");
				} else {
					Log.d("DEBUG", "billing setup result is NOT OK");
				}
				billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						Log.d("DEBUG", "PurchasesResponseListener...");
						handlePurchases(purchases);
					}
				});
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});
		
		// ads
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);
		
		//banner
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom banner as in ChooseLevelActivity; onResume and hideAdIfPurchased hide it once the
		// full item is owned.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(adView, params);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("DEBUG", "onAdLoaded...");
			}
		});
		
		
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		
		Log.d("DEBUG", "main menu onDestroy");
		// Closes the billing connection opened in onCreate.
		billingClient.endConnection();
    }
	
	@Override
    protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		SharedPreferences sharedPreferences = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// Reads the stored flag so the ad is hidden at once, before the asynchronous query below
		// answers.
		hasPurchased = sharedPreferences.getInt("KEY_HAS_PURCHASED_FULL", 0) == 1;

		if (adView != null) {
			adView.resume();
			if (hasPurchased) {
				adView.setVisibility(View.INVISIBLE);
			}
		}
		
		// Right after onCreate the connection may still be setting up; then this query is skipped
		// and the one in onBillingSetupFinished does the work.
		if (billingClient.isReady()) {
			billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
					Log.d("DEBUG", "PurchasesResponseListener...");
					handlePurchases(purchases);
				}
			});			
		}
	}
}
