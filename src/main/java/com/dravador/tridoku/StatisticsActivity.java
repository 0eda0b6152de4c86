/*
 * Shows solved count, average time and best time for five game types plus an overall row, built in
 * code on a 320 by 480 reference grid scaled to the display. onCreate builds a 7 by 4 grid of
 * TextViews with placeholder values and tags the 18 data cells. It then reads each type's counters
 * from the "PREFERENCE_FILE_KEY" preferences into stats and derives the overall row. populateTable
 * runs last, looking each cell up by tag and formatting the matching stats entry, so it needs both
 * the tagged cells and the filled table.
 */
package com.dravador.tridoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Hashtable;
import java.util.Locale;

public class StatisticsActivity extends AppCompatActivity {
    /**
     * Data cells are tagged 4000 + row * 3 + column, where row 0 to 5 is game type or overall and
     * column 0 to 2 is solved, average, best; the tags run 4000 to 4017.
     */
    final int statsTagBase = 4000;
    /**
     * Game types are 0 to 4; index 5, equal to this count, is the overall row in stats keys and
     * tags.
     */
    int gameTypeCount = 5;
    final String solvedKey = "solved";
    final String averageKey = "avg";
    final String bestKey = "best";

    /**
     * Maps "solved_", "avg_" or "best_" plus a row index to an int.
     */
    Hashtable<String, Integer>  stats;

    private void finishWithoutTransition() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Solved counts print as plain numbers and times as minutes and seconds, while zero or
     * negative times print as dashes, covering types never finished and an overall best of -1.
     */
    private void populateTable() {
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        String keyName;

        for (int i = 0; i < gameTypeCount + 1; i++) {
            for (int j = 0; j < 3; j++) {
                // Same tag arithmetic as onCreate; the overall best cell has i = 5, j = 2, giving
                // 4000 + 15 + 2 = 4017.
                TextView tv = mainLayout.findViewWithTag(statsTagBase + i * 3 + j);
                switch (j) {
                    case 0:
                        keyName = solvedKey;
                        break;
                    case 1:
                        keyName = averageKey;
                        break;
                    case 2:
                        keyName = bestKey;
                        break;
                    default:
                        keyName = "";
                }
                // Unboxing the Integer fails on a missing key, so every key must be put before
                // this runs.
                int val = stats.get(keyName + "_" + i);
                if (j == 0)
                    tv.setText("" + val);
                else {
                    // Times are seconds: 754 gives 754 / 60 = 12 and 754 % 60 = 34, shown as
                    // "12:34"; minutes above 99 print with more digits.
                    if (val <= 0)
                        tv.setText("----");
                    else
                        tv.setText(String.format(Locale.US, "%02d:%02d", val / 60, val % 60));

                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        stats = new Hashtable<>();

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        Typeface arialRounded = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView tvTitle = new TextView(StatisticsActivity.this);
        tvTitle.setText(R.string.statistics);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, 33 * screenHeight / 480);
        params.leftMargin = 0;
        params.topMargin = 18 * screenHeight / 480;
        tvTitle.setLayoutParams(params);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(arialRounded);
        tvTitle.setTextColor(Color.rgb(232, 244, 190));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f * params.height / 33f);
        mainLayout.addView(tvTitle);

        // Button - Back
        Button btnBack = new Button(StatisticsActivity.this);
        params = new RelativeLayout.LayoutParams(46 * screenWidth / 320, 29 * screenHeight / 480);
        params.leftMargin = 20 * screenWidth / 320;
        params.topMargin = 20 * screenHeight / 480;
        btnBack.setLayoutParams(params);
        Drawable imgBack = getResources().getDrawable(R.drawable.btn_back);
        btnBack.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{imgBack}));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutTransition();
            }
        });
        mainLayout.addView(btnBack);


        // Row 0 holds headers and column 0 the type names, leaving rows 1 to 6 and columns 1 to 3
        // for data.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 4; j++) {
                TextView tvCell = new TextView(StatisticsActivity.this);
                params = new RelativeLayout.LayoutParams(70 * screenWidth / 320, 40 * screenHeight / 480);
                // Cells are 70 by 40 units on a 75 by 45 step from (12, 80), leaving 5-unit gaps;
                // the last row ends at 45 * 6 + 80 + 40 = 390.
                params.leftMargin = (75 * j + 12) * screenWidth / 320;
                params.topMargin = (45 * i + 80) * screenHeight / 480;
                tvCell.setLayoutParams(params);

                if (i == 0) {
                    switch (j) {
                        case 0:
                            tvCell.setText(R.string.type);
                            break;
                        case 1:
                            tvCell.setText(R.string.solved);
                            break;
                        case 2:
                            tvCell.setText(R.string.average);
                            break;
                        case 3:
                            tvCell.setText(R.string.best);
                            break;
                        default:
                            tvCell.setText(R.string.type);
                            break;
                    }
                } else {
                    if (j == 0) {
                        switch (i) {
                            case 1:
                                tvCell.setText(R.string.beginner);
                                break;
                            case 2:
                                tvCell.setText(R.string.easy);
                                break;
                            case 3:
                                tvCell.setText(R.string.moderate);
                                break;
                            case 4:
                                tvCell.setText(R.string.hard);
                                break;
                            case 5:
                                tvCell.setText(R.string.extreme);
                                break;
                            case 6:
                                tvCell.setText(R.string.overall);
                                break;
                            default:
                                tvCell.setText(R.string.easy);
                                break;
                        }
                    } else if (j == 1) {
                        // Placeholders shown until populateTable overwrites them.
                        tvCell.setText("0");
                    } else {
                        tvCell.setText("----");
                    }
                }

                tvCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * (params.height / 40f));

                // Data-column headers get a dark red ARGB color; type names and values are black.
                int textColor = (i == 0 && j > 0) ? Color.parseColor("#FF78003D") : Color.BLACK;
                tvCell.setTextColor(textColor);

                tvCell.setGravity(Gravity.CENTER);


                // Alpha 125 of 255 makes each cell background about half transparent.
                tvCell.setBackgroundColor(Color.argb(125, 232, 244, 190));
                // Grid row i and column j map to stats row i - 1 and column j - 1, so row 1 column
                // 1 gets 4000.
                if (i > 0 && j > 0)
                    tvCell.setTag(statsTagBase + (i - 1) * 3 + j - 1);
                mainLayout.addView(tvCell);
            }
        }


        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        // overallBest starts at -1, meaning no positive best seen; if it stays -1 the overall best
        // shows dashes.
        int totalSolved = 0, overallAverage = 0, overallBest = -1, average = 0, solved, best;
        for (int i = 0; i < gameTypeCount; i++) {
            solved = prefs.getInt(i + "_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0);
            best = prefs.getInt(i + "_KEY_STATS_BEST_TIME_SUFFIX", 0);
            average = prefs.getInt(i + "_KEY_STATS_AVERAGE_TIME_SUFFIX", 0);
            stats.put(solvedKey + "_" + i, solved);
            stats.put(bestKey + "_" + i, best);
            stats.put(averageKey + "_" + i, average);

            // Keeps the smallest positive best across types; a stored 0 is skipped so it cannot
            // win.
            if ((overallBest == -1 || best < overallBest) && best > 0)
                overallBest = best;

            // Weights each average by its solved count: average 300 with 2 solved and 600 with 1
            // solved give (600 + 600) / 3 = 400 seconds, shown as "06:40".
            overallAverage += average * solved;
            totalSolved += solved;
        }
        // With nothing solved every product is 0, so skipping the division leaves 0 and avoids
        // dividing by zero; otherwise integer division rounds down.
        if (totalSolved != 0)
            overallAverage = overallAverage / totalSolved;
        // The overall row goes under index gameTypeCount, which populateTable reaches as its last
        // row.
        stats.put(solvedKey + "_" + gameTypeCount, totalSolved);
        stats.put(bestKey + "_" + gameTypeCount, overallBest);
        stats.put(averageKey + "_" + gameTypeCount, overallAverage);

        // Runs only once stats holds all 18 entries and the tagged cells are in mainLayout.
        populateTable();

    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        int hasPurchasedFull = prefs.getInt("KEY_HAS_PURCHASED_FULL", 0);
    }


}
