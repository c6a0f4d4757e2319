/*
 * Parses an end-of-game result from the key-value protocol under one key prefix: win totals, the
 * new balance, a bonus flag, three integer arrays and an array of WinLineData. Each array is sized
 * by its "~Count" key before its entries are read. toString appends most of these values to a text
 * dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class EndGameData extends DataObject {
	
	public long totalWin;
	public long scatterWin;
	public long newBalance;
	public int[] scatters;
	public int[] symbols;
	public int[] miniGameWins; 
	public boolean hasBonus = false;
	public WinLineData[] winLines;

	public EndGameData(StringProtocol st, String key, EnumWrapperGen ew) throws Exception {
		super(st, key, ew);
		this.totalWin = st.getKeyLong(key + "TotalWin", true);
		// The scatter win is read as an int and widened into the long field.
		this.scatterWin = st.getKeyInt(key + "ScattersWinAmount", false);
		this.newBalance = st.getKeyLong(key + "Balance", true);
		this.hasBonus = st.getKeyBoolean(key + "HasBonus", false, false);
		String newKey = key + "Scatters";
		// The count sets the array length; a count of 0 gives an empty array, otherwise entries 0
		// to count-1 are read.
		int size = st.getKeyInt(newKey + "." + "~Count", true);
		this.scatters = new int[size];
		for (int i = 0; i < scatters.length; i++) {
			scatters[i] = st.getKeyInt(newKey + i, true); 
		}
		newKey = key + "Symbols";
		size = st.getKeyInt(newKey + "." + "~Count", true);
		this.symbols = new int[size];
		for (int i = 0; i < symbols.length; i++) {
			symbols[i] = st.getKeyInt(newKey + i, true); 
		}
		newKey = key + "MiniGamePrize";
		size = st.getKeyInt(newKey + "." + "~Count", true);
		this.miniGameWins = new int[size];
		for (int i = 0; i < miniGameWins.length; i++) {
			miniGameWins[i] = st.getKeyInt(newKey + i, true); 
		}
		newKey = key + "WinLines";
		// Each win line gets its own nested prefix ending in a dot: with key "E" and count 2, the
		// WinLineData objects read under "EWinLines0." and "EWinLines1.", while the plain arrays
		// above use keys like "EScatters0".
		size = st.getKeyInt(newKey + "." + "~Count", true);
		this.winLines = new WinLineData[size];
		for (int i = 0; i < winLines.length; i++) {
			winLines[i] = new WinLineData(st, newKey + i + "." , ew);
		}
	}

	/**
	 * Prints every parsed field except miniGameWins, with hasBonus last and no newline after it.
	 */
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("totalWin = " + totalWin);
		sb.append("\n");
		sb.append("scatterWin = " + scatterWin);
		sb.append("\n");
		sb.append("newBalance = " + newBalance);
		sb.append("\n");
		printIntArray(sb, "scatters = ", scatters);
		printIntArray(sb, "symbols = ", symbols);
		printObjectArray(sb, "winLines = ", winLines);
		sb.append("hasBonus = " + hasBonus);
	}

}
