/*
 * Adapts the shared activity adapter to this game: popup data is shown with the game's own
 * FarmSlotDialog, screens are never reported as landscape, and the back button is looked up as the
 * view with id BackBtnTop.
 */
package com.telletia.farmslot.Adapters;

import android.view.View;

import com.telletia.farmslot.components.FarmSlotDialog;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.R;

public class MyAdapter extends AppGenAdapter {

    public MyAdapter(AppGenActivity activity) {
        super(activity);
    }


    @Override
    public BasicDialog getPopupDialogByData(PopUpGenData data) {
        return new FarmSlotDialog(mActivity, data);
    }

    @Override
    protected boolean isAppLandScape() {
        // Fixed at false for every activity using this adapter.
        return false;
    }

	@Override
	protected View getBackBtn() {
		return mActivity.findViewById(R.id.BackBtnTop);
	}


}
