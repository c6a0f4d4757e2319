/*
 * Collects the distinct names of the device's accounts that pass AppGenUtils.checkEmailFormat, in
 * the order AccountManager returns them.
 */
package com.telletia.infra.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerRetriever {

	public List<String> getEmailsFromDevice(Activity activity) {
		List<String> emails = new ArrayList<String>();
		AccountManager accManager = AccountManager.get(activity);
		Account[] accounts = accManager.getAccounts();
		for (Account account : accounts) {
			// The contains check drops repeated names when several accounts share one address.
			if (AppGenUtils.checkEmailFormat(account.name)
					&& !emails.contains(account.name)) {
				emails.add(account.name);
			}
		}
		return emails;
	}
}
