package com.dravador.tridoku;

import java.util.HashSet;

/**
 * Plain data for one grid cell; candidates stays null until assigned.
 */
public class SudokuCell {
	int value;
	int row;   // row index
	int column;   // column index
	int box;
	boolean fixed;
	float offsetX;
	float offsetY;
	int candidateCount;
	boolean selected;
	HashSet<Integer> candidates;
}
