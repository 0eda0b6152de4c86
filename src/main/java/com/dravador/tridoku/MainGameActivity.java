/*
 * Runs one game of a triangular sudoku with 81 triangles in nine rows of a 9×17 grid. Its memo
 * helpers rule a digit out of a cell when it already sits in the same nine-cell region, on one of
 * six nine-cell lines through the cell, or in a touching triangle. onCreate reads the clues and
 * solution from an asset, may shift the digits and restore saved progress, then builds every view
 * in code and later finds each one by a numeric tag. Taps, the numpad and the buttons go through
 * selectCell, inputNumber and the memo helpers, which change the SudokuCell array and its views
 * together. recordState then snapshots the grid into the undo history and SharedPreferences, and
 * checkCompletion compares each cell with its solution before opening the win dialog, whose answer
 * returns through onActivityResult.
 */
package com.dravador.tridoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainGameActivity extends AppCompatActivity {

	
	/** class for the sudoku cell/main data structure **/
	SudokuCell[][] cells;

	/**
	 * selectedRow and selectedCol stay -1 until a cell is picked, and every input path checks for
	 * that. boardLeft, boardTop, cellWidth, cellHeight and spacing are pixel sizes scaled from a
	 * 320-wide layout, and handleTouch reuses them to map touches back to cells. highlightImage
	 * chooses the drawable for same-number marks.
	 */
	int selectedRow, selectedCol, levelId, difficulty, spacing, boardLeft, boardTop, highlightImage;
	/**
	 * historyIndex points at the history entry that matches the board on screen. digitCounts
	 * caches how many of each digit are placed, so updateDigitCounts rewrites only the counters
	 * that changed. elapsedSeconds is capped at 5999 and shown as mm:ss.
	 */
	int cellWidth, cellHeight, hintMode, historyIndex, elapsedSeconds, digitCounts[];

	// view tags and board dimensions
	final int numpadTagBase = 10, counterTagBase = 20, numberTagBase = 2000, triangleTagBase = 3000, memoTagBase = 4000, markTagBase = 6000, undoButtonTag = 20001, redoButtonTag = 20002, hintButtonTag = 20003, memoButtonTag = 20005, timerTextTag = 10007, digitCount = 9, gridColumns = 17;

	// used for undo/redo
	Vector<String> history;

	// game state and options
	boolean paused, solved, isReady, memoMode, initialized, showTimer, autoRemoveMemos, highlightSameNumbers, unlimitedMode;
	
	/**
	 * Fires a GameTimerTask once a second from onCreate on. It is cancelled in onDestroy, or by
	 * the task itself once the puzzle is solved.
	 */
	Timer gameTimer;
	
	// result of the win dialog
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras = null;
		if (data != null)
			extras = data.getExtras();
		
		
		Log.d("DEBUG", "on result...");
		boolean isNextLevel = false;
	 
		if (extras != null)
		{
			isNextLevel = extras.getBoolean("next_level"); // true if user clicked "next"
			Log.d("DEBUG", "isNextLevel is " + isNextLevel);
		}
			
		if (isNextLevel)
			startNewLevel();
		else
		{
			finish();
			overridePendingTransition (0,0);
		}	
	}

	/**
	 * Empties the selected cell's number and memos. It does nothing with no selection or on a
	 * clue. Counters are updated before recordState saves the step. Highlights and text colour are
	 * reset only when a digit was actually removed.
	 */
	private void clearSelectedCell()
	{
		if (selectedCol < 0 || selectedRow < 0)
			return;
		SudokuCell cell = cells[selectedRow][selectedCol];
		if (!cell.editable)
			return;
		if (!isValidCell(selectedCol, selectedRow))
			return;
		
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		// The tag bases keep the view groups apart. Number views use 2000 + y*17 + x, up to 2152.
		// Triangles start at 3000, and memos use 4000 + (y*17 + x)*9 + digit index, up to 5376.
		// Highlight marks start at 6000.
		TextView textView = (TextView)layout.findViewWithTag(selectedRow * gridColumns + numberTagBase + selectedCol);
		textView.setText("");
		int oldValue = cell.number;
		cell.number = 0;

		cell.candidates.clear();
		for (int i = 0; i < digitCount; ++i)
		{
			// Each cell owns nine consecutive memo tags, one per digit index 0-8. For example,
			// cell x = 8, y = 0 gets 4072 to 4080.
			TextView memo = (TextView) layout.findViewWithTag((selectedRow * gridColumns + selectedCol) * digitCount + memoTagBase + i);
			memo.setVisibility(View.INVISIBLE);
		}
		
		updateDigitCounts();
		
		// Passing false also writes the board to SharedPreferences, so a cleared cell survives
		// leaving the game.
		recordState(false);
		
		if (oldValue != 0)
		{
			highlightMatching(0); // clear highlights
			updateNumberColor(selectedCol, selectedRow, 0, oldValue);
		}
	}
	
	/**
	 * Rewrites every empty cell's memos to exactly the digits still possible there. It adds
	 * missing ones and removes all others, including memos the player set by hand. The first pass
	 * marks the digits used in each region and on each of the six lines. The second pass, for each
	 * empty cell, also strikes digits held by touching triangles.
	 */
	private void updateMemoCandidates()
	{
		// regions[r][d] and groups[line][d] start true and mean digit d + 1 is still free in
		// region r or on that line. groups has one row per lineMask bit, so there are six.
		boolean regions[][] = new boolean[digitCount][digitCount], groups[][] = new boolean[6][digitCount];
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < digitCount; ++x)
            {
				regions[y][x] = true;
				if (y < 6)
					groups[y][x] = true;
            }
        
        // Mark the numbers already used in each region and each line. Then set memos accordingly.
        for (int y = 0; y < digitCount; ++y)
        	for (int x = 0; x < gridColumns; ++x)
        	{
        		if (!isValidCell(x, y))
        			continue;
        		SudokuCell cell = cells[y][x];
        		if (cell.number != 0)
        		{
        			regions[cell.region][cell.number - 1] = false;
        			
        			// Bit k of lineMask (values 1 to 32) puts the cell on line k. A cell where two
        			// lines cross clears the digit on both lines.
        			if ((cell.lineMask & 1) == 1)
        				groups[0][cell.number - 1] = false;
        			if ((cell.lineMask & 2) == 2)
        				groups[1][cell.number - 1] = false;
        			if ((cell.lineMask & 4) == 4)
        				groups[2][cell.number - 1] = false;
        			
        			if ((cell.lineMask & 8) == 8)
        				groups[3][cell.number - 1] = false;
        			if ((cell.lineMask & 16) == 16)
        				groups[4][cell.number - 1] = false;
        			if ((cell.lineMask & 32) == 32)
        				groups[5][cell.number - 1] = false;
        		}
        	}

        boolean neighbours[] = new boolean[digitCount];
        
        // Now examine the board again, filling in the available memos
        for (int y = 0; y < digitCount; ++y)
        	for (int x = 0; x < gridColumns; ++x)
        	{
        		if (!isValidCell(x, y))
        			continue;
        		SudokuCell cell = cells[y][x];
        		if (cell.number != 0)
        			continue;
        		
        		for (int i = 0; i < digitCount; ++i)
        			neighbours[i] = true;
        		
        		// Find neighbouring cells' numbers and mark these out
        		for (int investigateY = y - 1; investigateY <= y + 1; ++investigateY)
        		{
        			// pointsUp marks upward triangles, whose tip row is the one above; a downward
        			// triangle's tip row is below. Cells meeting only at a corner still count as
        			// neighbours.
        			int start = x - 2, end = x + 2;
        			if (cell.pointsUp && investigateY == y - 1 || !cell.pointsUp && investigateY == y + 1)
        			{
	        			// the row at the triangle's tip only touches three cells
	        			start = x - 1;
	        			end = x + 1;
        			}
        			
        			// For an upward cell at x = 8, y = 4, the row above is scanned over x 7 to 9,
        			// and rows 4 and 5 over x 6 to 10. isValidCell drops slots off the board. The
        			// cell itself is empty, so scanning it strikes nothing.
        			for (int investigateX = start; investigateX <= end; ++investigateX)
	    			{
	        			if (!isValidCell(investigateX, investigateY))
	        				continue;
	    				if (cells[investigateY][investigateX].number != 0)
	    					neighbours[cells[investigateY][investigateX].number - 1] = false;
	    			}
        		}

        		for (int i = 0; i < digitCount; ++i)
        		{
        			boolean matched = true;
        			// A digit survives only if it is free in the cell's region, among the touching
        			// cells, and on every line whose bit is set. Lines the cell is not on are
        			// ignored.
        			if (!regions[cell.region][i] || !neighbours[i])
        				matched = false;
        			if ((cell.lineMask & 1) == 1 && !groups[0][i])
        				matched = false;
        			if ((cell.lineMask & 2) == 2 && !groups[1][i])
        				matched = false;

        			if ((cell.lineMask & 4) == 4 && !groups[2][i])
        				matched = false;
        			
        			if ((cell.lineMask & 8) == 8 && !groups[3][i])
        				matched = false;
        			if ((cell.lineMask & 16) == 16 && !groups[4][i])
        				matched = false;

        			if ((cell.lineMask & 32) == 32 && !groups[5][i])
        				matched = false;

        			// Only digits whose state flips touch the set and the view, so repeating this
        			// hint leaves unchanged memos alone.
        			if (matched != cell.candidates.contains(i + 1)) // mismatched
        			{
        				if (matched) // should add to candidates
        					cell.candidates.add(i + 1);
        				else
	        				cell.candidates.remove(i + 1);
        				TextView memo = (TextView) layout.findViewWithTag((y * gridColumns + x) * digitCount + memoTagBase + i);
        				memo.setVisibility(matched ? View.VISIBLE : View.INVISIBLE);
        			}
        		}
        	}
        		
	}
	
	/**
	 * Offers two hint kinds in a single-choice list. hintMode is reset to 0 to match the item that
	 * is checked by default, the list updates it, and the OK button acts on it. Choice 0 fills one
	 * random empty cell. Choice 1 recomputes all memos and records them as one undoable, saved
	 * step.
	 */
	private void showHintDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.show_hint_title));
		hintMode = 0;
  		final CharSequence[] items = { getString(R.string.hint_single), getString(R.string.hint_auto_memo) };
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	Log.d ("DEBUG", "on click " + item);
            	hintMode = item;
            }
        });
        
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
                if (hintMode == 0)
                	revealRandomHint();
                else
                {
                	updateMemoCandidates();
                	recordState(false);
                }
        	}
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int id) {
                // nvm
            }
        });
		   
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Loads the saved numbers, memos and time when this level's playing flag is set. Otherwise it
	 * returns false and the puzzle stays as read from the asset. Unlimited games save under the
	 * difficulty alone, other games under difficulty_levelId such as "1_3". recordState,
	 * saveBoardState, checkCompletion and the timer build the same key.
	 */
	private boolean restoreSavedGame()
	{
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		String key = (unlimitedMode ? "" + difficulty : "" + difficulty + '_' + levelId);
		int playing = sharedPref.getInt(key + "KEY_GAME_PLAYING_SUFFIX", 0);
		if (playing == 0)
			return false;
		if (sharedPref.getInt(key + "KEY_GAME_FINISHED_SUFFIX", 0) == 1 && playing == 0)
			elapsedSeconds = 0;
		else
			elapsedSeconds = sharedPref.getInt(key + "KEY_GAME_TIME_SUFFIX", 0);
		// These are the 153-slot strings that recordState writes. loadBoardState overwrites the
		// number of every valid cell from them, clues included.
		loadBoardState(sharedPref.getString(key + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", ""),
				sharedPref.getString(key + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", ""));
		return true;
	}

	/**
	 * Collects each empty valid cell as an "x,y" string, picks one at random, selects it and
	 * enters its solution as a real number. Memo mode is forced off around inputNumber so the hint
	 * is not stored as a memo, then restored. inputNumber records the move and checks for a win
	 * just as for a tap. Nothing happens when no cell is empty.
	 */
	private void revealRandomHint()
	{
		Vector<String> emptyCells = new Vector<String>();
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (isValidCell(x, y) && cells[y][x].number == 0)
					emptyCells.add(x + "," + y);
			}
		if (emptyCells.size() > 0)
		{
			String[] parts = emptyCells.elementAt(new Random().nextInt(emptyCells.size())).split(",");
			if (parts.length == 2)
			{
				int x = Integer.parseInt(parts[0]);
				int y = Integer.parseInt(parts[1]);
				SudokuCell cell = cells[y][x];
				selectCell(x, y);
				boolean memoModePrev = this.memoMode;
				this.memoMode = false;
				inputNumber(cell.solution);
				this.memoMode = memoModePrev;
			}
		}
	}
	
	/**
	 * Builds the whole screen in code and loads the puzzle, and the order matters. The numpad and
	 * counters must exist before updateDigitCounts. Cells must be filled and restored before the
	 * board views read their numbers and memos. The first history entry is recorded without
	 * saving, and the timer starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_game);
		elapsedSeconds = 0;
		selectedCol = -1;
		selectedRow = -1;
		paused = solved = false;
		history = new Vector<String>();
		historyIndex = -1;
		digitCounts = new int[digitCount];
		for (int i = 0; i < digitCount; ++i)
			digitCounts[i] = 0;
			
		Bundle bundle = getIntent().getExtras();
		// startNewLevel relaunches without a levelId extra, so this reads 0. Unlimited mode
		// replaces it below anyway.
		levelId = bundle.getInt("levelId");
		difficulty = bundle.getInt("diff");
		unlimitedMode = bundle.getBoolean("isUnlimitedMode");
		
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		// Options are stored as 0/1 ints under OPTION_KEY_PREFIX plus an index. Indices 0 to 2 set
		// the timer display, automatic memo removal and same-number highlighting, and any higher
		// index is ignored.
		for (int i = 0; i < OptionsActivity.checkboxCount; ++i)
		{
			boolean value = (sharedPref.getInt("OPTION_KEY_PREFIX" + Integer.toString(i), 0) == 1);
			switch(i)
			{
				case 0: showTimer = value; break;
				case 1: autoRemoveMemos = value; break;
				case 2: highlightSameNumbers = value; break;
			}
		}
		highlightImage = sharedPref.getInt("KEY_OPTION_HIGHLIGHT_IMAGE", 0);

		isReady = true;
		initialized = true;

		// initialize display metrics
		Display display = getWindowManager().getDefaultDisplay();
		// All sizes scale from a 320×480 reference. On a 640-wide screen, cellWidth is 66,
		// cellHeight 60, spacing 2, boardLeft 20 and cellStep 34, which is half a triangle width
		// plus one, so neighbouring triangles interlock.
		int maxWidth = display.getWidth();
		int maxHeight = display.getHeight();
		float originX = (float)(10.0 * maxWidth / 320.0);
		float originY = (float)(maxHeight * 20.0 / 480.0);
		boardLeft = (int)originX;
		boardTop = (int)originY;
		// horizontal distance between neighbouring triangles
		float cellStep = maxWidth * 17 / 320;
		spacing = (int)(1.0 * maxWidth / 320.0);
		cellHeight = (int)(30.0 * maxWidth / 320.0);
		cellWidth = (int)(maxWidth * 33.0 / 320.0);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
		// initialize top bar texts
		int panelTop = 343 * maxHeight / 480;
		// Square buttons take the smaller of the width-scaled and height-scaled size. On 640×1280
		// that is min(70, 93) = 70 pixels, so they fit in both directions.
		int minDim = Math.min(maxWidth * 35 / 320, maxHeight * 35 / 480);
		

		String modeName = unlimitedMode ? getString(R.string.unlimited) : getString(R.string.level) + " " + (difficulty * 2 + levelId + 1);
		String levelText = getString(Difficulty.getNameResource(difficulty)) + " - " + modeName;
		TextView tV = new TextView(this);
		RelativeLayout.LayoutParams lp = new LayoutParams(maxWidth * 160 / 320, maxHeight * 20 / 480);
		lp.leftMargin = maxWidth * 148 / 320;
		lp.topMargin = panelTop;
		tV.setLayoutParams(lp);
		tV.setText(levelText);
		tV.setGravity(Gravity.CENTER);
		tV.setTypeface(tf);
		tV.setTextColor(0xFFffffff);		
		// Text sizes are given in pixels as a fraction of the view height, here one half, so the
		// text scales with the screen like the layout does.
		tV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 20.0 * 10.0));
		layout.addView(tV);
		
		// timer text
		tV = new TextView(this);
		lp = new LayoutParams(maxWidth * 160 / 320, maxHeight * 20 / 480);
		lp.leftMargin = maxWidth * 148 / 320;
		lp.topMargin = panelTop + 24 * maxHeight / 480;
		tV.setLayoutParams(lp);
		tV.setTag(timerTextTag);
		tV.setGravity(Gravity.CENTER);
		tV.setTypeface(tf);
		tV.setTextColor(0xFFffffff);
		tV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 20.0 * 10.0));
		// The timer text is still created and updated when hidden, so the option only controls
		// visibility.
		tV.setVisibility(showTimer ? View.VISIBLE : View.INVISIBLE);
		layout.addView(tV);

		Button btn;
		
		// instantiate memo button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 148 / 320;
		lp.topMargin = panelTop + 46 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setTag(memoButtonTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_memo) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 memoOnClick(v);
		    }
		});
		layout.addView(btn);
		/*** end memo button ***/
		
		// undo button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 192 / 320;
		lp.topMargin = panelTop + 46 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setTag(undoButtonTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_undo) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 undoMove();
		    }
		});
		layout.addView(btn);
		// end undo button
		
		// redo button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 235 / 320;
		lp.topMargin = panelTop + 46 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setTag(redoButtonTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_redo) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 redoMove();
		    }
		});
		layout.addView(btn);
		// end redo button

		// second row of buttons
		
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 148 / 320;
		lp.topMargin = panelTop + 91 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_clear) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 clearSelectedCell();
		    }
		});
		layout.addView(btn);
		/*** end clear button ***/

		
		// instantiate hint button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 192 / 320;
		lp.topMargin = panelTop + 91 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setTag(hintButtonTag);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_hint) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 showHintDialog();
		    }
		});
		layout.addView(btn);
		/*** end hint button ***/
		
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 235 / 320;
		lp.topMargin = panelTop + 91 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_restart) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 restartOnClick(v);
		    }
		});
		layout.addView(btn);
		/*** end restart button ***/

		// home button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 277 / 320;
		lp.topMargin = panelTop + 91 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_home) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 goHome();
		    }
		});
		layout.addView(btn);
		/*** end home button ***/
		
		// help button
		btn = new Button(this);
		lp = new LayoutParams(minDim, minDim);
		lp.leftMargin = maxWidth * 277 / 320;
		lp.topMargin = panelTop + 46 * maxHeight / 480;
		btn.setLayoutParams(lp);
		btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.icon_question) }));
		btn.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 openHelp();
		    }
		});
		layout.addView(btn);
		/*** end help button ***/

		// check banner
		Button banner = new Button(this);
		lp = new LayoutParams(maxWidth * 104 / 320, maxHeight * 23 / 480);
		lp.leftMargin = maxWidth * 211 / 320;
		lp.topMargin = maxHeight * 10 / 480;
		banner.setLayoutParams(lp);
		banner.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_banner4) }));
		banner.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 checkMistakes();
		    }
		});
		banner.setPadding(0, 0, 0, 0);
		banner.setTypeface(null,Typeface.BOLD);
		banner.setTextColor(0xFFffffff);
		banner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 23.0 * 12.0));
		banner.setText(R.string.check);
		layout.addView(banner);
		/*** end check banner ***/

		// new game banner
		banner = new Button(this);
		lp = new LayoutParams(maxWidth * 104 / 320, maxHeight * 23 / 480);
		lp.leftMargin = maxWidth * 211 / 320;
		lp.topMargin = maxHeight * 40 / 480;
		banner.setLayoutParams(lp);
		banner.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_banner4) }));
		banner.setOnClickListener(new OnClickListener() {
			 public void onClick(View v) {
				 confirmNewGame();
		    }
		});
		banner.setPadding(0, 0, 0, 0);
		banner.setTypeface(null,Typeface.BOLD);
		banner.setTextColor(0xFFffffff);
		banner.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 23.0 * 12.0));
		banner.setText(R.string.new_game);
		banner.setVisibility(unlimitedMode ? View.VISIBLE : View.INVISIBLE);
		layout.addView(banner);
		/*** end new game banner ***/

		
		int numbuttonTopY = (int)((cellHeight + spacing) * 9 + originY) + maxHeight * 10 / 480;
		// initialize numpad
		int marginBetweenButtons = maxWidth * 10 / 320;
		// The remaining-count badge is 20/35 of a key. It is offset 17/35 of a key to the right
		// and down, so it overlaps the lower right of its numpad key.
		int counterSize = minDim * 20 / 35;
		for (int y = 0; y < 3; ++y)
			for (int x = 0; x < 3; ++x)
			{
				btn = new Button(this);
				lp = new LayoutParams(minDim, minDim);
				lp.leftMargin = maxWidth * 8 / 320 + x * (minDim + marginBetweenButtons);
				lp.topMargin = numbuttonTopY + y * (minDim + marginBetweenButtons);
				btn.setLayoutParams(lp);
				int value = 3 * y + x;
				// Tags 10 to 18 follow reading order, so the handler turns a tag back into its
				// digit. For example, the key at y = 1, x = 2 has tag 15 and enters 6.
				btn.setTag(y * 3 + numpadTagBase + x);
				btn.setPadding(0, 0, 0, 0);
				btn.setTypeface(tf);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 35.0 * 22.0));
				btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_number) }));
				btn.setText("" + (value + 1));
				btn.setOnClickListener(new OnClickListener() {
					 public void onClick(View v) {
						 int pressed = (int)v.getTag() - numpadTagBase + 1;
						 inputNumber(pressed);
				    }
				});
				layout.addView(btn);
				/*** end numpad ***/
				
				// instantiate number remaining counters
				TextView item = new TextView(this);
				item.setText("0");
				lp = new LayoutParams(counterSize, counterSize);
				lp.leftMargin = maxWidth * 8 / 320 + x * (minDim + marginBetweenButtons) + minDim * 17 / 35;
				lp.topMargin = numbuttonTopY + y * (minDim + marginBetweenButtons) + minDim * 17 / 35;
				item.setLayoutParams(lp);
				item.setGravity(Gravity.CENTER);
				item.setTypeface(tf);
				item.setTextColor(0xFF888888);
				item.setTag(y * 3 + counterTagBase + x);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(lp.height / 20.0 * 9.0));
				layout.addView(item);
				
				// From API 21, elevation keeps the badge above its key. Older versions rely on
				// draw order through bringToFront.
				if (Build.VERSION.SDK_INT >= 21)
				{
					btn.setElevation(10);
					item.setElevation(11);
				}
				else
				{
					btn.bringToFront();
					item.bringToFront();
				}
			}
		

		// -1 means no shift has been chosen yet. Outside unlimited mode it stays -1 and is never
		// applied.
		int digitShift = -1;
		
		if (unlimitedMode)
		{
			String unlimitedLevels = "";

			String lastGameKey = difficulty + "_KEY_LAST_PLAYED_GAME_SUFFIX";
			String lastGame = sharedPref.getString(lastGameKey, "");
			boolean resuming = false;
			// A stored "levelId_digitShift" means an unlimited game is in progress, and reusing it
			// resumes the same puzzle with the same shift. An unparsable value falls back to level
			// 0 with no shift. The value is cleared on a win and by startNewLevel.
			if (lastGame.length() > 0)
			{
				String[] parts = lastGame.split("_");
				if (parts.length == 2)
				{
					try
					{
						levelId = Integer.parseInt(parts[0]);
						digitShift = Integer.parseInt(parts[1]);
					}
					catch (NumberFormatException e)
					{
						levelId = 0;
						digitShift = 0;
					}
					// Resuming is set even after the parse fallback, so the recent-levels list is
					// left untouched for a resumed game.
					resuming = true;
				}
			}

			Random r = new Random();
			// A new game, or a stored value with no single underscore, gets a random shift from 0
			// to 8.
			if (digitShift == -1)
				digitShift = r.nextInt(digitCount);
			
			Log.d ("DEBUG", "digitShift = " + digitShift);
			
			SharedPreferences.Editor editor = sharedPref.edit();
			// For a new level, it draws a number from 2 to 599 and redraws while that number is in
			// this difficulty's recent list. It gives up after 101 draws, so a repeat is possible
			// but rare.
			if (!resuming)
			{
				levelId = r.nextInt(598) + 2; // 2 to 599 inclusive
				
				String recentLevelsKey = difficulty + "_KEY_UNLIMITED_LAST_GAME_SUFFIX";
				unlimitedLevels = sharedPref.getString(recentLevelsKey, "");
				
				String[] recentLevels = unlimitedLevels.split(",");
				String target = "" + levelId;
				boolean exists = false;
				
				if (unlimitedLevels.length() != 0)
				{
					 int i = 0;
					 do
					 {
						 exists = false;
						 
						 for (String recentLevel : recentLevels)
						 {
							 if (recentLevel.equals(target))
							 {
								exists = true;
								break;
							 }
						 }
						 
						 Log.d ("DEBUG", "looping level id = " + levelId);
						 if (exists)
						 {
							 levelId = r.nextInt(598) + 2;
							 target = "" + levelId;
						 }
						 ++i;
					 } while (exists && i <= 100);
					 
					 int startIndex = 0;
					 
					 // The recent list holds at most 30 levels. With 30 stored, the oldest is
					 // dropped and the new one appended, so 30 remain.
					 if (recentLevels.length >= 30)
						 startIndex = 1; // drop the oldest entry
					 
					 unlimitedLevels = "";
					 
					 for (int index = startIndex; index < recentLevels.length; ++index)
						unlimitedLevels += recentLevels[index] + ",";
					 
					 unlimitedLevels += target;
					 Log.d ("DEBUG", "newLastGames = " + unlimitedLevels);
				}
				else
					unlimitedLevels = target;
				editor.putString(recentLevelsKey, unlimitedLevels);
			}
			// This is written whether resuming or not. Leaving and reopening therefore returns to
			// the same puzzle and shift until a win or startNewLevel clears the value.
			editor.putString(lastGameKey, levelId + "_" + digitShift);
			editor.apply();
		}
		
		Log.d ("DEBUG", "final level id = " + levelId);
		String text = readAssetText("tri.txt");
		String[] lines = text.split("\n");
		String line = lines[difficulty * 600 + levelId].trim();
		Log.d ("DEBUG", "chosenDiff = " + difficulty + ", chosenlevelid = " + levelId + ": " + line);
		// "..,..." where . are the empty cell. The 2nd part is the final solution
		String[] parts = line.split(",");
		// Both strings have one character per board cell, 81 in all, consumed in row-major order
		// of valid cells through cnt.
		String clues = parts[0], solution = parts[1];
		
		// Every slot of the 9×17 grid gets a SudokuCell, so lookups at positions outside the
		// triangle never hit null. Those cells keep their defaults (editable false, candidates
		// null) and are skipped by the isValidCell checks.
		cells = new SudokuCell[digitCount][gridColumns];
		int cnt = 0;
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				cells[y][x] = new SudokuCell();
				if (!isValidCell(x, y))
					continue;
				
				// Cells with x+y even point upward and are flagged pointsUp, so orientation
				// alternates along a row.
				boolean pointsUp = ((x + y) % 2 == 0);
				SudokuCell cell = cells[y][x];
				cell.pointsUp = pointsUp;
				cell.centerX = (float)((originX + x * cellStep) + cellWidth / 2.0);
				
				// centerY is the triangle's centroid, a third of the height above its base. That
				// puts it two thirds down for an upward triangle and one third down for a downward
				// one. handleTouch measures distances to this point, and the mark and number views
				// are placed around it.
				cell.centerY = pointsUp ? 
						(float)((originY + (cellHeight + spacing) * y) + (2.0 * cellHeight) / 3.0) :
				        (float)((originY + (cellHeight + spacing) * y) + cellHeight / 3.0);
				        
				// This builds six lines of nine cells each. Bit 4 takes the first cell of every
				// row and bit 1 the last. Bit 2 takes the upward cells of the bottom row and bit 8
				// all of row 4. Bits 16 and 32 take one cell in row 4 and two in each later row
				// along the two inner diagonals.
				cell.lineMask = 0;
				if (x + y == 8) // forward
					cell.lineMask += 4;
				
				if (x - y == 8) // backward
					cell.lineMask += 1;
				
				if (y == 8 && pointsUp)
					cell.lineMask += 1 << 1;
				
				if (y == 4)
					cell.lineMask += 1 << 3;
				
				if ((x + y == 16) || (x + y == 17))
					cell.lineMask += 1 << 4;
				
				if ((x - y == 0) || (x - y == -1))
					cell.lineMask += 1 << 5;
				
		        // region holds the index 0-8, and each region has nine triangles. For example,
		        // rows 0-2 together (1+3+5 cells) form region 0.
		        switch (y)
		        {
		        	case 0: case 1: case 2: cell.region = 0; break;
		        	// Rows 3-5 and 6-8 are cut along the diagonals x - y and x + y. Each branch
		        	// takes 1, 3 and 5 cells from its three rows, or 5, 3 and 1, so every region
		        	// has nine cells.
		        	case 3: case 4: case 5:
			        	if (x - y <= 2)
			        		cell.region = 1;
			        	else if (x + y <= 13)
			        		cell.region = 2;
			        	else
			        		cell.region = 3;
		        		break;
		        	case 6: case 7: case 8:
		        		if (y - x >= 4)
			        		cell.region = 4;
			        	else if (x + y <= 13)
			        		cell.region = 5;
			        	else if (x - y <= 2)
			        		cell.region = 6;
			        	else if (x + y <= 19)
			        		cell.region = 7;
			        	else
			        		cell.region = 8;
		        		break;
		        }

				char num = clues.charAt(cnt);
				// Digits are read as the character code minus 48, the code of '0'. '.' marks an
				// empty cell.
				cell.number = num == '.' ? 0 : num - 48;
				cell.solution = solution.charAt(cnt) - 48;

				// editable comes only from the clue string and not from saved progress. Restored
				// player digits therefore stay editable, and clues never are.
				cell.editable = num == '.';
				cell.candidates = new HashSet<Integer>();
				
				if (unlimitedMode)
				{
					// Unlimited mode shifts every digit digitShift places around 1-9 and keeps 0 as
					// empty. With digitShift 2, 1 becomes 3 and 8 becomes 1; digitShift 0 leaves the
					// puzzle unchanged.
					cell.number = cell.number == 0 ? 0 : (cell.number + digitShift - 1) % 9 + 1;
					cell.solution = (cell.solution + digitShift - 1) % 9 + 1;
				}
				++cnt;
			}
		
        restoreSavedGame();
		// The numpad and counter views above must already exist, since this looks them up by tag.
		// The counts include the restored digits.
		updateDigitCounts();
		
        // Seeds history with the starting or restored board as entry 0, without saving. Undo can
        // return to that entry but never go earlier.
        recordState(true);
        
		// initialize big board
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.tri_board);
		int margin = maxWidth * 2 / 320;
		// The board image spans 16 cell steps plus one triangle width, from column 0 to column 16,
		// with a small margin on every side.
		lp = new LayoutParams((int)(16.0f * cellStep + cellWidth + margin * 2), cellHeight * digitCount + spacing * (digitCount - 1) + margin * 2);
		lp.leftMargin = (int)(originX - margin);
		lp.topMargin = (int)(originY - margin);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.FIT_XY);
		layout.addView(iv);
		
		Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/proN-w4-new.ttf");
		int pixelUnit = maxWidth / 320;
		
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell(x, y))
					continue;
				
				SudokuCell cell = cells[y][x];
				// get orientation & area info
				boolean pointsUp = ((x + y) % 2 == 0);
				
				iv = new ImageView(this);
				lp = new LayoutParams(cellWidth, cellHeight);
				float cellLeft = originX + x * cellStep;
				lp.leftMargin = (int)cellLeft;
				lp.topMargin = (int)((cellHeight + spacing) * y + originY);
				iv.setLayoutParams(lp);
		        // mutate gives this view its own drawable state, so the colour filters set here
		        // and in selectCell tint only this one triangle.
		        iv.setImageDrawable(getResources().getDrawable(pointsUp ? R.drawable.tri_u : R.drawable.tri_d).mutate());
				iv.setTag(triangleTagBase + y * gridColumns + x);
				if (Build.VERSION.SDK_INT >= 21)
					iv.setElevation(10);
				layout.addView(iv);
				
				boolean onEdgeLine = (cell.lineMask & 1) == 1 || (cell.lineMask & 2) == 2 || (cell.lineMask & 4) == 4;
				boolean onInnerLine = (cell.lineMask & 8) == 8 || (cell.lineMask & 16) == 16 || (cell.lineMask & 32) == 32;

				// The tint shows line membership: onEdgeLine for the three edge lines, onInnerLine
				// for the three inner lines.
				if (onEdgeLine && onInnerLine)
					cell.tintColor = Color.rgb(249, 213, 126);
				else if (onEdgeLine)
					cell.tintColor = Color.rgb(248, 192, 97);
				else if (onInnerLine)
					cell.tintColor = Color.rgb(249, 233, 155);
				else
					cell.tintColor = Color.rgb(253, 254, 243);

				// MULTIPLY blends the triangle image with tintColor. selectCell swaps the filter
				// to yellow on selection and puts tintColor back on deselection, which is why the
				// colour is kept on the cell.
				iv.getDrawable().setColorFilter(cell.tintColor, PorterDuff.Mode.MULTIPLY);

				// highlight mark for matching numbers
				iv = new ImageView(this);
				lp = new LayoutParams((int)(cellWidth * 0.7), (int)(cellWidth * 0.7));
				lp.leftMargin = (int)(cell.centerX - cellWidth * 0.35);
				lp.topMargin = (int)(cell.centerY - cellWidth * 0.35);
				iv.setLayoutParams(lp);
				iv.setAlpha(0.8f);
				iv.setVisibility(View.INVISIBLE);
				// Hidden until highlightMatching shows it for cells whose number matches the
				// selected one.
				iv.setTag(markTagBase + y * gridColumns + x);
				iv.setImageResource(highlightImage == 0 ? R.drawable.spark3_y : R.drawable.circle);
				
				if (Build.VERSION.SDK_INT >= 21)
					iv.setElevation(11);
				layout.addView(iv);
				
				lp = new LayoutParams(cellWidth, cellHeight);
				lp.leftMargin = (int)cellLeft;
				// Downward triangles shift their number 5% of the height lower. The memo views use
				// the same shift.
				lp.topMargin = (int)(cell.centerY - cellHeight / 2.0 + (pointsUp ? 0 : cellHeight * 0.05));
				// number TextView
				tV = new TextView(this);
				tV.setLayoutParams(lp);
				tV.setText(cell.number == 0 ? "" : cell.number + "");
				// Player digits use normal_number and clues use black. updateNumberColor applies
				// the same rule again after checkMistakes turns a digit red.
				tV.setTextColor(cell.editable ? getResources().getColor(R.color.normal_number) : 0xFF000000);
				tV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(cellHeight / 42.0 * 20.0));
				tV.setTag(numberTagBase + y * gridColumns + x);
				tV.setTypeface(tf2,Typeface.BOLD);
				tV.setGravity(Gravity.CENTER);
				if (Build.VERSION.SDK_INT >= 21)
					tV.setElevation(12);
				layout.addView(tV);
				
				// 9 memo TextViews
				for (int i = 0; i < digitCount; ++i)
				{
					// memoX and memoY are fractions of cellWidth. For an upward triangle, digit 1
					// sits alone near the tip, 2-4 form the middle row and 5-9 the base row, which
					// mirrors the board's 1-3-5 rows.
					double memoX = 0, memoY = 0;
					switch (i)
					{
						case 0: memoX = 0.5; memoY = 0.1925; break;

						case 1: memoX = 0.3333; memoY = 0.4811; break;
						case 2: memoX = 0.5; memoY = 0.3849; break;
						case 3: memoX = 0.6667; memoY = 0.4811; break;

						case 4: memoX = 0.1667; memoY = 0.7698; break;
						case 5: memoX = 0.3333; memoY = 0.6736; break;
						case 6: memoX = 0.5; memoY = 0.7698; break;
						case 7: memoX = 0.6667; memoY = 0.6736; break;
						case 8: memoX = 0.8333; memoY = 0.7698; break;
					}

					// Subtracting from 0.866 mirrors the layout vertically, so a downward triangle
					// has its five-digit row at the top and digit 1 near its lower tip.
					if (!pointsUp) // triangle is pointing downwards
						memoY = 0.866 - memoY;
					
					TextView memo = new TextView(this);
					memo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(cellHeight / 3.0 / 42.0 * 24.0)); 
					lp = new LayoutParams((int)(cellWidth / 3.0), (int)(cellHeight / 3.0));
					lp.leftMargin = (int)(cellLeft + memoX * cellWidth - cellWidth / 6.0);
					// Both offsets are scaled by cellWidth, then moved back by half a memo box so
					// each digit is centred on its point.
					lp.topMargin = (int)((originY + (spacing + cellHeight) * y) + memoY * cellWidth - cellHeight / 6.0 + cellHeight * 0.05);
					memo.setLayoutParams(lp);
					memo.setText((i+1) + "");
					memo.setTextColor(0xFF444444);
					memo.setGravity(Gravity.CENTER);
					memo.setTag((y * gridColumns + x) * digitCount + memoTagBase + i);
					if (Build.VERSION.SDK_INT >= 21)
						memo.setElevation(12.5f);
					// Candidates are empty here unless restoreSavedGame loaded memos for this
					// cell.
					memo.setVisibility(cell.candidates.contains(i+1) ? View.VISIBLE : View.INVISIBLE);
					layout.addView(memo);
				}
			}
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell(x, y))
					continue;
				SudokuCell cell = cells[y][x];
				boolean pointsUp = ((x + y) % 2 == 0);
				int xPlusY = x + y;
				// Thick border images go on cells whose x + y or x - y lies on a region boundary
				// or an outer edge. x + y = 8 is the left edge. 14 and 20 are the first cells past
				// the x + y <= 13 and <= 19 limits in the region switch.
				boolean isCorner = (xPlusY == 8 || xPlusY == 14 || xPlusY == 20);
				// thick left border segments
				if (isCorner)
				{
					ImageView corner = new ImageView(this);
					lp = new LayoutParams(cellWidth + pixelUnit * 2, cellHeight);
					lp.leftMargin = (int)(cell.centerX - cellWidth/2.0f - pixelUnit);
					lp.topMargin = (int)(cell.centerY - (pointsUp ? 2.0 * cellHeight / 3 : cellHeight / 3.0));

					corner.setLayoutParams(lp);
					corner.setTag(markTagBase + y * gridColumns + x);
					corner.setImageResource(R.drawable.tri_bl);
					corner.setScaleType(ScaleType.FIT_XY);
					if (Build.VERSION.SDK_INT >= 21)
						corner.setElevation(10.1f);
					else
						corner.bringToFront();
					layout.addView(corner);
				}
				// thick right border segments
				int xMinusY = x - y;
				// On the right side, y - x = 4 and x - y = 2 are the last cells inside the y - x
				// >= 4 and x - y <= 2 limits of the region switch. x - y = 8 is the right edge.
				if (y - x == 4 || xMinusY == 2 || xMinusY == 8)
				{
					ImageView corner = new ImageView(this);
					lp = new LayoutParams(cellWidth + pixelUnit * 2, cellHeight);
					lp.leftMargin = (int)(cell.centerX - cellWidth/2.0f - pixelUnit);
					lp.topMargin = (int)(cell.centerY - (pointsUp ? 2.0 * cellHeight / 3 : cellHeight / 3.0));

					corner.setLayoutParams(lp);
					corner.setTag(markTagBase + y * gridColumns + x);
					corner.setImageResource(R.drawable.tri_br);
					corner.setScaleType(ScaleType.FIT_XY);
					if (Build.VERSION.SDK_INT >= 21)
						corner.setElevation(10.1f);
					else
						corner.bringToFront();
					layout.addView(corner);
				}
			}
		// dotted line below the third row
		ImageView dots = new ImageView(this);
		// Marks the horizontal region boundary under rows 0-2. It starts six steps in, where row 2
		// begins, and spans six steps to cover its five triangles.
		lp = new LayoutParams((int)(6.0f * cellStep), pixelUnit * 3 / 2);
		lp.leftMargin = (int)(originX + 6.0f * cellStep);
		lp.topMargin = (int)(originY + (cellHeight + spacing) * 3);
		dots.setLayoutParams(lp);
		dots.setImageResource(R.drawable.simple_dot);
		dots.setScaleType(ScaleType.FIT_XY);
		layout.addView(dots);
		
		// dotted line below the sixth row
		ImageView lowerDots = new ImageView(this);
		// Row 5 runs from column 3 to 13, so this boundary starts three steps in and spans twelve.
		lp = new LayoutParams((int)(12.0f * cellStep), pixelUnit * 3 / 2);
		lp.leftMargin = (int)(originX + 3.0f * cellStep);
		lp.topMargin = (int)(originY + (cellHeight + spacing) * 6);
		lowerDots.setLayoutParams(lp);
		lowerDots.setImageResource(R.drawable.simple_dot);
		lowerDots.setScaleType(ScaleType.FIT_XY);
		layout.addView(lowerDots);
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			dots.setElevation(10.1f);
			lowerDots.setElevation(10.1f);
		}
		else
		{
			dots.bringToFront();
			lowerDots.bringToFront();
		}
		// Before API 21, the bringToFront calls above change child order, so layout and drawing
		// are forced to catch up.
		if (Build.VERSION.SDK_INT < 21)
		{
			layout.requestLayout();
			layout.invalidate();
		}
		
		(( TextView ) layout.findViewWithTag(timerTextTag)).setText(String.format(Locale.US, "%02d:%02d", (elapsedSeconds / 60), elapsedSeconds % 60));

		// The first tick comes after one second. Ticks keep arriving while paused, but the task
		// ignores them.
		gameTimer = new Timer();
		gameTimer.schedule(new GameTimerTask(), 1000, 1000);
	}
	
	// the timer stops counting while the activity is paused
	@Override
	public void onPause() {
		super.onPause();
		// GameTimerTask reads this flag on every tick, so time spent away from the screen is not
		// counted.
		paused = true;
	}
	// and ends with the activity
	@Override
	protected void onDestroy() {
		// Cancelling stops further tasks from posting to a destroyed activity.
		gameTimer.cancel();
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		// The help screen opens on the very first resume only, because the flag is saved before it
		// opens.
		if (sharedPref.getInt("KEY_HAS_PLAYED_BEFORE", 0) == 0) // if first load
		{
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putInt("KEY_HAS_PLAYED_BEFORE", 1);
			edit.apply();
			openHelp();
		}
		
		paused = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down events select or tap a cell, and move events only move the selection. Dragging
		// therefore never triggers the single-memo fill in handleTouch. Other actions are ignored,
		// and false is returned even when the event was used.
		if (solved)
			return false; // game shouldn't react to screen touches when game is over
			
		float eventX = event.getX();
		float eventY = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			{
				handleTouch(eventX, eventY, true);
				break;
			}

		case MotionEvent.ACTION_MOVE:
			{
				handleTouch(eventX, eventY, false);
				break;
			}
		}
		
		return false;
	}
    
    public void undoMove()
    {
    	// history[historyIndex] always matches the board, so undo steps back one entry and needs
    	// an earlier entry to exist. The undone board is also saved, so reopening the game
    	// continues from it.
    	if (history.size() < 2 || historyIndex <= 0 || historyIndex > history.size() - 1)
    		return;
    	--historyIndex;
    	
		String[] parts = history.elementAt(historyIndex).split(",");
		if (parts.length != 2)
			return;
		
		// loadBoardState changes only cells. The counters, views and highlights are brought in
		// line by the three calls after it.
		loadBoardState(parts[0], parts[1]);
		saveBoardState(parts[0], parts[1]);
		
		updateDigitCounts();
		refreshBoardViews();
		
		if (selectedCol >= 0 && selectedRow >= 0)
			highlightMatching(cells[selectedRow][selectedCol].number);
    }
    
	/**
	 * Counts each digit over the valid cells, then rewrites only the counters that differ from
	 * digitCounts. A digit's numpad key is disabled once nine copies are placed and enabled again
	 * when the count drops to eight.
	 */
	public void updateDigitCounts()
	{
		int counter[] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell(x, y))
					continue;
				SudokuCell cell = cells[y][x];
				if (cell.number != 0)
					++counter[cell.number - 1];
			}
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		for (int i = 0; i < digitCount; ++i)
			if (counter[i] != digitCounts[i])
			{
				digitCounts[i] = counter[i];
				((TextView)layout.findViewWithTag(i + counterTagBase)).setText("" + digitCounts[i]);
				((Button)layout.findViewWithTag(i + numpadTagBase)).setEnabled(digitCounts[i] < 9);				
			}
	}

	/**
	 * Removes the digit just placed at (x, y) from the memos of empty cells that share its region,
	 * share any of its lines, or touch it. touching is true for cells that touch it.
	 */
	public void removeConflictingMemos (int x, int y)
    {
    	SudokuCell placed = cells[y][x];
    	for (int j = 0; j < digitCount; ++j)
    		for (int i = 0; i < gridColumns; ++i)
			{
				if (!isValidCell(i, j))
					continue;
				
				SudokuCell cell = cells[j][i];
				boolean touching = true;
				boolean sameRow = false;
				// sameRow covers two cells on each side. Together with the row checks below, this
				// is the same neighbourhood updateMemoCandidates scans: an upward cell at x = 8
				// reaches 7-9 in the row above and 6-10 in the row below.
				if (j == y && i <= x + 2 && i >= x - 2)
					sameRow = true;
				if (placed.pointsUp) // upward triangle: three neighbours in the row above, five in the row below
				{
					if (!sameRow && !(j == y - 1 && (i <= x + 1 && i >= x - 1)) && (!(j == y + 1 && (i <= x + 2 && i >= x - 2))))
						touching = false;
				}
				else
					if (!sameRow && !(j == y + 1 && (i <= x + 1 && i >= x - 1)) && (!(j == y - 1 && (i <= x + 2 && i >= x - 2))))
						touching = false;

				// A nonzero AND means the two cells share at least one line; a cell on no line has
				// lineMask 0 and matches none.
				if ((cell.region == placed.region || (cell.lineMask & placed.lineMask) != 0 || touching) && !(i == x && j == y) && cell.number == 0)
					setMemo(i, j, placed.number, false); // erase memo
			}
    }
    
    /**
     * Asks for confirmation and calls resetBoard only on OK. Cancel leaves the board as it is.
     */
    public void restartOnClick(View v)
    {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getString(R.string.Restart_qn));
        alert.setMessage(getString(R.string.Restart_msg));
        alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               resetBoard();
            }
         });
        
        alert.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // nvm
            }
         });
        
        alert.show();
    }
	
    /**
     * Row y spans columns 8 - y to 8 + y, so it holds 2y + 1 triangles. Row 0 has only column 8,
     * row 2 has columns 6-10, and row 8 has all 17, for 81 in total.
     */
    public boolean isValidCell(int x, int y)
    {
    	return (x >= 0 && y >= 0 && y < digitCount && x < gridColumns && x >= 8 - y && x <= y + 8);
    }

	/**
	 * Flips memoMode and swaps the button image to show the new state. inputNumber reads the flag
	 * on every digit.
	 */
	public void memoOnClick(View v)
	{
		Button btn = (Button)v;
		memoMode = !memoMode;
		if (memoMode)
			btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_memo_on) }));
		else
			btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_memo) }));
	}
	
	/**
	 * Progress is already saved by recordState and the timer on every change, so leaving needs no
	 * save step.
	 */
	public void goHome()
	{
		super.finish();
		overridePendingTransition (0,0);
	}
	
	/**
	 * Clears the unlimited save for this difficulty, under the difficulty-only key, and relaunches
	 * this activity in unlimited mode, where onCreate draws a new level and shift. It is reached
	 * from the win dialog, which offers a next level only in unlimited mode, and from the new-game
	 * banner, which is shown only there.
	 */
	public void startNewLevel() 
	{
		SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(difficulty + "_KEY_LAST_PLAYED_GAME_SUFFIX", "");
		editor.putInt(difficulty + "KEY_GAME_PLAYING_SUFFIX", 0);
		editor.putString(difficulty + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
		editor.putString(difficulty + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");
		editor.apply();
		
		Intent intent = new Intent(this, MainGameActivity.class);
		intent.putExtra("diff", difficulty);
		intent.putExtra("isUnlimitedMode", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(intent);
	    overridePendingTransition (0,0);
		finish();
	}
	
	public double distance (double x, double y, double x2, double y2)
	{
		double diffX = x2 - x;
		double diffY = y2 - y;
		return Math.sqrt(diffX * diffX + diffY * diffY);
	}
    
	/**
	 * Reads the whole asset with one read into a buffer sized by available(). It returns an empty
	 * string when opening or reading throws an IOException.
	 */
	public String readAssetText(String fileName)
	 {
		AssetManager assets = getAssets(); 
		String text = ""; 
		try {
			InputStream input = assets.open (fileName);
			int size = input.available();
			byte[] buffer = new byte[size]; 
		
			if (input.read(buffer) == -1)
				Log.d("DEBUG", "read end of file");
			input.close(); 
			text = new String(buffer); 
		} catch (IOException e) {
			e.printStackTrace(); 
			text = "";
		}
		
		return text;
	 }
	
	/**
	 * Opens the help screen with no animation. This activity stays below it.
	 */
	public void openHelp()
    {
	    Intent intent = new Intent(this, HelpActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(intent);
    }
	
	/**
	 * Reselecting the current cell returns at once. Otherwise the old triangle gets its tintColor
	 * back and the new one gets a yellow multiply filter. Highlights are left to the callers.
	 */
	public void selectCell(int newX, int newY)
	{
		if (selectedCol == newX && selectedRow == newY)
			return;
		
		// select the new deselect the old
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		if (selectedCol >= 0 && selectedRow >= 0)
		{
			SudokuCell oldCell = cells[selectedRow][selectedCol];
			ImageView cellBack = (ImageView)layout.findViewWithTag(selectedRow * gridColumns + triangleTagBase + selectedCol);
			cellBack.getDrawable().setColorFilter(oldCell.tintColor, PorterDuff.Mode.MULTIPLY);
		}
		
		ImageView newCellBack = (ImageView)layout.findViewWithTag(newY * gridColumns + triangleTagBase + newX);
		newCellBack.getDrawable().setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
		selectedRow = newY;
		selectedCol = newX;
	}
    
	/**
	 * Shows the mark on every cell holding number and hides it everywhere else. Passing 0 hides
	 * all marks, since empty cells are never marked. Does nothing while the option is off.
	 */
	public void highlightMatching(int number)
	{
		if (!highlightSameNumbers)
			return;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell (x, y))
					continue;
				ImageView spark = (ImageView) layout.findViewWithTag(x + markTagBase + y * gridColumns);
				
				int value = cells[y][x].number;
				spark.setVisibility(value == number && value != 0 ? View.VISIBLE : View.INVISIBLE);
			}
	}
	
	/**
	 * Maps a screen point to a triangle. realY is the row band, and realX is an even column guess
	 * from the horizontal pitch cellWidth + spacing. On a 320 screen with boardLeft 10, x = 95
	 * gives 85 / 34 = 2.5, truncated to 2, so realX is 4 and columns 3 to 5 are compared by
	 * distance to their centroids.
	 */
	public void handleTouch(float x, float y, boolean tap)
	{
		int realX = (int)((x - boardLeft) / ((float)cellWidth + spacing)) * 2;
		int realY = (int)((y - boardTop) / ((float)cellHeight + spacing));
		
		// Starting at the screen width lets any valid cell in the three columns win. When none is
		// valid, for example a touch below the board, bestRealX stays -1.
		double bestDist = getWindowManager().getDefaultDisplay().getWidth();
		int bestRealX = -1;
		SudokuCell cell;
		
		// examine surrounding 3 cells, find which are the closest
		for (int i = realX - 1; i <= realX + 1; ++i)
		{
			if (!isValidCell(i, realY))
				continue;
			cell = cells[realY][i];
			double dist = distance(cell.centerX, cell.centerY, x, y);
			if (dist < bestDist)
			{
				bestDist = dist;
				bestRealX = i;
			}
		}
	
		// if bestRealX = -1 then x is too far from any cells
		if (bestRealX == -1)
			return;
		cell = cells[realY][bestRealX];
		
		// A tap on the cell that is already selected and holds exactly one memo turns that memo
		// into its number, with memo mode briefly off. Any other touch selects the cell and
		// highlights its number.
		if (!tap || bestRealX != selectedCol || realY != selectedRow) // click at a new cell
		{
			selectCell(bestRealX, realY);
			highlightMatching(cell.number);
		}
		else if (tap && cell.candidates.size() == 1)
		{
			int num = cell.candidates.iterator().next();
			boolean memoModePrev = this.memoMode;
			this.memoMode = false;
			inputNumber(num);
			this.memoMode = memoModePrev;
		}
	}

	/**
	 * Asks before abandoning the current unlimited puzzle. Yes starts a fresh one through
	 * startNewLevel.
	 */
	public void confirmNewGame ()
	{
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getString(R.string.start_new_game_qn));
        alert.setMessage("");
        alert.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	startNewLevel();
            }
         });
        
        alert.setButton2(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // cancelled
            }
         });
        
        alert.show();
	}
	
	/**
	 * Only the colour is reset here; callers set the text. Equal values return early, so a digit
	 * marked red by checkMistakes stays red until it changes.
	 */
	public void updateNumberColor(int x, int y, int newValue, int oldValue)
	{
		if (newValue == oldValue)
			return;

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		
		SudokuCell cell = cells[y][x];
		TextView numberDisplay = ((TextView)layout.findViewWithTag(y * gridColumns + numberTagBase + x));
		numberDisplay.setTextColor(cell.editable ? getResources().getColor(R.color.normal_number) : 0xFF000000);
	}
	
	/**
	 * In memo mode, the digit toggles that memo, and only on an empty cell. Otherwise it becomes
	 * the cell's number and clears the cell's memos. Both paths record a saved history step. Only
	 * placing a number can finish the puzzle, so checkCompletion runs last, once cells and views
	 * agree.
	 */
	public void inputNumber(final int digit)
	{
		// Only cells empty in the puzzle (editable set) accept input, so clues are never changed.
		if (selectedCol < 0 || selectedRow < 0)
			return;
		SudokuCell cell = cells[selectedRow][selectedCol];
		if (!cell.editable)
			return;
		if (!isValidCell(selectedCol, selectedRow))
			return;
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
        
		if (memoMode)
		{
			if (cell.number != 0)
				return;
			// Memo views are indexed by digit - 1, so digit 1 maps to the first of the cell's nine
			// tags.
			TextView memo = (TextView) layout.findViewWithTag((selectedRow * gridColumns + selectedCol) * digitCount + memoTagBase + digit - 1);
			if (cell.candidates.contains(digit))
			{
				cell.candidates.remove(digit);
				memo.setVisibility(View.INVISIBLE);
			}
			else
			{
				cell.candidates.add(digit);
				memo.setVisibility(View.VISIBLE);
			}
			recordState(false);
		}
		else
		{
			TextView textView = (TextView)layout.findViewWithTag(selectedRow * gridColumns + numberTagBase + selectedCol);
			textView.setText(Integer.toString(digit));
			textView.setVisibility(View.VISIBLE);
			int oldValue = cell.number;
			cell.number = digit;
			
			cell.candidates.clear();
			for (int i = 0; i < digitCount; ++i)
			{
				TextView memo = (TextView) layout.findViewWithTag((selectedRow * gridColumns + selectedCol) * digitCount + memoTagBase + i);
				memo.setVisibility(View.INVISIBLE);
			}
			
			// This runs after cell.number is set because removeConflictingMemos reads the placed
			// digit from the cell.
			if (this.autoRemoveMemos)
				removeConflictingMemos (selectedCol, selectedRow);
			
			updateDigitCounts();
			recordState(false);
			
			highlightMatching(cell.number);
			// oldValue lets updateNumberColor skip the reset when the same digit is entered again.
			updateNumberColor(selectedCol, selectedRow, cell.number, oldValue);
			
			checkCompletion();
		}
	}

	/**
	 * Serialises the whole 9×17 grid, writing one digit and nine 0/1 memo flags per slot, with
	 * zeros for off-board slots. The strings are 153 and 1377 characters long, so loadBoardState
	 * can index them by y * 17 + x. Unless skipSave is set, it also saves them with the playing
	 * flag.
	 */
	public void recordState(boolean skipSave)
	{
		String numbers = "", memos = "";
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell(x, y))
				{
					numbers += "0";
					memos += "000000000";
					continue;
				}
				SudokuCell cell = cells[y][x];
				numbers += Integer.toString(cell.number);
				for (int m = 0; m < digitCount; ++m)
					memos += (cell.candidates.contains(m+1) ? "1" : "0");
			}
		
		if (!skipSave)
		{
			String key = (unlimitedMode ? "" + difficulty : "" + difficulty + '_' + levelId);
		    SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
		    SharedPreferences.Editor edit = sharedPref.edit();
		    edit.putInt(key + "KEY_GAME_PLAYING_SUFFIX", 1);
		    edit.putString(key + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", numbers);
		    edit.putString(key + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", memos);
		    edit.putString("KEY_LAST_PLAYED_GAME", key + ";" + levelId);
		    edit.putInt("KEY_HAS_UNFINISHED_GAME", 1);
		    edit.apply();
		}
		
		// Drops entries past historyIndex, so a new move after an undo discards the undone steps
		// and redo has nothing left.
		while (historyIndex + 1 < history.size())
        	history.removeElementAt(history.size() - 1);
		
		history.add(numbers + "," + memos);
		++historyIndex;
		
		// Keeps at most 50 entries. Each removal from the front lowers historyIndex so it still
		// points at the current board.
		while (history.size() > 50)
		{
			--historyIndex;
			history.removeElementAt(0);
		}
	}
	
	/**
	 * Sets or clears one memo and its view. It returns early when the memo is already in the
	 * requested state.
	 */
	public void setMemo(int x, int y, int num, boolean enable)
	{
		SudokuCell cell = cells[y][x];
		boolean isMemoSet = cell.candidates.contains(num);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		if (isMemoSet == enable)
			return;
 
		if (enable)
			cell.candidates.add(num);
		else
			cell.candidates.remove(num);
		TextView memo = (TextView) layout.findViewWithTag((y * gridColumns + x) * digitCount + memoTagBase + num - 1);
		memo.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}
    
    /**
     * Writes saved strings into cells without touching any view. Callers refresh the views
     * afterwards, or in onCreate build them later.
     */
    public void loadBoardState(String numbers, String memos)
    {
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell (x, y))
					continue;

				SudokuCell cell = cells[y][x];
				// Saved strings cover the whole 9×17 grid, with one digit per slot and nine memo
				// flags per slot, so they are indexed by y*17+x, unlike the 81-character level
				// strings. Memos load only for cells with editable set.
				int index = y * gridColumns + x;
				cell.number = numbers.charAt(index) - 48;
				
				if (cell.editable)
				{
					cell.candidates.clear();
					for (int i = 0; i < digitCount; ++i)
						if (memos.charAt(index * digitCount + i) == '1')
							cell.candidates.add(i+1);
				}
			}
    }
    
    /** Saves a board that undo or redo loaded from history, under the level key. */
    public void saveBoardState(String numbers, String memos)
    {
		// Uses the same key as recordState. It writes only the two board strings and leaves the
		// playing flag alone.
		String key = (unlimitedMode ? "" + difficulty : "" + difficulty + '_' + levelId);
		SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE_FILE_KEY", 0).edit();
		edit.putString(key + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", numbers);
		edit.putString(key + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", memos);
		edit.apply();
    }
    
	public void redoMove()
	{
		// Redo needs an entry after historyIndex. recordState removes such entries on every new
		// move.
		if (historyIndex + 1 >= history.size())
			return;
		++historyIndex;
		String info = history.elementAt(historyIndex);
		String[] parts = info.split(",");
		if (parts.length != 2)
			return;
		loadBoardState(parts[0], parts[1]);
		saveBoardState(parts[0], parts[1]);
		
		updateDigitCounts();
		refreshBoardViews();
		if (selectedCol >= 0 && selectedRow >= 0)
			highlightMatching(cells[selectedRow][selectedCol].number);
	}
	
	/**
	 * Syncs the number and memo views of editable cells with cells after undo or redo; clue views
	 * never change. The previous digit is read back from the view's text, so updateNumberColor
	 * resets the colour only where the digit changed. The editable check runs before isValidCell,
	 * which works because every slot holds a SudokuCell.
	 */
	public void refreshBoardViews()
	{
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				SudokuCell cell = cells[y][x];
				
				if (!cell.editable || !isValidCell(x, y))
					continue;

				int number = cell.number;
				TextView display = ((TextView)layout.findViewWithTag(numberTagBase + y * gridColumns + x));
				String origText = display.getText().toString();
				int original = 0;
				if (origText.length() > 0)
					try
					{
						original = Integer.parseInt(origText);
					}
					catch (NumberFormatException ex)
					{
						original = 0;
					}
				display.setText ((number == 0) ? "" : number + "");
				updateNumberColor (x, y, number, original);
				
				for (int i = 0; i < digitCount; ++i)
				{
					TextView memo = (TextView) layout.findViewWithTag((y * gridColumns + x) * digitCount + memoTagBase + i);
					memo.setVisibility(cell.candidates.contains(i + 1) ? View.VISIBLE : View.INVISIBLE);
				}
			}
	}
	
	/**
	 * Clears every player digit and memo but keeps the clues, then updates the counters and saves
	 * the cleared board. The history is then cut down to its oldest entry with historyIndex 0, so
	 * neither undo nor redo has a step to take afterwards.
	 */
	public void resetBoard()
	{
		if (selectedCol >= 0 && selectedRow >= 0)
			highlightMatching(0);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		for (int x = 0; x < gridColumns; ++x)
			for (int y = 0; y < digitCount; ++y)
			{
				if (!isValidCell(x, y))
					continue;
				SudokuCell cell = cells[y][x];
				
				if (cell.editable)
				{
					if (cell.number != 0)
					{
						cell.number = 0;
						((TextView)layout.findViewWithTag(y * gridColumns + numberTagBase + x)).setText("");
					}
				}
				if (cell.editable)
				{
					for (int i = 0; i < digitCount; ++i)
						if (cell.candidates.contains(i+1))
							((TextView)layout.findViewWithTag((y * gridColumns + x) * digitCount + memoTagBase + i)).setVisibility(View.INVISIBLE);
					cell.candidates.clear();
				}
			}
		
		updateDigitCounts();
		// Saves the cleared board; the history entry this adds is dropped below.
		recordState(false);

		historyIndex = 0;
		if (history.size() > 1)
		{
			String bottom = history.firstElement();
			history.removeAllElements();
			history.add(bottom);
		}
	}
    
	/**
	 * Colours red each filled player digit that differs from the solution and reports how many
	 * there are. Clues and empty cells are never counted. The red stays until updateNumberColor
	 * runs for that cell on a change.
	 */
	public void checkMistakes()
	{
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
		int total = 0;
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell (x, y))
					continue;
				SudokuCell cell = cells[y][x];
				if (!cell.editable || cell.number == 0 || cell.number == cell.solution)
					continue;
				++total;
				(( TextView ) layout.findViewWithTag(y * gridColumns + numberTagBase + x)).setTextColor(Color.RED);
			}

		String info = getString(R.string.There_are) + " " + total + " " + getString(R.string.Mistakes);
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(getString(R.string.check_puzzle));
        alert.setMessage(info);
        alert.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // nvm
            }
         });
        
        alert.show();
	}
	
	/**
	 * Returns at the first valid cell whose number differs from its solution. Only a board where
	 * every cell matches goes on to record the win.
	 */
	public void checkCompletion()
	{
		for (int y = 0; y < digitCount; ++y)
			for (int x = 0; x < gridColumns; ++x)
			{
				if (!isValidCell (x, y))
					continue;
				SudokuCell cell = cells[y][x];
				if (cell.number == cell.solution)
					continue;
				
				return;
			}
		
		solved = true;
		String levelKey = (unlimitedMode) ? "" + difficulty : "" + difficulty + '_' + levelId;
	    SharedPreferences sharedPref = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
	    SharedPreferences.Editor edit = sharedPref.edit();
		int isFinished = sharedPref.getInt(levelKey + "KEY_GAME_FINISHED_SUFFIX", 0);
		int previousCompleted = sharedPref.getInt(difficulty + "_KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0);
		int numberCompleted = previousCompleted;

		// The completed counter rises on the first win of a level. Every unlimited win also raises
		// it, since those wins share one difficulty key whose finished flag stays set.
		if (isFinished != 1 || unlimitedMode)
		{
			++numberCompleted;
			edit.putInt(difficulty + "_KEY_COMPLETED_GAME_COUNTER_SUFFIX", numberCompleted); // increase count
		}
		
		if (unlimitedMode)
			edit.putString(difficulty + "_KEY_LAST_PLAYED_GAME_SUFFIX", ""); // erase memory

		boolean newRecord = false;
		int levelBestTime = sharedPref.getInt(levelKey + "KEY_GAME_BEST_TIME_SUFFIX", 0);
		if (levelBestTime == 0 || levelBestTime > elapsedSeconds)
		{
			edit.putInt(levelKey + "KEY_GAME_BEST_TIME_SUFFIX", elapsedSeconds);
			newRecord = true;
		}
		
		int statsBestTime = sharedPref.getInt(difficulty + "_KEY_STATS_BEST_TIME_SUFFIX", 0);
		if (statsBestTime == 0 || statsBestTime > elapsedSeconds)
		{
			edit.putInt(difficulty + "_KEY_STATS_BEST_TIME_SUFFIX", elapsedSeconds);
		}
		
		// The average is updated for a new level record or any unlimited win. For unlimited play,
		// a previous average of 100 over 2 games and a 70-second win give (200 + 70) / 3 = 90.
		if (newRecord || unlimitedMode)
		{
			int average = sharedPref.getInt(difficulty + "_KEY_STATS_AVERAGE_TIME_SUFFIX", 0);
			int newAverage;
			// On a replay that beats a level best of 80 with 60, the count stays 2, so (200 - 80 +
			// 60) / 2 = 90. The old best is swapped for the new one. On a first win, levelBestTime
			// is 0 and only the new time is added.
			if (unlimitedMode)
				newAverage = (average * previousCompleted + elapsedSeconds) / numberCompleted;
			else
				newAverage = (average * previousCompleted - levelBestTime + elapsedSeconds) / (numberCompleted);
			edit.putInt(difficulty + "_KEY_STATS_AVERAGE_TIME_SUFFIX", newAverage);
		}
		
		// do the updates
		edit.putInt("KEY_HAS_UNFINISHED_GAME", 0);
		edit.putInt(levelKey + "KEY_GAME_FINISHED_SUFFIX", 1);
		edit.putInt(levelKey + "KEY_GAME_PLAYING_SUFFIX", 0);

	    // These counters are only incremented here. Whatever reads them elsewhere uses them to
	    // decide when to act.
	    int adCounter = sharedPref.getInt("KEY_KEY_AD_COUNTER", 0) + 1;
	    edit.putInt("KEY_KEY_AD_COUNTER", adCounter);
	    boolean rated = sharedPref.getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0) == 1;
	    if (!rated)
	    	edit.putInt("KEY_RATING_COUNTER", sharedPref.getInt("KEY_RATING_COUNTER", 0) + 1);

		edit.apply();
		
		// The win dialog's answer comes back to onActivityResult with request code 1.
		// has_next_level is true only in unlimited mode, the only mode startNewLevel serves.
		Intent intent = new Intent(this, WinDialogActivity.class);
		intent.putExtra("extra_msg", (
				String.format(Locale.ENGLISH, "%02d:%02d", (elapsedSeconds / 60), elapsedSeconds % 60)));
		intent.putExtra ("new_record", newRecord);
		intent.putExtra ("has_next_level", unlimitedMode);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Runs on the Timer's thread and hands all state and view access to the UI thread. Each tick
	 * while not paused adds one second, saves it under the level key and redraws the mm:ss text.
	 * Once the puzzle is solved, the tick cancels the timer instead.
	 */
	class GameTimerTask extends TimerTask {
		  @Override
		  public void run() {
			  runOnUiThread (new Runnable(){
				  @Override
				  public void run() {
					  if (paused)
							return;
					  	if (solved)
					  	{
					  		gameTimer.cancel();
							gameTimer.purge();
					  		return;
					  	}
					    // Counting stops at 5999 seconds, shown as 99:59, so the minutes keep two
					    // digits. The display is still refreshed on each tick.
					    if (elapsedSeconds < 99 * 60 + 59)
					    {
							++elapsedSeconds;
							String key = (unlimitedMode ? "" + difficulty : "" + difficulty + '_' + levelId);
							SharedPreferences.Editor editor = getSharedPreferences("PREFERENCE_FILE_KEY", 0).edit();
							editor.putInt(key + "KEY_GAME_TIME_SUFFIX", elapsedSeconds);
							editor.apply();
					    }
					    
				        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);
						TextView timerDisplay = ((TextView)layout.findViewWithTag(timerTextTag));
						timerDisplay.setText(String.format(Locale.US, "%02d:%02d", (elapsedSeconds / 60), elapsedSeconds % 60));
				  }
			  });
		  }
	}
}
