/*
 * Builds the options screen in code on top of the layout's root RelativeLayout, placing each
 * widget on a 320 by 480 reference grid scaled to the display. Three checkboxes and a two-choice
 * radio group save their state in the "PREFERENCE_FILE_KEY" shared preferences, and onCreate
 * restores them after all views exist. A preview image, found by its tag, changes picture when the
 * radio choice changes, and the third checkbox shows or hides it. A clear button asks for
 * confirmation and then resets saved games and statistics for five game types, and another button
 * opens the privacy policy page.
 */
package com.dravador.tridoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

public class OptionsActivity extends AppCompatActivity {
    /**
     * Offsets that let widgets be found by number: checkbox i is tagged 100 + i, radio button i
     * gets id 200 + i, and the preview image is tagged 300. Subtracting the base turns a tag or id
     * back into an option index or highlight type.
     */
    final int checkboxBaseId = 100, radioBaseId = 200, highlightImageTag = 300;
    /**
     * Number of option checkboxes built and restored in onCreate; labels are assigned only for
     * indices 0 to 2, and index 2 is the one tied to the preview image.
     */
    public static int checkboxCount = 3;

    /**
     * Closes the screen and passes 0, 0 to overridePendingTransition right after finish so no exit
     * animation plays; the back button uses this.
     */
    private void finishWithoutTransition() {
        super.finish();
        overridePendingTransition(0, 0);
    }


    /**
     * Resets saved progress by overwriting keys with 0 or an empty string rather than removing
     * them, then shows an information dialog. The option checkboxes and the highlight image choice
     * are not among the keys written, so they keep their values.
     */
    public void clearAllData() {
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("KEY_HAS_UNFINISHED_GAME", 0);
        editor.putString("KEY_LAST_PLAYED_GAME", "");

        // Covers game types 0 to 4, the same five types the statistics screen reads; each type has
        // its own stats keys plus three board slots.
        for (int gameType = 0; gameType < 5; gameType++) {
            editor.putInt(gameType + "_KEY_STATS_BEST_TIME_SUFFIX", 0);
            editor.putInt(gameType + "_KEY_STATS_AVERAGE_TIME_SUFFIX", 0);
            editor.putInt(gameType + "_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0);
            editor.putString(gameType + "_KEY_LAST_PLAYED_GAME_SUFFIX", "");

            for (int boardIndex = 0; boardIndex < 3; boardIndex++) {
                // Slots 0 and 1 use the type, an underscore and the slot as prefix, while slot 2
                // uses the bare type; for game type 3 the prefixes are "3_0", "3_1" and "3",
                // giving keys such as "3_1KEY_GAME_TIME_SUFFIX".
                String boardSuffix = (boardIndex == 2) ? ("" + gameType) : (gameType + "_" + boardIndex);
                editor.putInt(boardSuffix + "KEY_GAME_PLAYING_SUFFIX", 0);
                editor.putInt(boardSuffix + "KEY_GAME_FINISHED_SUFFIX", 0);
                editor.putString(boardSuffix + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
                editor.putString(boardSuffix + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");
                editor.putInt(boardSuffix + "KEY_GAME_TIME_SUFFIX", 0);
                editor.putInt(boardSuffix + "KEY_GAME_BEST_TIME_SUFFIX", 0);
            }
        }
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so the dialog below appears without waiting for disk.
        editor.apply();

        // Show Alert
        AlertDialog alertDialog = new AlertDialog.Builder(OptionsActivity.this).create();
        alertDialog.setTitle(getString(R.string.Alert));
        alertDialog.setMessage(getString(R.string.clear_all_confirm));
        // OK only dismisses the dialog; the data is already reset when it appears.
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }


    /**
     * Stores the chosen type under KEY_OPTION_HIGHLIGHT_IMAGE and swaps the preview picture: type
     * 0 shows spark3_y, any other value shows circle. The preview is looked up by tag, so it
     * relies on the image onCreate adds to mainLayout.
     */
    public void setHighlightImage(int type) {
        RelativeLayout lo = findViewById(R.id.mainLayout);
        ImageView iv = lo.findViewWithTag(highlightImageTag);
        iv.setImageResource((type == 0) ? R.drawable.spark3_y : R.drawable.circle);

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_OPTION_HIGHLIGHT_IMAGE", type);
        editor.apply();
    }

    /**
     * Starts an ACTION_VIEW intent for the policy page so an app that handles web addresses shows
     * it, with this activity left underneath.
     */
    public void openPrivacyPolicy() {
        String url = "http://publisher.example/privacy-policy/" ;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }


    /**
     * Asks for confirmation first: only the OK button calls clearAllData, and the cancel button's
     * empty listener just lets the dialog close.
     */
    public void btnClearAllOnClick(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(OptionsActivity.this).create();
        alertDialog.setTitle(getString(R.string.clear_all_qn));
        alertDialog.setMessage(getString(R.string.clear_all_msg));
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                    clearAllData();
            }
        });
        alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }


    /**
     * Saves a checkbox's state as 1 or 0 under OPTION_KEY_PREFIX plus the option index, the same
     * key pattern onCreate reads back. It runs from the checked-change listener, so programmatic
     * setChecked calls reach it as well as taps.
     */
    public void checkboxOnClick(View v){
        CheckBox cb = (CheckBox) v;
        // For the third box the tag is 102, giving option 2 and the key "OPTION_KEY_PREFIX2".
        int option = ((int) cb.getTag()) - checkboxBaseId;
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("OPTION_KEY_PREFIX" + Integer.toString(option), cb.isChecked() ? 1 : 0);
        editor.apply();

        // Option 2 also toggles the preview; INVISIBLE keeps its space, so nothing around it
        // moves.
        if (option == 2) {
            RelativeLayout lo = findViewById(R.id.mainLayout);
            ImageView iv = lo.findViewWithTag(highlightImageTag);
            iv.setVisibility(cb.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        // Positions and sizes below are in 320 by 480 reference units, scaled by multiplying
        // before dividing so integer division loses under a pixel; on a 1080 by 1920 screen, x of
        // 20 becomes 20 * 1080 / 320 = 67.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);
        Typeface arialRounded = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        // Textview - Title
        TextView tvTitle = new TextView(OptionsActivity.this);
        tvTitle.setText(R.string.options);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, 33 * screenHeight / 480);
        params.leftMargin = 0;
        params.topMargin = 18 * screenHeight / 480;
        tvTitle.setLayoutParams(params);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(arialRounded);
        tvTitle.setTextColor(Color.rgb(232, 244, 190));
        // Text is two thirds of the title height; with screenHeight 1920 the height is 33 * 1920 /
        // 480 = 132 px and the text 88 px.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22f * params.height / 33f);
        mainLayout.addView(tvTitle);

        // Button - Back
        Button btnBack = new Button(OptionsActivity.this);
        // 46 by 29 units at (20, 20); on 1080 by 1920 that is 155 by 116 px.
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

        // Button - Privacy policy
        Button btnPrivacyPolicy = new Button(OptionsActivity.this);
        params = new RelativeLayout.LayoutParams(70 * screenWidth / 100, 25 * screenHeight / 480);
        params.leftMargin = 15 * screenWidth / 100;
        // Top at 445 with height 25 ends the button at 470, just inside the bottom of the
        // reference screen.
        params.topMargin = 445 * screenHeight / 480;
        btnPrivacyPolicy.setLayoutParams(params);
        btnPrivacyPolicy.setIncludeFontPadding(false);
        btnPrivacyPolicy.setPadding(0,0,0,0);
        btnPrivacyPolicy.setText(R.string.privacy_policy);
        // With screenHeight 1920, 1920 * 30 / 480 = 120 and 14 * 120 / 42 = 40 px; padding and
        // font padding are removed so the text fits the 25-unit button.
        btnPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14f * ((float)screenHeight* 30/480) / 42f);
        Drawable btnBitmap = getResources().getDrawable(R.drawable.level_bgn_2);
        btnPrivacyPolicy.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{btnBitmap}));
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        mainLayout.addView(btnPrivacyPolicy);


        // Set the colors of the CheckBox and RadioButton when the state change
        int[][] checkedStates = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };
        // Both entries are white, so the box tint stays white whether checked or not; the empty
        // state set in checkedStates matches every state the checked entry misses.
        int[] checkboxColors = new int[]{
                Color.WHITE,
                Color.WHITE,
        };


        // CheckBoxes - options
        for (int i = 0; i < checkboxCount; i++) {
            CheckBox checkBox = new AppCompatCheckBox(OptionsActivity.this);
            params = new RelativeLayout.LayoutParams(280 * screenWidth / 320, 22 * screenHeight / 480);
            params.leftMargin = 20 * screenWidth / 320;
            // Rows step 42 units, with tops at 60, 102 and 144; the highlight label below
            // continues the pattern at 186 = 60 + 42 * 3.
            params.topMargin = (60 + 42 * i) * screenHeight / 480;
            checkBox.setLayoutParams(params);
            checkBox.setTextColor(Color.WHITE);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(checkedStates, checkboxColors));
            // Text is 12/22 of the row height, the same ratio the highlight label uses.
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * (params.height / 22f));
            checkBox.setTag(checkboxBaseId + i);
            // The listener is attached before the restore loop near the end of onCreate calls
            // setChecked, so restoring a checked box also runs checkboxOnClick and writes the same
            // value back.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkboxOnClick(buttonView);
                }
            });

            // Add text to the checkbox
            switch (i) {
                // Label order must match the option numbers checkboxOnClick stores, with index 2
                // the one that controls the preview.
                case 0:
                    checkBox.setText(R.string.option_show_timer);
                    break;
                case 1:
                    checkBox.setText(R.string.option_auto_update_memo);
                    break;
                case 2:
                    checkBox.setText(R.string.option_highlight_current);
                    break;
            }

            mainLayout.addView(checkBox);
        }

        // Textview - Highlight image
        TextView tvHighlightImage = new TextView(OptionsActivity.this);
        params = new RelativeLayout.LayoutParams(280 * screenWidth / 320, 22 * screenHeight / 480);
        params.leftMargin = 20 * screenWidth / 320;
        params.topMargin = 186 * screenHeight / 480;
        tvHighlightImage.setLayoutParams(params);
        tvHighlightImage.setTextColor(Color.WHITE);
        tvHighlightImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * (params.height / 22f));
        tvHighlightImage.setText(R.string.option_highlight_image);
        mainLayout.addView(tvHighlightImage);


        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // A missing key reads as type 0; the value seeds both the radio selection and the preview
        // picture.
        final int highlightImageType = prefs.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", 0);


        AppCompatRadioButton[] rb = new AppCompatRadioButton[2];


        RadioGroup rgHighlightImage = new RadioGroup(OptionsActivity.this);
        rgHighlightImage.setOrientation(RadioGroup.VERTICAL);
        // 68 units tall, exactly two 34-unit radio rows stacked vertically.
        params = new RelativeLayout.LayoutParams(128 * screenWidth / 320, 68 * screenHeight / 480);
        params.leftMargin = 39 * screenWidth / 320;
        params.topMargin = 229 * screenHeight / 480;
        rgHighlightImage.setLayoutParams(params);

        // Radio tint is white whether enabled or not, since the empty set catches whatever the
        // enabled entry misses.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colorList = new int[]{
                Color.WHITE,
                Color.WHITE
        };

        Log.d("DEBUG", "screenHeight " + screenHeight);

        for (int i = 0; i < 2; i++) {
            rb[i] = new AppCompatRadioButton(OptionsActivity.this);
            // Ids 200 and 201 let check and getCheckedRadioButtonId translate to highlight types 0
            // and 1 by adding or subtracting radioBaseId.
            rb[i].setId(radioBaseId + i);

            params = new RelativeLayout.LayoutParams(128 * screenWidth / 320, 34 * screenHeight / 480);
            params.leftMargin = 0;
            params.topMargin = 0;
            Log.d("DEBUG", "topMargin " + i + " : " + params.topMargin);

            rb[i].setText((i == 0) ? R.string.option_type_1 : R.string.option_type_2);
            rb[i].setTextColor(Color.WHITE);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(rb[i], new ColorStateList(states, colorList));
            rb[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * (params.height / 34f));
            rb[i].setLayoutParams(params);
            rgHighlightImage.addView(rb[i]);
        }
        // Selecting the saved choice before attaching the listener keeps this restore from calling
        // setHighlightImage and rewriting the preference.
        rgHighlightImage.check(radioBaseId + highlightImageType);
        rgHighlightImage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For the second button the id is 201, so type is 1 and the preview switches to
                // the circle image.
                int type = group.getCheckedRadioButtonId() - radioBaseId;
                setHighlightImage(type);
            }
        });
        mainLayout.addView(rgHighlightImage);


        // ImageView - Highlighting Preview
        View view = new View(OptionsActivity.this);
        // The square takes the smaller of the width- and height-scaled 60 units; on 1080 by 1920
        // that is min(202, 240) = 202 px.
        int imageSize = 60 * screenWidth / 320;
        if (imageSize > 60 * screenHeight / 480)
            imageSize = 60 * screenHeight / 480;
        params = new RelativeLayout.LayoutParams(imageSize, imageSize);
        final int leftMargin = 147 * screenWidth / 320;
        final int topMargin = 234 * screenHeight / 480;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        view.setLayoutParams(params);
        view.setBackgroundColor(Color.rgb(152, 245, 255));
        mainLayout.addView(view);

        ImageView previewImage = new ImageView(OptionsActivity.this);
        previewImage.setTag(highlightImageTag);
        // Inset 3/60 on each side with size 54/60, so 3 + 54 + 3 fills the square and the colored
        // background view shows as a thin border.
        params = new RelativeLayout.LayoutParams(imageSize * 54/60, imageSize * 54/60);
        params.leftMargin = leftMargin + imageSize * 3/60;
        params.topMargin = topMargin + imageSize * 3/60;
        previewImage.setLayoutParams(params);
        previewImage.setImageResource((highlightImageType == 0) ? R.drawable.spark3_y : R.drawable.circle);
        mainLayout.addView(previewImage);

        TextView tvHighlightPreview = new TextView(OptionsActivity.this);
        params = new RelativeLayout.LayoutParams(imageSize * 44/60, imageSize * 44/60);

        // The sample digit is centred the same way (8 + 44 + 8 = 60), and its text is 38/44 of
        // that box.
        params.leftMargin = leftMargin + imageSize * 8/60;
        params.topMargin = topMargin + imageSize * 8/60;
        tvHighlightPreview.setLayoutParams(params);
        tvHighlightPreview.setGravity(Gravity.CENTER);
        tvHighlightPreview.setTypeface(arialRounded);
        tvHighlightPreview.setTextColor(Color.BLACK);
        tvHighlightPreview.setText("2");
        tvHighlightPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38f * (params.height / 44f));
        mainLayout.addView(tvHighlightPreview);

        // Textview - Clear all data
        TextView tvClearAllData = new TextView(OptionsActivity.this);
        params = new RelativeLayout.LayoutParams(280 * screenWidth / 320, 30 * screenHeight / 480);
        params.leftMargin = 20 * screenWidth / 320;
        // The label and the clear button share this 385 row; the button runs from 230 to 290 of
        // 320.
        params.topMargin = 385 * screenHeight / 480;
        tvClearAllData.setLayoutParams(params);
        tvClearAllData.setTextColor(Color.WHITE);
        tvClearAllData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * (params.height / 30f));
        tvClearAllData.setText(R.string.option_clear_all_data);
        mainLayout.addView(tvClearAllData);

        //  Button - Clear
        Button btnClearAll = new Button(OptionsActivity.this);
        params = new RelativeLayout.LayoutParams(60 * screenWidth / 320, 30 * screenHeight / 480);
        params.leftMargin = 230 * screenWidth / 320;
        params.topMargin = 385 * screenHeight / 480;
        btnClearAll.setLayoutParams(params);
        btnClearAll.setText(R.string.clear);
        btnClearAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f * (params.height / 30f));
        btnClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnClearAllOnClick(v);
            }
        });
        mainLayout.addView(btnClearAll);


        // Runs after all views exist because each box is found by its tag in mainLayout; a missing
        // key reads as 0, unchecked.
        for (int i = 0; i < checkboxCount; i++) {
            int val = prefs.getInt("OPTION_KEY_PREFIX" + Integer.toString(i), 0);
            CheckBox cb = mainLayout.findViewWithTag(checkboxBaseId + i);
            // setChecked fires the listener only when the state changes, so a stored 0 on a new
            // unchecked box writes nothing, while a stored 1 runs checkboxOnClick.
            cb.setChecked(val == 1);
            if (i == 2) {
                // Needed because an unchanged unchecked box never reaches the listener, which
                // would leave the preview visible.
                previewImage.setVisibility(cb.isChecked()? View.VISIBLE : View.INVISIBLE);
            }
        }


        // Stacks background, image and digit from bottom to top: on API 21 and later by rising
        // elevation, otherwise by calling bringToFront in that order so the last call ends on top.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(10);
            previewImage.setElevation(11);
            tvHighlightPreview.setElevation(12);
        } else {
            view.bringToFront();
            previewImage.bringToFront();
            tvHighlightPreview.bringToFront();
            mainLayout.requestLayout();
            mainLayout.invalidate();
        }


    }

}
