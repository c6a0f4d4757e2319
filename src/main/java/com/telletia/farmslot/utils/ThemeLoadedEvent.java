/*
 * Carries a game event made of a target id string and an int value. The constructor hands the
 * MicroEvents type to EventListener, getMicroType casts the superclass's microType field back to
 * MicroEvents, and getMacroType returns IMacroEventsType.GAME_EVENT.
 */
package com.telletia.farmslot.utils;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.macros.IMacroEventsType;

public class ThemeLoadedEvent extends EventListener {
    private String mId;
    private int mValue;

    public ThemeLoadedEvent(MicroEvents microType, String id, int value) {
        super(microType);
        mId = id;
        mValue = value;
    }

    @Override
    public MicroEvents getMicroType() {
        return (MicroEvents) this.microType;
    }

    @Override
    public int getMacroType() {
        return IMacroEventsType.GAME_EVENT;
    }

    public String getTargetId() {
        return mId;
    }

    public int getValue() {
        return mValue;
    }

    public enum MicroEvents {
        IMAGE_READY, THEME_READY, IMAGE_FAILED, RELOAD_AVATAR;
    }
}
