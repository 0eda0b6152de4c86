/*
 * Shows a four-page how-to-play guide, each page an image with a caption, plus a back button and
 * previous/next arrows, all sized from a 320x480 reference. onCreate builds the views, tags the
 * image, caption and arrow buttons, fills the parallel helpTexts and helpImages arrays and then
 * calls showPage. The arrows move currentPage by one and call showPage, which finds the views
 * again by tag and updates them, hiding the previous arrow on the first page and the next arrow on
 * the last.
 */
package com.dravador.tridoku;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
	/**
	 * Zero-based index into both helpTexts and helpImages; nextPage and previousPage keep it
	 * within 0..length-1.
	 */
	int currentPage = 0;
	
	/**
	 * Tags are autoboxed to Integer when set, and findViewWithTag matches them by equals; the four
	 * values must stay distinct so each lookup finds its own view.
	 */
	final int nextButtonTag = 101;
	final int prevButtonTag = 100;
	final int imageTag = 102;
	final int textTag = 103;
	
	/**
	 * Parallel arrays of the same length, filled at the end of onCreate; showPage reads both at
	 * currentPage, so they must be set before it runs.
	 */
	String[] helpTexts;
	int[] helpImages;
	
	private void finishNoAnimation() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}
	
	public void nextPage() {
		// On the last page the call does nothing; showPage already hides the next arrow there, so
		// this only guards against a call from elsewhere.
		if (currentPage == helpTexts.length - 1) {
			return;
		}
		++currentPage;
		showPage();
	}
	
	public void previousPage() {
		// Same guard at the first page, where the previous arrow is hidden.
		if (currentPage == 0) {
			return;
		}
		--currentPage;
		showPage();
	}
	
	/**
	 * Needs the four tagged views added in onCreate; findViewWithTag returns null for a missing
	 * tag and the chained calls would then throw.
	 */
	public void showPage() {
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		((TextView) layout.findViewWithTag(textTag)).setText(helpTexts[currentPage]);
		((ImageView) layout.findViewWithTag(imageTag)).setImageResource(helpImages[currentPage]);
		// With four pages, page 0 shows only next, pages 1 and 2 show both, page 3 shows only
		// previous; INVISIBLE keeps each arrow's space so the layout does not shift.
		layout.findViewWithTag(prevButtonTag).setVisibility(currentPage <= 0 ? View.INVISIBLE : View.VISIBLE);
		layout.findViewWithTag(nextButtonTag).setVisibility(currentPage < helpTexts.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		Typeface fontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

		// title
		TextView titleTextView = new TextView(this);
		titleTextView.setText(R.string.how_to_play);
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
				HelpActivity.this.finishNoAnimation();
			}		
		});
		mainLayout.addView(backButton);
		
		// image
		ImageView helpImageView = new ImageView(this);
		// On a 320x480 screen the image is 250x262 px at (35, 70), the caption box 270x76 at (25,
		// 330) and both arrows 42x42 at y 410.
		lp = new LayoutParams(250 * screenWidth / 320, 262 * screenHeight / 480);
		lp.leftMargin = 35 * screenWidth / 320;
		lp.topMargin = 70 * screenHeight / 480;
		helpImageView.setLayoutParams(lp);
		helpImageView.setTag(imageTag);
		// Matches page 0; showPage sets it again at the end of onCreate.
		helpImageView.setImageResource(R.drawable.help_01);
		helpImageView.setScaleType(ScaleType.FIT_CENTER);
		mainLayout.addView(helpImageView);
		
		// text
		TextView helpTextView = new TextView(this);
		lp = new LayoutParams(270 * screenWidth / 320, 76 * screenHeight / 480);
		lp.leftMargin = 25 * screenWidth / 320;
		lp.topMargin = 330 * screenHeight / 480;
		helpTextView.setLayoutParams(lp);
		helpTextView.setTag(textTag);
		helpTextView.setText(R.string.help01);
		// Caption text is 16/76 of its box height, e.g. 16 px on a 480 px-high screen and 64 px on
		// a 1920 px-high one.
		helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lp.height / 76.0 * 16.0));
		helpTextView.setTypeface(null, Typeface.BOLD);
		helpTextView.setTextColor(Color.rgb(232, 244, 190));
		mainLayout.addView(helpTextView);
		
		// prev button
		Button prevButton = new Button(this);
		lp = new LayoutParams(42 * screenWidth / 320, 42 * screenHeight / 480);
		lp.leftMargin = 25 * screenWidth / 320;
		lp.topMargin = 410 * screenHeight / 480;
		prevButton.setLayoutParams(lp);
		prevButton.setTag(prevButtonTag);
		prevButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_prev)}));
		prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.previousPage();
			}		
		});
		mainLayout.addView(prevButton);
		
		// next button
		Button nextButton = new Button(this);
		lp = new LayoutParams(42 * screenWidth / 320, 42 * screenHeight / 480);
		lp.leftMargin = 253 * screenWidth / 320;
		lp.topMargin = 410 * screenHeight / 480;
		nextButton.setLayoutParams(lp);
		nextButton.setTag(nextButtonTag);
		nextButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_next)}));
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpActivity.this.nextPage();
			}		
		});
		mainLayout.addView(nextButton);
		
		helpTexts = new String[4];
		helpTexts[0] = this.getString(R.string.help01);
		helpTexts[1] = this.getString(R.string.help02);
		helpTexts[2] = this.getString(R.string.help03);
		helpTexts[3] = this.getString(R.string.help04);
		
		helpImages = new int[4];
		helpImages[0] = R.drawable.help_01;
		helpImages[1] = R.drawable.help_02;
		helpImages[2] = R.drawable.help_03;
		helpImages[3] = R.drawable.help_04;
		
		// Page 0 is shown first; the page is not saved in the bundle, so a recreated activity
		// starts over at page 0.
		currentPage = 0;
		showPage();
	}
}
