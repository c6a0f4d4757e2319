/*
 * Carries a protocol problem code and message for a move to the main menu, built directly from
 * arguments rather than parsed from a StringProtocol.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

public class MoveToMainMenu extends DataObject
{
	public int protocolProblem = -1;
	public String protocolProblemMessage;

	public MoveToMainMenu(EnumWrapperGen ewg, int protocolProblem, String protocolProblemMessage)
	{
		super(ewg);
		this.protocolProblem = protocolProblem;
		this.protocolProblemMessage = protocolProblemMessage;
	}
	
	

	


	



}
