/*
 * Event type carrying the single PRIVATE_ENTER_FRAME micro type under the PRIVATE_UI_EVENT macro
 * type, with getMicroType narrowing the inherited value to this enum.
 */
package com.telletia.infra.ui.components.canvas;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

class PrivteUiEvent extends EventListener {
	public PrivteUiEvent(MicroEvents microType) {

		super(microType);
	}

	@Override
	public MicroEvents getMicroType() {
		return (MicroEvents) super.getMicroType();
	}

	public enum MicroEvents {
		PRIVATE_ENTER_FRAME;

	}
	@Override
	public int getMacroType() {
		
		return IMacroEventsType.PRIVATE_UI_EVENT;
	}
}
