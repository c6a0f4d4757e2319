/*
 * Extends the generic table record with a coin limit, the seated player and a list of symbol ints.
 * All of them are read from keys under the given prefix during construction.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.TableGenData;

public class TableData extends TableGenData {
	
	public int maxCoins;
	
	public PlayerData player;
	
	public int[] symbols;
	
	public TableData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

		maxCoins = st.getKeyInt(prefix + "MaxCoins", true);
		
		// player
		String key = prefix + "Player";
		player = new PlayerData(st, key + ".", null);
		
		
		key = prefix + "Symbols";
		// Symbols are single ints read from key + index, for example "Symbols0", so there is no
		// trailing dot as there is for object entries.
		int c = st.getKeyInt(key + "." + "~Count", true);
		symbols = new int[c];
		for (int i=0; i<symbols.length; i++) {
			symbols[i] = st.getKeyInt(key + i, true);
		}
		
	}
	

	/**
	 * The symbols array is not included in this text output.
	 */
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("maxCoins = " + maxCoins); sb.append("\n");
		sb.append("player = " + player); sb.append("\n");
		sb.append("----\n");
	}
}
