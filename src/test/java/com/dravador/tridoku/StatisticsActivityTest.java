/*
 * Seeds the preferences with stats for two difficulties, builds StatisticsActivity and reads back
 * each row's three cells to check counts, mm:ss times and the combined overall row. The row helper
 * is also used by the options test after data is cleared.
 */
package com.dravador.tridoku;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {
	/** Solved, average and best of a difficulty's row; 5 is the overall row. */
	static List<String> row(StatisticsActivity statistics, int type) {
		List<String> cells = new ArrayList<>();
		// Cells are tagged statsTagBase + type * 3 + stat, so row 4 uses base + 12 to base + 14
		// and the overall row uses base + 15 to base + 17.
		for (int stat = 0; stat < 3; ++stat)
			cells.add(((TextView) statistics.findViewById(R.id.mainLayout)
					.findViewWithTag(statistics.statsTagBase + type * 3 + stat)).getText().toString());
		return cells;
	}

	@Test
	public void rowsShowStoredStatisticsAndTheOverallRowCombinesThem() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE).edit()
				.putInt("0_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 2).putInt("0_KEY_STATS_AVERAGE_TIME_SUFFIX", 100)
				.putInt("0_KEY_STATS_BEST_TIME_SUFFIX", 90)
				.putInt("4_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 1).putInt("4_KEY_STATS_AVERAGE_TIME_SUFFIX", 200)
				.putInt("4_KEY_STATS_BEST_TIME_SUFFIX", 150).commit();
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// Times are stored in seconds and shown as mm:ss, so 100 gives 01:40 and 90 gives 01:30; a
		// difficulty with no games shows 0 and dashes.
		assertEquals(Arrays.asList("2", "01:40", "01:30"), row(statistics, 0));
		assertEquals(Arrays.asList("0", "----", "----"), row(statistics, 2));
		assertEquals(Arrays.asList("1", "03:20", "02:30"), row(statistics, 4));
		// (100 * 2 + 200) / 3 = 133 s, and the least positive best
		assertEquals(Arrays.asList("3", "02:13", "01:30"), row(statistics, 5));
	}
}
