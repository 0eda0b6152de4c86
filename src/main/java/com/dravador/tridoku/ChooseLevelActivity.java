/*
 * Builds the free-play level picker: five difficulty rows, each with a label and two numbered
 * level buttons, laid out in code by scaling coordinates from a 320x480 reference screen. Each
 * button carries its level index 0..9 as a tag, and tapping it starts MainGameActivity with that
 * index split into a puzzle id and a difficulty. Each button has a progress icon tagged with
 * levelTagBase plus the same index. onResume looks those icons up and shows a win icon, a playing
 * icon or nothing, from per-level flags in the shared preference file, and hides the bottom banner
 * ad when the full-purchase flag is set.
 */
package com.dravador.tridoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ChooseLevelActivity extends AppCompatActivity {
	/**
	 * Offset added to level indexes to tag progress icons, so icon tags 10000..10009 stay apart
	 * from the button tags 0..9 and findViewWithTag in onResume finds the icon, not the button.
	 */
	public static int levelTagBase = 10000;
	
	private AdView adView;
	
	/**
	 * Closes the screen and, by passing zero animations, drops the exit transition, matching the
	 * FLAG_ACTIVITY_NO_ANIMATION used when screens are opened.
	 */
	public void finishNoAnimation() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	
	public void chooseLevel(View v) {
		// The tag is the Integer index set in onCreate; the remainder picks the puzzle and the
		// quotient picks the difficulty, e.g. tag 7 gives levelId 1 and diff 3.
		int levelIndex = (int) v.getTag();
		Intent intent = new Intent(this, MainGameActivity.class);
		intent.putExtra("levelId", levelIndex % 2);
		intent.putExtra("diff", levelIndex / 2);
    	intent.putExtra("isUnlimitedMode", false);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		this.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		Typeface fontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
		
		// title
		TextView titleTextView = new TextView(this);
		titleTextView.setText(R.string.free_play);
		// Sizes use integer math on a 320x480 reference, e.g. on a 480 px-high screen the title is
		// 33 px tall with 22 px text; on a 1920 px-high screen it is 132 px with 88 px text.
		LayoutParams lp = new LayoutParams(screenWidth, 33 * screenHeight / 480);
		lp.leftMargin = 0;
		lp.topMargin = 18 * screenHeight / 480;
		titleTextView.setLayoutParams(lp);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setTypeface(fontTypeFace);
		titleTextView.setTextColor(Color.rgb(232, 244, 190));
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 33.0 * 22.0));
		mainLayout.addView(titleTextView);
		
		// back button
		Button backButton = new Button(this);
		lp = new LayoutParams(46 * screenWidth / 320, 29 * screenHeight / 480);
		lp.leftMargin = 20 * screenWidth / 320;
		lp.topMargin = 20 * screenHeight / 480;
		backButton.setLayoutParams(lp);
		backButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_back)}));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseLevelActivity.this.finishNoAnimation();
			}		
		});
		mainLayout.addView(backButton);

		// all levels
		for (int i = 0; i < 5; ++i) {
			TextView textView = new TextView(this);
			lp = new LayoutParams(30 * screenWidth / 100, 15 * screenHeight / 480);
			// The label's left margin is kept in a local because it also caps the progress icon
			// size below.
			final int labelLeftMargin = lp.leftMargin = 5 * screenHeight / 100;
			final int labelTopMargin = lp.topMargin = 15 * (i + 1) * screenHeight / 100;
			textView.setGravity(Gravity.START);
			textView.setLayoutParams(lp);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 15.0 * 12.0));
			// The label text for row i is the string resource returned by
			// Difficulty.getNameResource for that row index.
			textView.setText(this.getString(Difficulty.getNameResource(i)));
			textView.setTypeface(null, Typeface.BOLD);
			textView.setTextColor(Color.rgb(232, 244, 190));
			mainLayout.addView(textView);
			for (int j = 0; j < 2; ++j) {
				Button button = new Button(this);
				// Index i*2+j numbers levels row by row, so index % 2 is j and index / 2 is i;
				// chooseLevel and onResume both rely on this split.
				int index = i * 2 + j;
				button.setText("" + (index + 1));
				button.setTag(index);
				lp = new LayoutParams(25 * screenWidth / 100, 8 * screenHeight / 100);
				lp.leftMargin = (20 + j * 40) * screenWidth / 100;
				final int buttonLayoutTopMargin = lp.topMargin = 25 * screenHeight / 480 + labelTopMargin;
				button.setLayoutParams(lp);
				button.setTypeface(null, Typeface.BOLD);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 25.0 * 10.0));
				button.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_simple_round_0).mutate()}));
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChooseLevelActivity.this.chooseLevel(v);
					}
				});
				mainLayout.addView(button);
				
				// progress icon
				ImageView img = new ImageView(this);
				// Worked example on 320x480, row i=2, j=1: label top 216, button top 241, left
				// 192, size 80x38; icon side min(48, 24) = 24, left 256 and top 241 - 9 = 232, so
				// the icon overlaps the button's top right corner.
				final int minSize = Math.min(screenWidth * 15 / 100, labelLeftMargin);
				LayoutParams iconLayoutParams = new LayoutParams(minSize, minSize);
				iconLayoutParams.leftMargin = (20 + j * 40 + 20) * screenWidth / 100;
				iconLayoutParams.topMargin = buttonLayoutTopMargin - 2 * screenHeight / 100;
				img.setLayoutParams(iconLayoutParams);
				img.setTag(ChooseLevelActivity.levelTagBase + index);
				// Placeholder image; onResume replaces it or hides the icon before the screen is
				// shown.
				img.setImageResource(R.drawable.process_playing);
				// From API 21 a themed button can be raised above later siblings, so giving the
				// icon a higher elevation than the button keeps the overlapping icon drawn on top.
				if (Build.VERSION.SDK_INT >= 21) {
					button.setElevation(1.0f);
					img.setElevation(2.0f);
				}
				mainLayout.addView(img);
			}
		}		
		
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		//banner
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The banner is anchored to the bottom edge of the main layout.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainLayout.addView(adView, params);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	
	@Override
    public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
    }
	
	@Override
    public void onPause() {
		// Pausing the ad view stops its work while the screen is not in front.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
    }
	
	@Override
    public void onResume() {
		super.onResume();
		
		SharedPreferences sharedPreferences = this.getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// The flag is written by MainMenuActivity.handlePurchases; only the value 1 counts as
		// purchased, and a missing key reads as 0.
		boolean hasPurchased = sharedPreferences.getInt("KEY_HAS_PURCHASED_FULL", 0) == 1;
		if (hasPurchased) {
			adView.setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		// Rerun on every resume so flags changed while another screen was open show up on return.
		for (int i = 0; i < 10; ++i) {
			int puzzleIndex = i % 2;
    		int diffIndex = i / 2;
    		
    		// Keys are the difficulty and puzzle joined by an underscore plus a suffix, e.g. i=7
    		// reads "3_1KEY_GAME_PLAYING_SUFFIX" and "3_1KEY_GAME_FINISHED_SUFFIX".
    		String levelKeySuffix = diffIndex + "_" + puzzleIndex;
    		int isPlaying = sharedPreferences.getInt(levelKeySuffix + "KEY_GAME_PLAYING_SUFFIX", 0);
    		int isFinished = sharedPreferences.getInt(levelKeySuffix + "KEY_GAME_FINISHED_SUFFIX", 0);
    		ImageView img = (ImageView) layout.findViewWithTag(ChooseLevelActivity.levelTagBase + i);
    		// A finished level shows the win icon even if its playing flag is also 1; a level with
    		// neither flag has its icon hidden.
    		if (isFinished == 1) {
    			img.setImageResource(R.drawable.process_win);
	    		img.setVisibility(View.VISIBLE);
    		}
    		else if (isPlaying == 1) {
	    		img.setImageResource(R.drawable.process_playing);
	    		img.setVisibility(View.VISIBLE);
	    	}
    		else {
    			img.setVisibility(View.INVISIBLE);    			
    		}
		}
	}
}
