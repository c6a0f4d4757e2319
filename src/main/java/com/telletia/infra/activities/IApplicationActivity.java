/*
 * Declares the loading-indicator, pop-up and disposal operations a screen offers; AppGenActivity
 * implements each one by passing it to its adapter.
 */
package com.telletia.infra.activities;

import com.telletia.infra.ui.components.PopUpGenData;

public interface IApplicationActivity {

	public abstract void startLoading(String message, boolean cancelable);

	public abstract void startLoading(String message);

	public abstract void stopLoading();
	
	public void setGameLoading(boolean isLoading);
	public void showPopUp(PopUpGenData popUpGenData);
	public void showPopUp(String title, String subject, String text);
	public void dispose();

	
	

}
