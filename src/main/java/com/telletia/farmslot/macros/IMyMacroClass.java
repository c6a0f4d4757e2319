/*
 * Holds a single shared int constant, BUTTON_DATA, with value 100.
 */
package com.telletia.farmslot.macros;

public interface IMyMacroClass {

	public static final int BUTTON_DATA = 100;
}
