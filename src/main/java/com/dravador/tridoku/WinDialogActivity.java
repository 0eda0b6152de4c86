/*
 * Shows the end-of-puzzle dialog, built entirely in code from the launching intent's extras: the
 * time text, whether it is a new record and whether a next level exists. Every view is sized and
 * placed as a percentage of a dialog that is nine tenths of the display's width and a third of its
 * height. Back and, when offered, Next each return RESULT_OK with a boolean "next_level" extra and
 * close the activity, so the caller learns which one was chosen.
 */
package com.dravador.tridoku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WinDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title bar must be removed before setContentView is called, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent i = getIntent();
		// Missing boolean extras default to false, which means no new-record label and no Next
		// button.
		final String time_text = i.getStringExtra("extra_msg");
		boolean is_new_record = i.getBooleanExtra("new_record", false);
		final boolean has_next_level = i.getBooleanExtra("has_next_level", false);
		

        RelativeLayout canvas = new RelativeLayout(this);
        // Loaded from the assets folder; only the title uses it.
        Typeface tf_arial = Typeface.createFromAsset(getAssets(),"fonts/Arial Rounded Bold.ttf");
        
    	// Window screen size
        Display display = getWindowManager().getDefaultDisplay();
		// Integer arithmetic, e.g. a 1080x1920 display gives a 972x640 dialog.
		int dialog_width = 9 * display.getWidth() / 10;
		int dialog_height = display.getHeight() / 3;
        RelativeLayout.LayoutParams dialog_layout_params = new RelativeLayout.LayoutParams(dialog_width, dialog_height);
        
		// Background
		ImageView background_icon = new ImageView(this);
		background_icon.setImageResource(R.drawable.background);
		background_icon.setScaleType(ImageView.ScaleType.FIT_XY);
		background_icon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Added first so every later view draws on top of it.
		canvas.addView(background_icon);
		
		// Congratulation title
		TextView congratulation_title = new TextView(this);
		congratulation_title.setText(getString(R.string.congratulations));
		// 80% wide with a 10% left margin centres the box horizontally; for 972x640 that is
		// 777x160 starting at x=97.
		RelativeLayout.LayoutParams congrat_layout_params = new RelativeLayout.LayoutParams(80*dialog_width/100, 25*dialog_height/100);
		congrat_layout_params.leftMargin = 10*dialog_width/100;
		congrat_layout_params.topMargin = 10*dialog_height/100;
		congratulation_title.setLayoutParams(congrat_layout_params);
		congratulation_title.setTypeface(tf_arial);
		congratulation_title.setGravity(Gravity.CENTER);
		congratulation_title.setTextColor(Color.rgb(255, 69, 0));
		congratulation_title.setShadowLayer(0.01f, 2, 2, Color.LTGRAY);
		// Text height is 17/30 of the box height, about 90.7 px for a 160 px box; the other labels
		// and buttons use 12/30 instead.
		congratulation_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (congrat_layout_params.height / 30.0 * 17.0));
		canvas.addView(congratulation_title);
		
		
		TextView solved_in = new TextView(this);
		solved_in.setText(getString(R.string.solved_in));
		// Shares the 42% row with the time text: this label fills 10–50% of the width, aligned to
		// its end, and the time fills 55–95%, so the two read as one phrase.
		RelativeLayout.LayoutParams solved_in_layout_params = new RelativeLayout.LayoutParams(40*dialog_width/100,18*dialog_height/100);
		solved_in_layout_params.leftMargin = dialog_width/10;
		solved_in_layout_params.topMargin = 42*dialog_height/100;
		solved_in.setLayoutParams(solved_in_layout_params);
		solved_in.setTextColor(Color.BLACK);
		solved_in.setGravity(Gravity.END);
		solved_in.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (solved_in_layout_params.height / 30.0 * 12.0));
		canvas.addView(solved_in);
		
		TextView tv_msg = new TextView(this);
		tv_msg.setText(time_text);
		RelativeLayout.LayoutParams msg_layout_params = new RelativeLayout.LayoutParams(40*dialog_width/100, 18*dialog_height/100);
		msg_layout_params.leftMargin = 55*dialog_width/100;
		msg_layout_params.topMargin = 42*dialog_height/100;
		tv_msg.setLayoutParams(msg_layout_params);
		tv_msg.setTextColor(Color.BLACK);
		tv_msg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (msg_layout_params.height / 30.0 * 12.0));
		canvas.addView(tv_msg);
		
		if (is_new_record) {
			TextView tv_new_record = new TextView(this);
			tv_new_record.setText(getString(R.string.new_record));
			RelativeLayout.LayoutParams new_record_layout_params = new RelativeLayout.LayoutParams(30*dialog_width/100, 15*dialog_height/100);
			new_record_layout_params.leftMargin = 65*dialog_width/100;
			// Right-hand band from 33% to 48% of the height, starting just above the time row.
			new_record_layout_params.topMargin = 33*dialog_height/100;
			tv_new_record.setLayoutParams(new_record_layout_params);
			tv_new_record.setTextColor(Color.rgb(238, 26, 26));
			// A null family keeps the default typeface, only made bold.
			tv_new_record.setTypeface(null, Typeface.BOLD);
			tv_new_record.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (new_record_layout_params.height / 30.0 * 12.0));
			canvas.addView(tv_new_record);
		}


		View.OnClickListener back_onclick_listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller reads "next_level" from the result; false means just go back.
				Intent return_intent = new Intent();
				return_intent.putExtra("next_level", false);
				setResult(RESULT_OK, return_intent);  
				finish();
			}			
		};
		Button back_button = new Button(this);
		RelativeLayout.LayoutParams back_button_layout_params = new RelativeLayout.LayoutParams(dialog_width/4, dialog_height/5);
		back_button_layout_params.topMargin = 65*dialog_height/100;
		// Kept so the Next button lines up on the same row.
		int back_button_top_margin = back_button_layout_params.topMargin;
		back_button_layout_params.leftMargin = 15*dialog_width/100;
		back_button.setLayoutParams(back_button_layout_params);
		back_button.setText(getString(R.string.back));
		back_button.setOnClickListener(back_onclick_listener);
		back_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (back_button_layout_params.height / 30.0 * 12.0));
		canvas.addView(back_button);
		
		// Next appears only when the caller said there is another level; it is the same
		// quarter-width size as Back, at 60% instead of 15%.
		if (has_next_level) {
			View.OnClickListener next_onclick_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent return_intent = new Intent();
					return_intent.putExtra("next_level", true);
					setResult(RESULT_OK, return_intent);  
					finish();
				}			
			};
			Button next_button = new Button(this);
			RelativeLayout.LayoutParams next_button_layout_params = new RelativeLayout.LayoutParams(dialog_width/4, dialog_height/5);
			next_button_layout_params.topMargin = back_button_top_margin;
			next_button_layout_params.leftMargin = 60*dialog_width/100;
			next_button.setLayoutParams(next_button_layout_params);
			next_button.setText(getString(R.string.next));
			next_button.setOnClickListener(next_onclick_listener);
			next_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(float) (next_button_layout_params.height / 30.0 * 12.0));
			canvas.addView(next_button);
		}
		
		// Passing the layout params sizes the content to the dialog dimensions instead of the
		// whole screen.
		setContentView(canvas, dialog_layout_params);
	}
}
