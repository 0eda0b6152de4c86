/*
 * Checks ChooseLevelActivity: the progress icons shown for stored level keys, the order of the
 * button labels, and the intent a level button sends.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChooseLevelActivityTest {
	@Test
	public void progressIconsFollowTheSavedLevels() {
		// Keys read difficulty_level: 3_1 is finished and playing, while 0_1 is only playing.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
				.putInt("3_1KEY_GAME_FINISHED_SUFFIX", 1).putInt("3_1KEY_GAME_PLAYING_SUFFIX", 1)
				.putInt("0_1KEY_GAME_PLAYING_SUFFIX", 1).commit();
		ChooseLevelActivity chooser = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
		for (int i = 0; i < 10; ++i) {
			ImageView icon = chooser.findViewById(R.id.mainLayout).findViewWithTag(ChooseLevelActivity.levelTagBase + i);
			// With two levels per difficulty, the icon index is 2*difficulty + level, so 3_1 gives
			// 7 and 0_1 gives 1.
			int expected = i == 7 || i == 1 ? View.VISIBLE : View.INVISIBLE;
			assertEquals("level " + (i + 1), expected, icon.getVisibility());
		}
		ImageView won = chooser.findViewById(R.id.mainLayout).findViewWithTag(ChooseLevelActivity.levelTagBase + 7);
		ImageView playing = chooser.findViewById(R.id.mainLayout).findViewWithTag(ChooseLevelActivity.levelTagBase + 1);
		// With both keys set, level 3_1 shows the win icon rather than the playing one.
		assertEquals(R.drawable.process_win, shadowOf(won.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.process_playing, shadowOf(playing.getDrawable()).getCreatedFromResId());
		// Each difficulty label is followed by its two level numbers.
		assertEquals(Arrays.asList("Free Play", "Beginner", "1", "2", "Easy", "3", "4", "Moderate", "5", "6",
				"Hard", "7", "8", "Extreme", "9", "10"), Screens.texts(chooser));
	}

	@Test
	public void levelButtonOpensTheGameAndBackFinishes() {
		ChooseLevelActivity chooser = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
		// Label 8 is Hard's second level, so diff 3 and levelId 1.
		Screens.withText(chooser, "8").performClick();
		Intent game = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MainGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(3, game.getIntExtra("diff", -1));
		assertEquals(1, game.getIntExtra("levelId", -1));
		assertFalse(game.getBooleanExtra("isUnlimitedMode", true));

		// The first button is back; clicking it finishes the chooser.
		Screens.views(chooser, Button.class).get(0).performClick();
		assertTrue(chooser.isFinishing());
	}
}
