/*
 * Drives OptionsActivity under Robolectric and checks what its clicks write to the preferences
 * file, what the highlight preview shows, what the clear-data dialogs do, and which screen the
 * privacy link starts. Every test builds its own activity with setup() and finds views through
 * Screens, by kind or by label. The prefs field reads the same file the activity writes, so stored
 * values are checked directly, and the clear-data test fills that file before the activity is
 * built.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {
	/**
	 * JUnit makes a new instance for each test, so this handle is opened against that test's
	 * application; the -1 default in the reads below would show a key that was never written.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

	@Test
	public void optionsAreStoredAndThePreviewFollows() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		// Boxes come in view-tree order, so indexes 0 and 2 depend on the order in which the
		// activity adds them.
		List<CheckBox> boxes = Screens.views(options, CheckBox.class);
		// The preview is found by the activity's tag inside mainLayout, and it stays invisible
		// until the third box is checked.
		ImageView preview = options.findViewById(R.id.mainLayout).findViewWithTag(options.highlightImageTag);
		assertEquals(View.INVISIBLE, preview.getVisibility());

		boxes.get(0).performClick();
		assertEquals(1, prefs.getInt("OPTION_KEY_PREFIX0", -1));
		// A second click unchecks the box and stores 0 instead of removing the key.
		boxes.get(0).performClick();
		assertEquals(0, prefs.getInt("OPTION_KEY_PREFIX0", -1));
		boxes.get(2).performClick();
		assertEquals(1, prefs.getInt("OPTION_KEY_PREFIX2", -1));
		assertEquals(View.VISIBLE, preview.getVisibility());

		// Before any radio button is chosen, the preview uses spark3_y; the shadow reports which
		// resource id the drawable was created from.
		assertEquals(R.drawable.spark3_y, shadowOf(preview.getDrawable()).getCreatedFromResId());
		((RadioButton) options.findViewById(options.radioBaseId + 1)).performClick();
		// Radio button radioBaseId + n stores n, here 1, and swaps the preview to circle.
		assertEquals(1, prefs.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", -1));
		assertEquals(R.drawable.circle, shadowOf(preview.getDrawable()).getCreatedFromResId());
		((RadioButton) options.findViewById(options.radioBaseId)).performClick();
		assertEquals(0, prefs.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", -1));
	}

	@Test
	public void clearAllDataWaitsForOkThenResetsEveryDifficulty() {
		SharedPreferences.Editor editor = prefs.edit();
		// Seeds difficulties 0 to 4 with non-zero stats, a finished flag, a playing flag and a
		// last game; the keys are spelled exactly as the activity reads them, some with no
		// underscore.
		for (int diff = 0; diff < 5; ++diff)
			editor.putInt(diff + "_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 3).putInt(diff + "_KEY_STATS_BEST_TIME_SUFFIX", 50)
					.putInt(diff + "_KEY_STATS_AVERAGE_TIME_SUFFIX", 70).putInt(diff + "_1KEY_GAME_FINISHED_SUFFIX", 1)
					.putInt(diff + "KEY_GAME_PLAYING_SUFFIX", 1).putString(diff + "_KEY_LAST_PLAYED_GAME_SUFFIX", "7_1");
		// commit() writes synchronously, so the activity built next already sees these values.
		editor.commit();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();

		Screens.withText(options, "Clear").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the dialog click posted before the counter is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, prefs.getInt("4_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0));

		Screens.withText(options, "Clear").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK, the latest dialog is a second one that carries the confirmation message.
		assertEquals("All data has been cleared.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (int diff = 0; diff < 5; ++diff) {
			assertEquals(0, prefs.getInt(diff + "_1KEY_GAME_FINISHED_SUFFIX", -1));
			assertEquals(0, prefs.getInt(diff + "KEY_GAME_PLAYING_SUFFIX", -1));
			// The last game is reset to an empty string rather than removed; a removed key would
			// return the null default.
			assertEquals("", prefs.getString(diff + "_KEY_LAST_PLAYED_GAME_SUFFIX", null));
		}
		// A statistics screen built afterwards reads the cleared counters, so the last difficulty
		// row and the overall row show 0 solved and dashes for both times.
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		assertEquals(Arrays.asList("0", "----", "----"), StatisticsActivityTest.row(statistics, 4));
		assertEquals(Arrays.asList("0", "----", "----"), StatisticsActivityTest.row(statistics, 5));
	}

	@Test
	public void privacyPolicyOpensItsAddress() {
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		Screens.withText(options, "Privacy policy").performClick();
		Intent view = shadowOf(options).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://publisher.example/privacy-policy/", view.getDataString());
		// getNextStartedActivity hands out started intents one at a time, so null here proves the
		// click started exactly one.
		assertNull(shadowOf(options).getNextStartedActivity());
	}
}
