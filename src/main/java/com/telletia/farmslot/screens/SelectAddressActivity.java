/*
 * Keeps a static table of server entries as name, address and port triples, read through the KEY_
 * column indexes. Picking a row writes its address and port into ApplicationAPI's static fields,
 * and a nonempty port field overrides the row's port. moveNextScreen then opens OpeningActivity
 * and finishes; onCreate calls it straight away.
 */
package com.telletia.farmslot.screens;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telletia.farmslot.protocol.ApplicationAPI;

import java.util.ArrayList;

public class SelectAddressActivity extends ListActivity {

	public static final boolean GAME_SHORTCUT = false;
	Context mContext;
	EditText etAdress;
	EditText etPort;
	
	/**
	 * Column indexes into each serversData row.
	 */
	private static final int KEY_SERVER_NAME = 0;
	private static final int KEY_SERVER_ADDRESS = 1;
	private static final int KEY_SERVER_PORT = 2;

 
	/**
	 * Rows are {name, address, port}; a list position indexes this list directly.
	 */
	final static ArrayList<String[]> serversData = new ArrayList<String[]>();
	static {
		 //types []{ServerName, ServerAddress, ServerPort}
		 serversData.add(new String [] {"Production","gameserver.example","9600"});

		serversData.add(new String [] {"Internal office","192.168.0.3","9600"});

		serversData.add(new String [] {"OFFICE","203.0.113.10","9600"});

		serversData.add(new String [] {"Alice","192.168.0.101","9600"});		
		serversData.add(new String [] {"Bob","192.168.0.80","9600"});		
		serversData.add(new String [] {"Carol","192.168.0.18","9600"});
	
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Forwards to OpeningActivity at once, so this activity finishes during onCreate.
		moveNextScreen();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		// The chosen row's port string must parse as an integer; a nonempty port field then
		// replaces it with its own parsed value.
		ApplicationAPI.SERVER_ADDRESS = serversData.get(position)[KEY_SERVER_ADDRESS];
		ApplicationAPI.SERVER_PORT = Integer.parseInt(serversData.get(position)[KEY_SERVER_PORT]);
		
		if(etPort.getText().length()>0)
			ApplicationAPI.SERVER_PORT = Integer.parseInt(etPort.getText().toString());
		
		moveNextScreen();
			
	}

	
	private void moveNextScreen() {
		Intent intent = new Intent(this, OpeningActivity.class);
		startActivity(intent);		
		// finish() removes this screen from the back stack, so Back does not return to it.
		finish();
	}
}
