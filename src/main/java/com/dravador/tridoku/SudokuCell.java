package com.dravador.tridoku;

import java.util.HashSet;

/**
 * Plain data for one grid cell; candidates stays null until assigned.
 */
public class SudokuCell {
	int solution;
	int region;   // region index 0-8
	int lineMask;   // bit mask of the six lines the cell lies on
	int number;   // the digit shown, 0 when empty
	boolean pointsUp;
	float centerX;
	float centerY;
	int tintColor;
	boolean editable;   // empty in the puzzle, so the player may fill it
	HashSet<Integer> candidates;
}
