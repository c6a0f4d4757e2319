/*
 * Declares one int class-type constant, BUTTON_GEN_DATA, valued 0x0001.
 */
package com.telletia.infra.macros;

public interface IMacroClassType {
	public static int BUTTON_GEN_DATA = 0x0001;
}
