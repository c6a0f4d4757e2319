/*
 * Sets the server address and port by writing static fields on ApplicationGenAPI before the app
 * moves on. onCreate first calls checkRunMode. Without TEST_LAYOUT this moves on at once, though
 * onCreate still goes on to build the screen; with it, the subclass's checkTestLayoutMode decides.
 * The list shows the names of a fixed set of servers, and tapping one takes its address and port.
 * The buttons apply typed values, switch to offline mode or cancel. Every path ends in the
 * subclass's moveNextScreen.
 */
package com.telletia.infra.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telletia.infra.R;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.protocol.ApplicationGenAPI;

import java.util.ArrayList;

public abstract class SelectAddressGenActivity extends ListActivity {
    private static class ServerData {
        public String mName;
        public String mIp;
        public String mPort;

        public ServerData(String name, String ip, String port) {
            mName = name;
            mIp = ip;
            mPort = port;
        }
    }

    /**
     * Filled once at class load. Its order is the list order, since createListAdapter adds the
     * names in the same order, so a click position indexes this list directly.
     */
    private static final ArrayList<ServerData> serversData = new ArrayList<ServerData>();

    static {
        serversData.add(new ServerData("Production", "203.0.113.30", "9700"));
        serversData.add(new ServerData("Office local", "192.168.0.3", "9700"));
        serversData.add(new ServerData("Office global", "203.0.113.66", "9700"));
        serversData.add(new ServerData("Developer A", "192.168.0.101", "9700"));
        serversData.add(new ServerData("Developer B", "192.168.0.80", "9700"));
        serversData.add(new ServerData("Developer C", "192.168.0.18", "9700"));
        serversData.add(new ServerData("Developer D", "192.168.0.62", "9700"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so moveNextScreen can be called before any view exists;
        // onCreate does not return early, and the screen is built afterwards either way.
        checkRunMode();
        setContentView(R.layout.test_pre_layout);
        mServersList = (ListView)findViewById(android.R.id.list);
        mServersList.setAdapter(createListAdapter());
        mServersList.setOnItemClickListener(mListItemClickListener);
        mEditAdress = (EditText)findViewById(R.id.AddressEditText);
        mEditPort = (EditText)findViewById(R.id.PortEditText);
        mCheckBox = (CheckBox)findViewById(R.id.GameShortcut);
        // Starts unchecked; nothing in this class reads it.
        mCheckBox.setChecked(false);

        mButtonOffline = (Button)findViewById(R.id.btnOfflineMode);
        mButtonSelect = (Button)findViewById(R.id.btnSelect);
        mButtonCancel = (Button)findViewById(R.id.btnCancel);

        mButtonOffline.setOnClickListener(mButtonClickListener);
        mButtonSelect.setOnClickListener(mButtonClickListener);
        mButtonCancel.setOnClickListener(mButtonClickListener);
    }

    private ListView mServersList;
    private EditText mEditAdress;
    private EditText mEditPort;
    private Button mButtonOffline;
    private Button mButtonSelect;
    private Button mButtonCancel;
    private CheckBox mCheckBox;

    private AdapterView.OnItemClickListener mListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ports are kept as strings and parsed here; the fixed entries all parse.
            ApplicationGenAPI.SERVER_ADDRESS = serversData.get(position).mIp;
            ApplicationGenAPI.SERVER_PORT = Integer.parseInt(serversData.get(position).mPort);

            // A typed port overrides the entry's port, while the address always comes from the
            // entry; a typed port that is no int keeps the entry's.
            if (mEditPort.getText().length() > 0) {
                try {
                    ApplicationGenAPI.SERVER_PORT = Integer.parseInt(mEditPort.getText().toString());
                } catch (NumberFormatException e) {
                }
            }

            moveNextScreen();
        }
    };

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mButtonOffline) {
                // Offline mode only sets the flag; the address and port stay as they were.
                IAppSettings.OFFLINE_MODE = true;
            } else if (v == mButtonSelect) {
                // Empty fields, and a port that is no int, leave the current static address and
                // port unchanged; Cancel changes nothing and still moves on.
                if (mEditAdress.getText().length() > 0) {
                    ApplicationGenAPI.SERVER_ADDRESS = mEditAdress.getText().toString();
                }

                if (mEditPort.getText().length() > 0) {
                    try {
                        ApplicationGenAPI.SERVER_PORT = Integer.parseInt(mEditPort.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                }
            }

            moveNextScreen();
        }
    };

    private void checkRunMode() {
        // if TEST LAYOUT is false move to next screen
        if (IAppSettings.TEST_LAYOUT) {
            checkTestLayoutMode();
        } else {
            moveNextScreen();
        }
    }

    protected abstract void checkTestLayoutMode();

    protected abstract void moveNextScreen();

    /**
     * Only the names go into the adapter. ArrayAdapter with this constructor needs list_item_test
     * to be a layout whose root is a TextView.
     */
    private ListAdapter createListAdapter() {
        ArrayList<String> adapterData = new ArrayList<String>();
        for (ServerData sd : serversData) {
            adapterData.add(sd.mName);
        }

        ArrayAdapter<String> ada = new ArrayAdapter<String>(this, R.layout.list_item_test, adapterData);

        return ada;
    }
}
