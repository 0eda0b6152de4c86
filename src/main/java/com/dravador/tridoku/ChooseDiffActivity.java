/*
 * Shows the difficulty picker for unlimited mode, with every view built in code and sized against
 * a 320x480 reference layout. The full-version flag lives in shared preferences: onCreate,
 * onResume and updateViews reread it, and markPurchased writes it. When the flag is unset,
 * onCreate connects a billing client, queries the one in-app product and then waits for
 * onPurchasesUpdated. Views are found again by integer tags. selectedDiff is set by chooseDiff and
 * read later by startGame and clearSavedGameAndStart when a dialog button is pressed.
 */
package com.dravador.tridoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooseDiffActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	/**
	 * Each tag base plus a row index gives a unique view tag. For example, the difficulty 2 button
	 * gets tag 102 and its time label gets 202.
	 */
	final int diffTagBase = 100;
	final int timeTagBase = 200;
	final int lockTagBase = 300;
	final int upgradeTag = 400;
	final int descriptionTag = 401;

    private BillingClient billingClient;
    /**
     * This is only a cached copy of the preference flag, and several methods overwrite it from
     * preferences.
     */
    boolean purchased;
    private AdView adView;
    private Button upgradeButton;
    private TextView descriptionView;
    /**
     * This stays null until the product query returns a result, and purchase() does nothing while
     * it is null.
     */
    private SkuDetails skuDetails;
    /**
     * This holds the value chooseDiff last set, so a dialog callback starts or clears the game for
     * that difficulty.
     */
    int selectedDiff = 0;

    /**
     * The listener only logs. The response code is not inspected, and local unlocking happens in
     * markPurchased regardless.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> {
	    Log.d("DEBUG", "Purchase acknowledged");
    };

	private void onBuyNow(DialogInterface dialog, int which) {
		purchase();
	}

	private void onStartNewGame(DialogInterface dialog, int which) {
		clearSavedGameAndStart();
	}

	private void onResumeGame(DialogInterface dialog, int which) {
		startGame();
	}

	/**
	 * Takes only the first product in the list. A non-zero code, a null list or an empty list
	 * leaves skuDetails and the button label unchanged.
	 */
	private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
		int responseCode = billingResult.getResponseCode();
		if (responseCode != 0) {
			Log.d("DEBUG", "error when getting sku details, " +
							billingResult.getDebugMessage());
			return;
		}
		if (skuDetailsList == null) {
			return;
		}
		if (skuDetailsList.size() < 1) {
			return;
		}
		this.skuDetails = (SkuDetails)skuDetailsList.get(0);

		if (this.skuDetails != null) {
			String realPrice = this.skuDetails.getPrice();
			// The button is found again by its tag in the layout rather than through the
			// upgradeButton field.
			RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mainLayout);
			Button upgradeButton = (Button)mainView.findViewWithTag(this.upgradeTag);
			upgradeButton.setText(this.getString(R.string.upgrade_to_full_version) + " - " + realPrice);
		}
	}

	private void onBackClicked(View view) {
		finishSilently();
	}

	private void onDiffClicked(View view) {
		chooseDiff(view);
	}

	void showAlert(String message) {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.setPositiveButton("OK", null);

		Log.d("DEBUG", "Showing alert dialog: " + message);
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Finishes without the system-default transition animation
	public void finishSilently() {
		super.finish();

		overridePendingTransition(0, 0);
	}

	/**
	 * When skuDetails has not arrived yet, the click is silently ignored. Any exception from
	 * launching the billing flow is shown as a toast.
	 */
	public void purchase() {
		if (purchased) {
			Toast.makeText(this, "You have purchased already!!", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (this.skuDetails != null) {
					BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(this.skuDetails)
									.build();
					this.billingClient.launchBillingFlow(this, flowParams);
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * An empty message is only logged, so no dialog appears with a bare "Error: " text.
	 */
	void showError(String message) {
		Log.e("DEBUG", "**** Error: " + message);
		if (message.equals("")) {
			return;
		}
		showAlert("Error: " + message);
	}

	/**
	 * The query result is handled asynchronously in onSkuDetailsResponse, which may run after the
	 * user has already tapped the upgrade button.
	 */
	public void querySkuDetails() {
		List<String> skuList = new ArrayList<> ();
		skuList.add("tridoku_full");
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType("inapp");
		this.billingClient.querySkuDetailsAsync(params.build(),
					(billingResult, skuDetailsList) -> {
						onSkuDetailsResponse(billingResult, skuDetailsList);
					}
		);
	}

    /**
     * Only purchases in state 1 that contain the full-version product unlock the game. Each one is
     * acknowledged if needed, and markPurchased runs once per match.
     */
    public void handlePurchases(List<Purchase> purchases) {
		if (purchases == null) {
			return;
		}
        for (Purchase purchase : purchases) {
			// purchase state 1: purchased
			if (purchase.getPurchaseState() == 1) {
                if (purchase.getSkus().contains("tridoku_full")) {
                    Log.d("DEBUG", "ChooseDiff handle purchase " + purchase.getSkus().toString());
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this.acknowledgeListener);
					}
					// Unlocking does not wait for the acknowledgement callback.
					markPurchased();
				}
			}
		}
    }

	/**
	 * Stores 1 under the flag key. refreshState then rereads that value through updateViews to
	 * hide the locks, the upgrade views and the ad.
	 */
	public void markPurchased() {
		SharedPreferences sharedPref = this.getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("KEY_HAS_PURCHASED_FULL", 1);
		editor.apply();

		this.purchased = true;

		refreshState();
	}

	public void chooseDiff(View v) {
		// The difficulty is recovered from the button tag. For example, tag 103 minus 100 gives 3.
		// Any difficulty above 0 is gated behind the full version.
		selectedDiff = (int) v.getTag() - diffTagBase;

		// When the gate is hit, the method returns after showing the dialog, and the only way
		// forward is the buy path.
		if (selectedDiff > 0 && !this.purchased) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.require_full_version));
			alertDialog.setMessage(getString(R.string.full_alert_details));

			alertDialog.setButton(
				AlertDialog.BUTTON_POSITIVE,
				getString(R.string.buy_now),
				(dialog, which) -> {
					onBuyNow(dialog, which);
				});

			alertDialog.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.no),
				(dialog, which) -> {
				});

			alertDialog.show();
			return;
		}

		SharedPreferences sharedPref = this.getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// Saved games are keyed per difficulty by prefixing its number. For difficulty 2 the key
		// is "2_KEY_LAST_PLAYED_GAME_SUFFIX", and an empty value means no saved game.
		String lastSavedGame = sharedPref.getString(selectedDiff + "_KEY_LAST_PLAYED_GAME_SUFFIX", "");
		if (lastSavedGame.length() != 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(getString(R.string.resume_last_game_qn));
			alertDialog.setMessage("");

			// The positive button discards the saved game while the negative button resumes it, so
			// their roles are the reverse of a typical yes/no layout.
			alertDialog.setButton(
				AlertDialog.BUTTON_POSITIVE,
				getString(R.string.start_new_game),
				(dialog, which) -> {
					onStartNewGame(dialog, which);
				});

			alertDialog.setButton(
				AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.resume),
				(dialog, which) -> {
					onResumeGame(dialog, which);
				});

			alertDialog.show();
		} else {
			startGame();
	    }
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// A code of 0 with a null purchase list falls through to the generic error branch.
		int responseCode = billingResult.getResponseCode();
        // response code 0: OK
        if (responseCode == 0 &&
                purchases != null) {
			handlePurchases(purchases);
        } else if (responseCode == 1) {
            // Handle an error caused by a user cancelling the purchase flow.
			Log.d("DEBUG", "user canceled, msg = " + billingResult.getDebugMessage());
        } else {
            // Handle any other error codes.
			Log.d("DEBUG", "error purchasing = " + billingResult.getDebugMessage());
			showError(billingResult.getDebugMessage());
		}
	}

	public void refreshState() {
		updateViews();

		// adView is created unconditionally in onCreate, so it is present here once the activity
		// has been created.
		if (purchased) {
			this.adView.setVisibility(View.INVISIBLE);
		}
	}

	public void updateViews() {
		SharedPreferences sharedPref = this.getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// Rereads the stored flag, so views follow what is persisted rather than the current field
		// value.
		purchased = sharedPref.getInt("KEY_HAS_PURCHASED_FULL", 0) == 1;

		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mainLayout);
		// Lock icons carry tags 300 to 303, which belong to the difficulty 1 to 4 rows because
		// onCreate subtracts 1 when tagging them.
		for (int i = 0; i < 4; i++) {
			ImageView lockView = (ImageView)mainView.findViewWithTag(lockTagBase + i);
			lockView.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);
		}

		this.upgradeButton.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);
		this.descriptionView.setVisibility(purchased ? View.INVISIBLE : View.VISIBLE);
	}

	public void startGame() {
		Intent intent = new Intent(ChooseDiffActivity.this, MainGameActivity.class);
		// MainGameActivity receives the difficulty and always runs in unlimited mode.
		intent.putExtra("diff", this.selectedDiff);
		intent.putExtra("isUnlimitedMode", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	public void clearSavedGameAndStart() {
		// clear saved games
		SharedPreferences sharedPref = this.getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Blanking these per-difficulty keys before starting means the new game finds no saved
		// board for this difficulty.
		editor.putString(selectedDiff + "_KEY_LAST_PLAYED_GAME_SUFFIX", "");
		editor.putInt(selectedDiff + "KEY_GAME_PLAYING_SUFFIX", 0);

		editor.putString(selectedDiff + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
		editor.putString(selectedDiff + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");
		editor.apply();

		startGame();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_diff);

        SharedPreferences sharedPref = this.getSharedPreferences(
                "PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// This flag decides below whether a billing client is created at all. When it is set,
		// billingClient stays null.
		this.purchased = sharedPref.getInt("KEY_HAS_PURCHASED_FULL", 0) == 1;

		Display display = getWindowManager().getDefaultDisplay();
		// All positions and sizes scale from a 320x480 reference, multiplying before dividing. For
		// example, on a 1080-wide screen the difficulty button width is 200*1080/320 = 675 pixels.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mainLayout);

		Typeface arialRounded = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

		TextView unlimitedLabel = new TextView(this);
		unlimitedLabel.setText(R.string.unlimited);
		RelativeLayout.LayoutParams titleLayoutParams =
				new RelativeLayout.LayoutParams(screenWidth, 33 * screenHeight / 480);
		titleLayoutParams.leftMargin = 0;
		titleLayoutParams.topMargin = 18 * screenHeight / 480;
		unlimitedLabel.setLayoutParams(titleLayoutParams);
		unlimitedLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		unlimitedLabel.setTypeface(arialRounded);
		unlimitedLabel.setTextColor(Color.rgb(232, 244, 190));
		// Text size is proportional to the view height. A 33-unit-tall label gets 22 units of
		// text, so a 66-pixel height yields 44-pixel text.
		unlimitedLabel.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(float) (titleLayoutParams.height / 33.0 * 22.0));
		mainView.addView(unlimitedLabel);


		// back button
		Button backButton = new Button(this);
		RelativeLayout.LayoutParams backButtonLayout =
				new RelativeLayout.LayoutParams(46 * screenWidth / 320, 29 * screenHeight / 480);
		backButtonLayout.leftMargin = 20 * screenWidth / 320;
		backButtonLayout.topMargin = 20 * screenHeight / 480;
		backButton.setLayoutParams(backButtonLayout);

		backButton.setBackgroundDrawable(new PressTintDrawable(
				new Drawable[]{getResources().getDrawable(R.drawable.btn_back)}));

		backButton.setOnClickListener((view) -> {
			onBackClicked(view);
		});

		mainView.addView(backButton);

		// Rows are spaced 65 reference units apart. For example, row 2 places its button at a top
		// of 55+130 = 185 units and its time label at 92+130 = 222 units.
		for (int i = 0; i < 5; i++) {
			Button diffButton = new Button(this);
			RelativeLayout.LayoutParams diffLayoutParams =
					new RelativeLayout.LayoutParams(200 * screenWidth / 320, 35 * screenHeight / 480);
			diffLayoutParams.leftMargin = 60 * screenWidth / 320;
			diffLayoutParams.topMargin = (55 + 65 * i) * screenHeight / 480;
			diffButton.setLayoutParams(diffLayoutParams);
			diffButton.setTag(i + this.diffTagBase);
			diffButton.setText(getString(Difficulty.getNameResource(i)));
			diffButton.setTypeface(null, Typeface.BOLD);
			diffButton.setTextColor(Color.WHITE);
			diffButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (diffLayoutParams.height / 35.0 * 16.0));

			diffButton.setBackgroundDrawable(new PressTintDrawable(
					new Drawable[]{getResources().getDrawable(R.drawable.btn_banner4_ipad)}));

			diffButton.setOnClickListener((view) -> {
				// Choose the difficulty of the clicked button
				onDiffClicked(view);
			});

			mainView.addView(diffButton);

			TextView timeLabel = new TextView(this);
			timeLabel.setTag(i + this.timeTagBase);
			timeLabel.setText("");
			RelativeLayout.LayoutParams timeLabelLayoutParams =
					new RelativeLayout.LayoutParams(100 * screenWidth / 320, 20 * screenHeight / 480);
			timeLabelLayoutParams.leftMargin = diffLayoutParams.leftMargin;
			timeLabelLayoutParams.topMargin = (92 + 65 * i) * screenHeight / 480;
			timeLabel.setLayoutParams(timeLabelLayoutParams);
			timeLabel.setGravity(Gravity.START);
			timeLabel.setTypeface(arialRounded);
			timeLabel.setTextColor(Color.rgb(232, 244, 190));
			timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (timeLabelLayoutParams.height / 20.0 * 11.0));
			mainView.addView(timeLabel);

			// Only difficulties 1 to 4 get a lock. Its tag is shifted down by 1 so the tags run
			// 300 to 303 for updateViews' loop of four.
			if (i > 0) {
				ImageView lockIcon = new ImageView(this);
				RelativeLayout.LayoutParams lockIconLayoutParams =
						new RelativeLayout.LayoutParams(25 * screenWidth / 320, 25 * screenHeight / 480);
				lockIconLayoutParams.leftMargin = 240 * screenWidth / 320;
				lockIconLayoutParams.topMargin = (45 + 65 * i) * screenHeight / 480;
				lockIcon.setLayoutParams(lockIconLayoutParams);
				lockIcon.setTag(i + this.lockTagBase - 1);
				lockIcon.setImageResource(R.drawable.btn_lock);
				lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mainView.addView(lockIcon);

				// The lock must draw above its button. Newer platforms do this with a higher
				// elevation, and older ones by bringing both to the front in button-then-lock
				// order.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					diffButton.setElevation(9.0f);
					lockIcon.setElevation(10.0f);
				} else {
					diffButton.bringToFront();
					lockIcon.bringToFront();
				}
			}
		}

		// The tag lets onSkuDetailsResponse find this button again to append the price.
		this.upgradeButton = new Button(this);
		RelativeLayout.LayoutParams upgradeButtonLayoutParams =
				new RelativeLayout.LayoutParams(280 * screenWidth / 320, 30 * screenHeight / 480);
		upgradeButtonLayoutParams.leftMargin = 20 * screenWidth / 320;
		upgradeButtonLayoutParams.topMargin = 381 * screenHeight / 480;
		this.upgradeButton.setLayoutParams(upgradeButtonLayoutParams);
		this.upgradeButton.setTag(upgradeTag);
		this.upgradeButton.setPadding(0, 0, 0, 0);
		this.upgradeButton.setText(R.string.upgrade_to_full_version);
		this.upgradeButton.setTypeface(arialRounded);
		this.upgradeButton.setTextColor(Color.BLACK);
		this.upgradeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (upgradeButtonLayoutParams.height / 30.0 * 10.0));

		this.upgradeButton.setBackgroundDrawable(new PressTintDrawable(
				new Drawable[]{getResources().getDrawable(R.drawable.banner_1)}));

		this.upgradeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				purchase();
			}
		});

		mainView.addView(this.upgradeButton);


		this.descriptionView = new TextView(this);
		this.descriptionView.setText(R.string.full_version_description);
		RelativeLayout.LayoutParams descriptionLayoutParams =
				new RelativeLayout.LayoutParams(280 * screenWidth / 320, 24 * screenHeight / 480);
		descriptionLayoutParams.leftMargin = 20 * screenWidth / 320;
		descriptionLayoutParams.topMargin = 408 * screenHeight / 480;
		this.descriptionView.setLayoutParams(descriptionLayoutParams);
		this.descriptionView.setTag(descriptionTag);
		this.descriptionView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		this.descriptionView.setTypeface(arialRounded);
		this.descriptionView.setTextColor(Color.rgb(232, 244, 190));
		this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (descriptionLayoutParams.height / 24.0 * 12.0));
		mainView.addView(this.descriptionView);

		// On older platforms bringToFront changes child order, so a relayout and redraw are
		// requested afterward.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			mainView.requestLayout();
			mainView.invalidate();
		}

		if (!this.purchased) {
			Log.d("DEBUG", "ChooseDiff not purchased");
			this.billingClient = BillingClient.newBuilder(this)
					.enablePendingPurchases()
                    .setListener(this)
                    .build();
			// The product query runs even when setup reports a failure, and the error dialog is
			// shown first.
			this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    // response code 0: OK
                    if (result.getResponseCode() == 0) {
                        Log.d("DEBUG", "billing setup result is OK");
                    } else {
                        Log.d("DEBUG", "billing setup result is NOT OK");
                        showError(result.getDebugMessage());
                    }
                    querySkuDetails();
				}

				@Override
				public void onBillingServiceDisconnected() {
				}
			});
		}

		// Ad
		this.adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		// Place adView at bottom of screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


		mainView.addView(adView, params);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.adView != null) {
			adView.destroy();
		}

		Log.d("DEBUG", "choose diff onDestroy");
		// The client exists only when onCreate found the game unpurchased.
		if (this.billingClient != null) {
			this.billingClient.endConnection();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.adView != null) {
			this.adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sharedPref = this.getSharedPreferences(
				"PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// Rereading here picks up a purchase recorded since this activity was last visible.
		this.purchased = sharedPref.getInt("KEY_HAS_PURCHASED_FULL", 0) == 1;

		if (this.adView != null) {
			this.adView.resume();
			if (this.purchased) {
				this.adView.setVisibility(View.INVISIBLE);
			}
		}

		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.mainLayout);

		for (int i = 0; i < 5; i++) {
			// Best times are stored as seconds per difficulty. For example, 125 seconds shows as
			// "Best: 02:05", and 0 hides the label.
			int bestTime = sharedPref.getInt(i + "KEY_GAME_BEST_TIME_SUFFIX", 0);
			TextView timeLabel = (TextView)mainView.findViewWithTag(i + timeTagBase);

			timeLabel.setVisibility(bestTime == 0 ? View.INVISIBLE : View.VISIBLE);
			if (bestTime > 0) {
				timeLabel.setText(String.format(Locale.ENGLISH, "Best: %02d:%02d", bestTime / 60, bestTime % 60));
			}
		}

		// updateViews runs last, so lock and upgrade visibility match the flag just reread.
		updateViews();
	}
}
