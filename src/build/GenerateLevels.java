/*
 * Generates each level by filling a random full grid with a backtracking solver, then blanking
 * clues in random order while the solver still finds exactly one solution, and drawing a fresh
 * grid whenever the clue target is missed. buildPeers must run first, because it fills units and
 * peers, which load, place, unplace and search all read. The solver state (grid, blocked, uses,
 * nodes) is static and shared, and load resets it, so only one search runs at a time. Levels are
 * written difficulty by difficulty into one ASCII file.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Writes the level data asset tri.txt: 600 puzzles for each difficulty 0-4, one a line, as 81
 * clue characters ('.' for an empty triangle), a comma and the 81 solution digits, over the valid
 * triangles in row-major order. The rules are MainGameActivity's: regions as onCreate assigns
 * cell.region, the six lines of cell.lineMask, and the touching triangles of updateMemoCandidates.
 * Run by the build: java GenerateLevels.java OUTPUT. A fixed seed makes every build alike.
 */
public class GenerateLevels {
	/**
	 * Row y holds 2y+1 triangles, so the nine rows give 1+3+...+17 = 81 cells.
	 */
	static final int CELLS = 81, PER_DIFFICULTY = 600;
	static final int[] CLUES = { 38, 34, 31, 28, 24 };

	/**
	 * Each unit array has room for nine cells; a region or line with more would throw in
	 * buildPeers.
	 */
	static int[][] peers = new int[CELLS][], units = new int[15][9];
	/**
	 * The output depends on this seed and on the order of every random call in fill, shuffle and
	 * removeClues.
	 */
	static Random random = new Random(20260801L);
	static long nodes;

	public static void main(String[] args) throws IOException {
		buildPeers();
		StringBuilder out = new StringBuilder();
		for (int diff = 0; diff < CLUES.length; ++diff)
			for (int level = 0; level < PER_DIFFICULTY; ++level) {
				int[] solution, puzzle;
				do {
					solution = fill();
					puzzle = removeClues(solution, CLUES[diff]);
				} while (puzzle == null);
				for (int i = 0; i < CELLS; ++i)
					out.append(puzzle[i] == 0 ? '.' : (char) ('0' + puzzle[i]));
				out.append(',');
				for (int i = 0; i < CELLS; ++i)
					out.append((char) ('0' + solution[i]));
				out.append('\n');
			}
		// toAbsolutePath gives a bare file name a parent directory, so getParent is not null.
		Path path = Path.of(args[0]);
		Files.createDirectories(path.toAbsolutePath().getParent());
		Files.write(path, out.toString().getBytes(StandardCharsets.US_ASCII));
	}

	/** The cells that must differ from each cell: same region, a shared line, or touching. */
	static void buildPeers() {
		int[] xs = new int[CELLS], ys = new int[CELLS], region = new int[CELLS], lines = new int[CELLS];
		int n = 0;
		for (int y = 0; y < 9; ++y)
			for (int x = 8 - y; x <= 8 + y; ++x, ++n) {
				xs[n] = x;
				ys[n] = y;
				// One bit per line, so a cell can lie on several; for example (8,0) has x-y == 8
				// and x+y == 8, giving 1|4 = 5.
				lines[n] = (x - y == 8 ? 1 : 0) | (y == 8 && (x + y) % 2 == 0 ? 2 : 0) | (x + y == 8 ? 4 : 0)
						| (y == 4 ? 8 : 0) | (x + y == 16 || x + y == 17 ? 16 : 0) | (x - y == 0 || x - y == -1 ? 32 : 0);
				if (y < 3)
					region[n] = 0;
				else if (y < 6)
					region[n] = x - y <= 2 ? 1 : x + y <= 13 ? 2 : 3;
				else
					region[n] = y - x >= 4 ? 4 : x + y <= 13 ? 5 : x - y <= 2 ? 6 : x + y <= 19 ? 7 : 8;
			}
		// the nine regions, then the six lines
		int[] filled = new int[15];
		for (int i = 0; i < CELLS; ++i) {
			units[region[i]][filled[region[i]]++] = i;
			for (int bit = 0; bit < 6; ++bit)
				if ((lines[i] & (1 << bit)) != 0)
					units[9 + bit][filled[9 + bit]++] = i;
		}
		for (int i = 0; i < CELLS; ++i) {
			List<Integer> list = new ArrayList<>();
			// Parity of x+y gives the orientation: (7,1) is up, so the row above is searched only
			// at x 6 to 8 and the row below at x 5 to 9.
			boolean up = (xs[i] + ys[i]) % 2 == 0;
			for (int j = 0; j < CELLS; ++j) {
				if (i == j)
					continue;
				int dy = ys[j] - ys[i], dx = Math.abs(xs[j] - xs[i]);
				// the row at a triangle's tip touches three cells, the others five
				int reach = (up && dy == -1) || (!up && dy == 1) ? 1 : 2;
				boolean touching = Math.abs(dy) <= 1 && dx <= reach;
				if (region[i] == region[j] || (lines[i] & lines[j]) != 0 || touching)
					list.add(j);
			}
			peers[i] = list.stream().mapToInt(Integer::intValue).toArray();
		}
	}

	/** The puzzle being solved, and for each cell how often each digit stands among its peers. */
	static int[] grid, blocked;
	/**
	 * Counts, not bits: a digit may stand in several peers, and unplace must clear the blocked bit
	 * only when the last of them goes.
	 */
	static int[][] uses;

	static void load(int[] puzzle) {
		grid = new int[CELLS];
		blocked = new int[CELLS];
		uses = new int[CELLS][10];
		for (int i = 0; i < CELLS; ++i)
			if (puzzle[i] != 0)
				place(i, puzzle[i]);
	}

	static void place(int cell, int digit) {
		grid[cell] = digit;
		for (int p : peers[cell])
			if (uses[p][digit]++ == 0)
				blocked[p] |= 1 << digit;
	}

	static void unplace(int cell, int digit) {
		grid[cell] = 0;
		for (int p : peers[cell])
			if (--uses[p][digit] == 0)
				blocked[p] &= ~(1 << digit);
	}

	/** A random full solution, restarting a fill that takes too long. */
	static int[] fill() {
		while (true) {
			load(new int[CELLS]);
			nodes = 0;
			// Restarts on a dead end (0) or past 5000 calls (-1); on success grid holds the
			// solution, cloned because the next load replaces it.
			if (search(true, 1, 5000) == 1)
				return grid.clone();
		}
	}

	/**
	 * Backtracks over the empty cell with the fewest candidates. Returns the number of solutions
	 * found, up to limit, or -1 past maxNodes. Reaching limit leaves the last solution in grid;
	 * with randomize the digits are tried in random order.
	 */
	static int search(boolean randomize, int limit, long maxNodes) {
		// nodes counts calls over the whole search, not per branch; fill resets it, while
		// removeClues passes no cap.
		if (++nodes > maxNodes)
			return -1;
		int best = -1, bestMask = 0, bestCount = 10;
		for (int i = 0; i < CELLS; ++i) {
			if (grid[i] != 0)
				continue;
			// 0x3FE has bits 1 to 9, so if blocked holds bits 2 and 5, mask keeps seven digits.
			int mask = ~blocked[i] & 0x3FE, count = Integer.bitCount(mask);
			if (count < bestCount) {
				best = i;
				bestMask = mask;
				bestCount = count;
				if (count <= 1)
					break;
			}
		}
		if (best < 0)
			return 1;
		if (bestCount == 0)
			return 0;
		// a digit with no place left in a region or line ends the branch; one with a single place
		// is placed there
		for (int u = 0; u < units.length && bestCount > 1; ++u) {
			int placed = 0, once = 0, twice = 0;
			for (int c : units[u]) {
				int mask = grid[c] != 0 ? 0 : ~blocked[c] & 0x3FE;
				placed |= grid[c] != 0 ? 1 << grid[c] : 0;
				// twice collects digits open in two or more empty cells; masks {2,3} then {3} give
				// once {2,3} and twice {3}, so single is {2}.
				twice |= once & mask;
				once |= mask;
			}
			// A digit neither placed nor open anywhere in a unit means this branch has no
			// solution.
			if ((placed | once) != 0x3FE)
				return 0;
			// Members of a unit are peers of each other, so a placed digit is blocked in the rest
			// of it and single holds only open digits.
			int single = once & ~twice;
			if (single != 0) {
				int digit = Integer.numberOfTrailingZeros(single);
				for (int c : units[u])
					if (grid[c] == 0 && (blocked[c] & (1 << digit)) == 0)
						best = c;
				bestMask = 1 << digit;
				bestCount = 1;
			}
		}
		int[] digits = new int[bestCount];
		for (int d = 1, k = 0; d <= 9; ++d)
			if ((bestMask & (1 << d)) != 0)
				digits[k++] = d;
		if (randomize)
			shuffle(digits);
		int found = 0;
		for (int d : digits) {
			place(best, d);
			// The remaining limit is passed down so the count over all branches stops at limit.
			int result = search(randomize, limit - found, maxNodes);
			if (result < 0)
				return result;
			found += result;
			// Returns without unplace, leaving the solution in grid for fill to copy.
			if (found >= limit)
				return found;
			unplace(best, d);
		}
		return found;
	}

	static void shuffle(int[] values) {
		for (int k = values.length - 1; k > 0; --k) {
			int r = random.nextInt(k + 1), t = values[k];
			values[k] = values[r];
			values[r] = t;
		}
	}

	/** Removes clues in random order while the solution stays unique; null if target is missed. */
	static int[] removeClues(int[] solution, int target) {
		int[] puzzle = solution.clone(), order = new int[CELLS];
		for (int i = 0; i < CELLS; ++i)
			order[i] = i;
		shuffle(order);
		int clues = CELLS;
		for (int i = 0; i < CELLS && clues > target; ++i) {
			int cell = order[i], value = puzzle[cell];
			puzzle[cell] = 0;
			load(puzzle);
			// Limit 2 tells a unique puzzle (1) from one with several solutions, with no call cap.
			if (search(false, 2, Long.MAX_VALUE) == 1)
				--clues;
			else
				puzzle[cell] = value;
		}
		// null when all 81 cells were tried and more than target clues remain.
		return clues == target ? puzzle : null;
	}
}
