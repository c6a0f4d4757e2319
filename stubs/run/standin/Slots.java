package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One spin of the stand-in game server: 15 symbols 0..10 (3 rows x 5 columns, cell = row * 5 +
 * column; 0 wild, 1 cow, 10 scatter) and what they win on the client's 15 line shapes
 * (LinesManager), written as the EndGame fields that the client's EndGameData reads.
 */
final class Slots {
	/** The row of each column, top row 0, for lines 1..15. */
	static final String[] LINES = { "11111", "00000", "22222", "01210", "21012", "10001", "12221", "00122", "22100", "12101", "10121",
			"01110", "21112", "01010", "21212" };
	static final int FREE_SPINS = 10;

	final int[] symbols = new int[15];
	/** Each win line: line id, win, symbol, then the cells. */
	final List<int[]> winLines = new ArrayList<>();
	final List<Integer> scatters = new ArrayList<>();
	int scatterWin;
	int freeSpins;
	int[] prizes;
	long totalWin;

	/**
	 * Each cell holds 0..9 with 2 chances in 21 each and the scatter with 1. A line wins when its
	 * cells, counted from the left column, hold 3 to 5 of one symbol, the wild standing in for any
	 * symbol but the scatter; it pays the symbol's value (wild 20, else 10 - symbol) x (1, 3, 10) x
	 * coins. 3 or more scatters anywhere give FREE_SPINS and their count x the stake. A winning line
	 * of cows gives the mini game one prize (5..25 x coins) for each of its cows.
	 */
	Slots(Random random, int coins, int lines) {
		for (int i = 0; i < symbols.length; i++) {
			int v = random.nextInt(21);
			symbols[i] = v == 20 ? 10 : v / 2;
		}
		int cows = 0;
		for (int l = 0; l < Math.min(lines, LINES.length); l++) {
			int symbol = -1, n = 0;
			for (; n < 5; n++) {
				int s = symbols[cell(l, n)];
				if (s == 10 || (s != 0 && symbol >= 0 && s != symbol)) {
					break;
				}
				if (s != 0) {
					symbol = s;
				}
			}
			if (n >= 3) {
				symbol = Math.max(symbol, 0);
				int[] w = new int[3 + n];
				w[0] = l + 1;
				w[1] = (symbol == 0 ? 20 : 10 - symbol) * new int[] { 1, 3, 10 }[n - 3] * coins;
				w[2] = symbol;
				for (int c = 0; c < n; c++) {
					w[3 + c] = cell(l, c);
				}
				winLines.add(w);
				totalWin += w[1];
				if (symbol == 1) {
					cows = Math.max(cows, n);
				}
			}
		}
		for (int i = 0; i < symbols.length; i++) {
			if (symbols[i] == 10) {
				scatters.add(i);
			}
		}
		if (scatters.size() >= 3) {
			freeSpins = FREE_SPINS;
			scatterWin = scatters.size() * lines * coins;
			totalWin += scatterWin;
		}
		prizes = new int[cows];
		for (int i = 0; i < cows; i++) {
			prizes[i] = (1 + random.nextInt(5)) * 5 * coins;
			totalWin += prizes[i];
		}
	}

	private static int cell(int line, int column) {
		return (LINES[line].charAt(column) - '0') * 5 + column;
	}

	/** The EndGame action under prefix p; the caller adds the Balance. */
	void put(Msg m, String p) {
		m.p(p + "~ActionType", "EndGame").p(p + "TotalWin", totalWin).p(p + "ScattersWinAmount", scatterWin).p(p + "HasBonus", prizes.length > 0);
		list(m, p + "Scatters", scatters.stream().mapToInt(Integer::intValue).toArray());
		list(m, p + "Symbols", symbols);
		list(m, p + "MiniGamePrize", prizes);
		m.p(p + "WinLines.~Count", winLines.size());
		for (int i = 0; i < winLines.size(); i++) {
			int[] w = winLines.get(i);
			String k = p + "WinLines" + i + ".";
			m.p(k + "Id", w[0]).p(k + "Win", w[1]).p(k + "Symbol", w[2]);
			list(m, k + "SymbolPosition", java.util.Arrays.copyOfRange(w, 3, w.length));
		}
	}

	static void list(Msg m, String key, int[] values) {
		m.p(key + ".~Count", values.length);
		for (int i = 0; i < values.length; i++) {
			m.p(key + i, values[i]);
		}
	}
}
