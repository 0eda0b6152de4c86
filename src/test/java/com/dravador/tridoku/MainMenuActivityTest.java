/*
 * Checks the app's entry path and main menu: the launcher intent reaching the menu through
 * SplashActivity, the menu buttons, and the option defaults stored on first launch. It also checks
 * how billing updates set the purchase flag and the ad's visibility. purchase and result build the
 * billing objects that ChooseDiffActivityTest also uses.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

	/** The README's start command runs this: the launcher's intent, through to the main menu. */
	@Test
	public void launcherOpensTheMainMenu() {
		assertTrue(app instanceof MyApplication);
		// The launcher intent resolves to SplashActivity, which starts the menu and finishes.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		// Title and version come first, then the four button labels in screen order.
		assertEquals(Arrays.asList("Tridoku", "ver 1.0", "Free Play", "Unlimited", "Options", "Statistics"),
				Screens.texts(menu));
		// Prints the labels to the test output.
		System.out.println("Main menu: " + String.join(" | ", Screens.texts(menu)));
	}

	@Test
	public void buttonsOpenTheirScreensAndFirstLaunchStoresDefaults() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// screens and labels pair by index.
		Class<?>[] screens = { ChooseLevelActivity.class, ChooseDiffActivity.class, OptionsActivity.class, StatisticsActivity.class };
		String[] labels = { "Free Play", "Unlimited", "Options", "Statistics" };
		for (int i = 0; i < 4; ++i) {
			Screens.withText(menu, labels[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// First launch stores 0, 1 and 1 for the three option keys and 1 for
		// KEY_OPTION_HIGHLIGHT_IMAGE.
		assertEquals(0, prefs.getInt("OPTION_KEY_PREFIX0", -1));
		assertEquals(1, prefs.getInt("OPTION_KEY_PREFIX1", -1));
		assertEquals(1, prefs.getInt("OPTION_KEY_PREFIX2", -1));
		assertEquals(1, prefs.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", -1));

		// A later launch keeps the stored values instead of resetting them.
		prefs.edit().putInt("OPTION_KEY_PREFIX0", 1).putInt("KEY_OPTION_HIGHLIGHT_IMAGE", 0).commit();
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		assertEquals(1, prefs.getInt("OPTION_KEY_PREFIX0", -1));
		assertEquals(0, prefs.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", -1));
	}

	static Purchase purchase(String sku, int state) throws JSONException {
		// Builds a Purchase from its JSON fields (product id, state, token, acknowledged) and a
		// signature.
		return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
	}

	static BillingResult result(int code) {
		// The debug message reads "message <code>", which the error dialogs show.
		return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("message " + code).build();
	}

	@Test
	public void purchaseFlagFollowsTheStore() throws JSONException {
		// The flag is set before launch to show that the store's answer overrides it.
		prefs.edit().putInt("KEY_HAS_PURCHASED_FULL", 1).commit();
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity menu = controller.get();
		// The first AdView on the menu screen.
		AdView ad = Screens.views(menu, AdView.class).get(0);
		// the store is absent here: its empty purchase list clears the flag, and the ad stays
		assertEquals(0, prefs.getInt("KEY_HAS_PURCHASED_FULL", -1));
		// A pause and resume keep the ad shown while the flag is 0.
		controller.pause().resume();
		assertEquals(View.VISIBLE, ad.getVisibility());

		// Code 0 with a tridoku_full purchase in state 0 stores the flag and hides the ad.
		menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("tridoku_full", 0)));
		assertEquals(1, prefs.getInt("KEY_HAS_PURCHASED_FULL", -1));
		assertEquals(View.INVISIBLE, ad.getVisibility());

		// A purchase list without tridoku_full clears the flag again.
		menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("other", 0)));
		assertEquals(0, prefs.getInt("KEY_HAS_PURCHASED_FULL", -1));
		// a pending purchase (state 4 in the store's data) never sets the flag
		menu.onPurchasesUpdated(result(0), Collections.singletonList(purchase("tridoku_full", 4)));
		assertEquals(0, prefs.getInt("KEY_HAS_PURCHASED_FULL", -1));
	}
}
