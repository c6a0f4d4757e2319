/*
 * Places a group's children; Group calls initPosition from setLayout and validateLayout.
 */
package com.telletia.infra.ui.components;

import java.util.ArrayList;

public abstract class GroupLayout {
	
	
	protected abstract void initPosition(ArrayList<UIComponent> uiComponentsList,Group parent);
	
	
}
