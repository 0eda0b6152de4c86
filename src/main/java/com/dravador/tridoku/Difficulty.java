/*
 * Maps a difficulty number to its name resource; any value outside 0 to 3, negatives and values
 * above 4 included, falls to the extreme name.
 */
package com.dravador.tridoku;

/**
 * The five difficulties, 0 (beginner) to 4 (extreme), as the choosers, the game and the
 * statistics number them.
 */
public class Difficulty {
	/**
	 * The string resource naming a difficulty. Example: 3 gives R.string.hard.
	 */
	public static int getNameResource(int difficulty) {
		switch (difficulty) {
		case 0: return R.string.beginner;
		case 1: return R.string.easy;
		case 2: return R.string.moderate;
		case 3: return R.string.hard;
		default: return R.string.extreme;
		}
	}
}
