/*
 * Drives ChooseDiffActivity under Robolectric: each test writes the shared preferences the chooser
 * reads, builds the activity, clicks buttons by label and checks the started intent, the latest
 * dialog and the stored keys. The store is absent in this environment, so billing setup shows an
 * error dialog at creation. Purchase handling is driven by calling onPurchasesUpdated directly
 * with results built by MainMenuActivityTest.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChooseDiffActivityTest {
	/**
	 * The preference file the activity reads; entries committed before buildActivity are seen at
	 * creation.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idles the main looper so the work the button posts has run before the test checks its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidOnlyBeginnerStarts() {
		ChooseDiffActivity chooser = Robolectric.buildActivity(ChooseDiffActivity.class).setup().get();
		// the store is absent here, so billing setup fails and says so
		assertEquals("Error: Billing service unavailable on device.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Without the purchase flag, a locked difficulty shows a dialog and starts nothing.
		Screens.withText(chooser, "Moderate").performClick();
		assertEquals("Full version required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertNull(shadowOf(chooser).getNextStartedActivity());

		Screens.withText(chooser, "Beginner").performClick();
		Intent game = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("diff", -1));
		// The Beginner game starts with difficulty 0 in unlimited mode.
		assertTrue(game.getBooleanExtra("isUnlimitedMode", false));
	}

	@Test
	public void savedGameAsksResumeOrStartNew() {
		// Difficulty 0 keys: a last-played value, a playing flag and a saved board make Beginner
		// ask before starting.
		prefs.edit().putString("0_KEY_LAST_PLAYED_GAME_SUFFIX", "5_3").putInt("0KEY_GAME_PLAYING_SUFFIX", 1)
				.putString("0KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "saved").commit();
		ChooseDiffActivity chooser = Robolectric.buildActivity(ChooseDiffActivity.class).setup().get();

		Screens.withText(chooser, "Beginner").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Resume your last game?", shadowOf(dialog).getTitle().toString());
		// The negative button resumes: the game starts and the last-played value stays.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MainGameActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5_3", prefs.getString("0_KEY_LAST_PLAYED_GAME_SUFFIX", ""));

		Screens.withText(chooser, "Beginner").performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainGameActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
		// The positive button starts afresh: last-played and board are emptied and the playing
		// flag is zeroed.
		assertEquals("", prefs.getString("0_KEY_LAST_PLAYED_GAME_SUFFIX", null));
		assertEquals(0, prefs.getInt("0KEY_GAME_PLAYING_SUFFIX", -1));
		assertEquals("", prefs.getString("0KEY_BOARD_NORMAL_NUMBERS_SUFFIX", null));
	}

	@Test
	public void bestTimeShowsOnlyWhenStored() {
		// 65 seconds shows as 01:05.
		prefs.edit().putInt("0KEY_GAME_BEST_TIME_SUFFIX", 65).commit();
		ChooseDiffActivity chooser = Robolectric.buildActivity(ChooseDiffActivity.class).setup().get();
		View layout = chooser.findViewById(R.id.mainLayout);
		assertEquals(View.VISIBLE, Screens.withText(chooser, "Best: 01:05").getVisibility());
		// The shown label is the one tagged timeTagBase; the label at the next tag stays hidden.
		assertSame(Screens.withText(chooser, "Best: 01:05"), layout.findViewWithTag(chooser.timeTagBase));
		assertEquals(View.INVISIBLE, layout.findViewWithTag(chooser.timeTagBase + 1).getVisibility());
	}

	@Test
	public void purchaseUnlocksEveryDifficulty() throws JSONException {
		ChooseDiffActivity chooser = Robolectric.buildActivity(ChooseDiffActivity.class).setup().get();
		View layout = chooser.findViewById(R.id.mainLayout);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

		// Response code 1 opens no dialog and leaves the locks shown.
		chooser.onPurchasesUpdated(MainMenuActivityTest.result(1), null);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, layout.findViewWithTag(chooser.lockTagBase).getVisibility());

		// Code 6 shows the result's debug message and stores no purchase.
		chooser.onPurchasesUpdated(MainMenuActivityTest.result(6), null);
		assertEquals("Error: message 6", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, prefs.getInt("KEY_HAS_PURCHASED_FULL", 0));

		// Code 0 with a tridoku_full purchase in state 0 stores the flag, hides the four lock
		// icons and the upgrade button, and unlocks Extreme.
		chooser.onPurchasesUpdated(MainMenuActivityTest.result(0),
				Collections.singletonList(MainMenuActivityTest.purchase("tridoku_full", 0)));
		assertEquals(1, prefs.getInt("KEY_HAS_PURCHASED_FULL", 0));
		for (int i = 0; i < 4; ++i)
			assertEquals(View.INVISIBLE, layout.findViewWithTag(chooser.lockTagBase + i).getVisibility());
		assertEquals(View.INVISIBLE, layout.findViewWithTag(chooser.upgradeTag).getVisibility());
		Screens.withText(chooser, "Extreme").performClick();
		assertEquals(4, shadowOf(chooser).getNextStartedActivity().getIntExtra("diff", -1));
	}
}
