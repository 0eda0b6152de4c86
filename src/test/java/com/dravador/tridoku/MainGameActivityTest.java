/*
 * Plays MainGameActivity under Robolectric through its views: open starts a game from intent
 * extras, touch selects a triangle by its center, press clicks a numpad key, and tagged finds
 * views by the tag ranges the activity exposes. The tests cover winning a level and the win
 * dialog's result, memos with undo, redo and restart, both kinds of hint, checking mistakes,
 * saving on exit, and the shifted puzzles of unlimited mode. Every opened game is kept in games so
 * its timer can be cancelled after the test.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
	private final List<ActivityController<MainGameActivity>> games = new ArrayList<>();

	@After
	public void stopTimers() {
		// Cancels each opened game's timer so none outlives the test.
		for (ActivityController<MainGameActivity> game : games)
			game.get().gameTimer.cancel();
	}

	private ActivityController<MainGameActivity> open(int diff, int levelId, boolean unlimited) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainGameActivity.class)
				.putExtra("diff", diff).putExtra("levelId", levelId).putExtra("isUnlimitedMode", unlimited);
		// setup runs the activity through create, start and resume.
		ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class, intent).setup();
		games.add(game);
		return game;
	}

	/** The triangles the player fills, as {x, y}. */
	private static List<int[]> empty(MainGameActivity game) {
		List<int[]> cells = new ArrayList<>();
		// This is the same row-major layout as tri.txt: row y holds x from 8-y to 8+y, and cells
		// is indexed [y][x].
		for (int y = 0; y < 9; ++y)
			for (int x = 8 - y; x <= 8 + y; ++x)
				if (game.cells[y][x].editable && game.cells[y][x].number == 0)
					cells.add(new int[] { x, y });
		return cells;
	}

	private static void touch(MainGameActivity game, int[] at) {
		SudokuCell cell = game.cells[at[1]][at[0]];
		// An ACTION_DOWN at the cell's center selects it.
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell.centerX, cell.centerY, 0));
	}

	private static <T extends View> T tagged(MainGameActivity game, int tag) {
		return game.findViewById(R.id.mainLayout).findViewWithTag(tag);
	}

	private static void press(MainGameActivity game, int digit) {
		// Numpad keys are tagged in sequence, with digit 1 at numpadTagBase.
		tagged(game, game.numpadTagBase + digit - 1).performClick();
	}

	private static TextView number(MainGameActivity game, int[] at) {
		// Number views are tagged numberTagBase + y*gridColumns + x.
		return tagged(game, game.numberTagBase + at[1] * game.gridColumns + at[0]);
	}

	private static int solution(MainGameActivity game, int[] at) {
		return game.cells[at[1]][at[0]].solution;
	}

	/** The tool button showing the given image. */
	private static Button tool(MainGameActivity game, int image) {
		// Matches on the resource id of the background's first layer.
		for (Button button : Screens.views(game, Button.class))
			if (button.getBackground() instanceof LayerDrawable && shadowOf(
					((LayerDrawable) button.getBackground()).getDrawable(0)).getCreatedFromResId() == image)
				return button;
		throw new AssertionError("no tool button");
	}

	private static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs what the dialog click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches each empty triangle and presses its solution digit; returns the win dialog's intent. */
	private static Intent solve(MainGameActivity game) {
		for (int[] at : empty(game)) {
			touch(game, at);
			press(game, solution(game, at));
		}
		Intent win = shadowOf(game).getNextStartedActivity();
		// Other activities, such as help on a first game, can start before the win dialog, so they
		// are skipped; the result is null if there is no win dialog.
		while (win != null && !win.getComponent().getClassName().equals(WinDialogActivity.class.getName()))
			win = shadowOf(game).getNextStartedActivity();
		return win;
	}

	private static Intent clickWinButton(Intent win, String label) {
		// Builds the dialog from the win intent and returns its result intent for receiveResult.
		WinDialogActivity dialog = Robolectric.buildActivity(WinDialogActivity.class, win).setup().get();
		Screens.withText(dialog, label).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		return shadowOf(dialog).getResultIntent();
	}

	@Test
	public void playingALevelToTheEndWinsAndBackClosesTheGame() {
		MainGameActivity game = open(0, 0, false).get();
		assertEquals("Beginner - Level 1", Screens.texts(game).get(0));
		Intent win = solve(game);
		assertTrue(win.getStringExtra("extra_msg").matches("\\d\\d:\\d\\d"));
		// No best time was stored before, so this win is a record.
		assertTrue(win.getBooleanExtra("new_record", false));
		assertEquals(1, prefs.getInt("0_0KEY_GAME_FINISHED_SUFFIX", 0));
		assertEquals(0, prefs.getInt("0_0KEY_GAME_PLAYING_SUFFIX", -1));
		assertEquals(1, prefs.getInt("0_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0));
		// The level's best time and the difficulty's best time both equal the elapsed seconds.
		assertEquals(game.elapsedSeconds, prefs.getInt("0_0KEY_GAME_BEST_TIME_SUFFIX", -1));
		assertEquals(game.elapsedSeconds, prefs.getInt("0_KEY_STATS_BEST_TIME_SUFFIX", -1));
		// every digit now stands nine times, so every key is disabled
		for (int digit = 1; digit <= 9; ++digit)
			assertFalse(tagged(game, game.numpadTagBase + digit - 1).isEnabled());

		Intent back = clickWinButton(win, "Back");
		// Back asks for no next level, and the game finishes on that result.
		assertFalse(back.getBooleanExtra("next_level", true));
		shadowOf(game).receiveResult(win, Activity.RESULT_OK, back);
		assertTrue(game.isFinishing());
	}

	@Test
	public void memoUndoRedoAndRestart() {
		MainGameActivity game = open(1, 0, false).get();
		int[] at = empty(game).get(0);
		// Memo tags run digitCount per cell from memoTagBase, with digit d at base + d - 1, so 3
		// is base + 2 and 5 is base + 4.
		int base = (at[1] * game.gridColumns + at[0]) * game.digitCount + game.memoTagBase;
		touch(game, at);
		tagged(game, game.memoButtonTag).performClick();
		// The second press of 3 toggles it off, leaving only 5.
		press(game, 3);
		press(game, 5);
		press(game, 3);
		assertEquals(Set.of(5), game.cells[at[1]][at[0]].candidates);
		assertEquals(View.INVISIBLE, tagged(game, base + 2).getVisibility());
		assertEquals(View.VISIBLE, tagged(game, base + 4).getVisibility());

		// Undo reverts the last memo toggle and redo reapplies it.
		tagged(game, game.undoButtonTag).performClick();
		assertEquals(Set.of(3, 5), game.cells[at[1]][at[0]].candidates);
		assertEquals(View.VISIBLE, tagged(game, base + 2).getVisibility());
		tagged(game, game.redoButtonTag).performClick();
		assertEquals(Set.of(5), game.cells[at[1]][at[0]].candidates);

		// With memo mode off, the digit is placed and the cell's memos are hidden.
		tagged(game, game.memoButtonTag).performClick();
		press(game, solution(game, at));
		assertEquals("" + solution(game, at), number(game, at).getText().toString());
		assertEquals(View.INVISIBLE, tagged(game, base + 4).getVisibility());
		tagged(game, game.undoButtonTag).performClick();
		assertEquals("", number(game, at).getText().toString());
		tagged(game, game.redoButtonTag).performClick();
		assertEquals("" + solution(game, at), number(game, at).getText().toString());

		tool(game, R.drawable.btn_restart).performClick();
		// After a confirmed restart the board is cleared and undo has nothing to bring back.
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", number(game, at).getText().toString());
		assertTrue(game.cells[at[1]][at[0]].candidates.isEmpty());
		tagged(game, game.undoButtonTag).performClick();
		assertEquals("", number(game, at).getText().toString());
	}

	private static void hint(MainGameActivity game, int choice) {
		// Opens the hint list, picks an item and confirms: item 0 reveals one triangle and item 1
		// fills memos.
		tagged(game, game.hintButtonTag).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void hintsRevealOneTriangleOrFillMemosThatKeepTheSolution() {
		MainGameActivity first = open(0, 1, false).get();
		List<int[]> before = empty(first);
		hint(first, 0);
		List<int[]> after = empty(first);
		assertEquals(before.size() - 1, after.size());
		// with memo mode on, the hint still places the digit
		tagged(first, first.memoButtonTag).performClick();
		hint(first, 0);
		assertEquals(before.size() - 2, empty(first).size());
		// Every revealed digit equals the cell's solution.
		for (int[] at : before)
			if (first.cells[at[1]][at[0]].number != 0)
				assertEquals(solution(first, at), first.cells[at[1]][at[0]].number);

		for (int diff = 0; diff < 5; ++diff) {
			// Stores the level and shift for each difficulty's unlimited game: levels 2, 121, 240,
			// 359, 478 with shifts 0, 2, 4, 6, 8.
			prefs.edit().putString(diff + "_KEY_LAST_PLAYED_GAME_SUFFIX", (2 + 119 * diff) + "_" + (diff * 2)).commit();
			// Each difficulty is checked in a free-play level, 0 or 1, and in an unlimited game
			// that loads the stored level.
			for (MainGameActivity game : new MainGameActivity[] { open(diff, diff % 2, false).get(), open(diff, 0, true).get() }) {
				hint(game, 1);
				for (int[] at : empty(game)) {
					Set<Integer> memos = game.cells[at[1]][at[0]].candidates;
					assertFalse(memos.isEmpty());
					// Every empty cell gets memos, and they include its solution digit.
					assertTrue("level " + diff + "/" + game.levelId, memos.contains(solution(game, at)));
				}
			}
		}
	}

	@Test
	public void checkCountsWrongDigitsAndTurnsThemRed() {
		MainGameActivity game = open(2, 0, false).get();
		List<int[]> cells = empty(game);
		touch(game, cells.get(0));
		// solution % 9 + 1 always differs from the solution: 9 gives 1 and 4 gives 5.
		press(game, solution(game, cells.get(0)) % 9 + 1);
		touch(game, cells.get(1));
		press(game, solution(game, cells.get(1)));
		Screens.withText(game, "Check").performClick();
		// Only the wrong digit counts; it turns red while the right one keeps the normal color.
		assertEquals("There are 1 mistakes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Color.RED, number(game, cells.get(0)).getCurrentTextColor());
		assertEquals(game.getResources().getColor(R.color.normal_number), number(game, cells.get(1)).getCurrentTextColor());
	}

	@Test
	public void movesAreSavedAndHelpOpensOnlyOnTheFirstGame() {
		ActivityController<MainGameActivity> controller = open(0, 1, false);
		MainGameActivity game = controller.get();
		// On a first game the activity starts HelpActivity.
		assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		int[] at = empty(game).get(3);
		touch(game, at);
		press(game, solution(game, at));
		TextView counter = tagged(game, game.counterTagBase + solution(game, at) - 1);
		// Pause, stop and destroy mirror leaving the screen; the reopened game below shows the
		// move was kept.
		controller.pause().stop().destroy();
		// leaving the game ends its timer
		assertThrows(IllegalStateException.class, () -> game.gameTimer.schedule(new TimerTask() {
			public void run() {}
		}, 0));

		MainGameActivity again = open(0, 1, false).get();
		// The second game starts no help screen and restores the digit, its text and that digit's
		// counter.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals(solution(game, at), again.cells[at[1]][at[0]].number);
		assertEquals("" + solution(game, at), number(again, at).getText().toString());
		assertEquals(counter.getText(), ((TextView) tagged(again, again.counterTagBase + solution(game, at) - 1)).getText());
	}

	@Test
	public void unlimitedReusesItsPuzzleShiftedAndNextStartsANewOne() {
		// Unlimited state for difficulty 2: level 37, shift 4.
		prefs.edit().putString("2_KEY_LAST_PLAYED_GAME_SUFFIX", "37_4").commit();
		MainGameActivity game = open(2, 0, true).get();
		assertEquals(37, game.levelId);
		String[] lines = game.readAssetText("tri.txt").split("\n");
		assertEquals(3000, lines.length);
		String solution = lines[2 * 600 + 37].split(",")[1];
		Set<Integer> shifted = new HashSet<>();
		int i = 0;
		for (int y = 0; y < 9; ++y)
			for (int x = 8 - y; x <= 8 + y; ++x, ++i) {
				// Each digit moves cyclically by 4: 6 gives (6+3)%9+1 = 1 and 2 gives 6.
				assertEquals((solution.charAt(i) - '0' + 3) % 9 + 1, game.cells[y][x].solution);
				shifted.add(game.cells[y][x].solution - (solution.charAt(i) - '0'));
			}
		// Differences are +4, or -5 where the shift wraps past 9.
		assertEquals(Set.of(4, -5), shifted);
		assertEquals("37_4", prefs.getString("2_KEY_LAST_PLAYED_GAME_SUFFIX", ""));

		Intent win = solve(game);
		// An unlimited win offers a next level and clears the stored level, so the next game draws
		// a new one.
		assertTrue(win.getBooleanExtra("has_next_level", false));
		assertEquals("", prefs.getString("2_KEY_LAST_PLAYED_GAME_SUFFIX", null));
		// Next starts another unlimited game of the same difficulty and finishes this one.
		shadowOf(game).receiveResult(win, Activity.RESULT_OK, clickWinButton(win, "Next"));
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(MainGameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isUnlimitedMode", false));
		assertEquals(2, next.getIntExtra("diff", -1));
		assertTrue(game.isFinishing());

		MainGameActivity fresh = open(2, 0, true).get();
		// A drawn level lies in 2 to 599 and is stored with its shift.
		assertTrue(fresh.levelId >= 2 && fresh.levelId <= 599);
		assertTrue(prefs.getString("2_KEY_LAST_PLAYED_GAME_SUFFIX", "").startsWith(fresh.levelId + "_"));
	}
}
