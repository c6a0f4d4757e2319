package com.telletia.infra.ui.components;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.AppGenUtils;

/**
 * 
 * A simple class holding PopUp data.
 * Implements DataObject protocol
 */
public class PopUpGenData extends DataObject {
	
	/**
	 * Class id of this data type
	 */
	public static int CLASS_ID = 0;
	
	/**
	 * This is copied from the static CLASS_ID when the object is created, so a later change to
	 * CLASS_ID affects only objects created after it.
	 */
	protected int classID = CLASS_ID;
	

	
	/**
	 * Type of dialog
	 */
	public int type;
	
	/**
	 * Dialog title
	 */
	public String title;
	
	/**
	 * Dialog subtitle 
	 */
	public String subtitle;
	
	/**
	 * Dialog message
	 */
	public String message;
	
	
	
	/**
	 * Image url to load from
	 */
	public String imageUrl;
	
	/**
	 * set when the dialog was dismissed
	 */
	public boolean dismissed;
	
	/**
	 * When set, the back key runs this action instead of the negative button's action.
	 */
	public Action backKeyAction;
	
	/**
	 * if the pop up was shown
	 */
	public boolean wasShown;
	
	/**
	 * Dialog buttons.
	 * If was empty, will dispaly "Ok" button
	 */
	protected ButtonGenData[] buttons;
	
	/**
	 * if dismissed needs to perform statistics
	 */
	public boolean needStatistics;
	
	/**
	 * Statistics event name for this pop up
	 */
	public String statisticsEventName;
	
	// types 
	
	/**
	 * Pop up is regular
	 */
	public static final int POPUP_TYPE_REGULAR = 0;
	/**
	 * Bonus pop up
	 */
	public static final int POPUP_TYPE_BONUS = 1;
	/**
	 * Pop up is used for offering purchases
	 */
	public static final int POPUP_TYPE_PURCHASE = 2;
	/**
	 * Same as POPUP_TYPE_BONUS, no sound
	 */
	public static final int POPUP_TYPE_BONUS_NO_SOUND =3;
	
	/**
	 * bonus pop up with sound
	 */
	public static final int POPUP_TYPE_BONUS_SOUND =4;
	
	/**
	 * pop up for choosing the language.
	 */
	public static final int POPUP_TYPE_LANGUAGES = 5;

	/**
	 * Always ends with at least one button, the default OK button.
	 */
	public PopUpGenData()
	{
		type = POPUP_TYPE_REGULAR;
		validateButtons();
	}

	/**
	 * This constructor does not call validateButtons. buttons stays null until setButtons is
	 * called, so both getters return null and the dialog hides both buttons.
	 */
	public PopUpGenData(EnumWrapperGen enums) {
		super(enums);

	}
	public PopUpGenData(StringProtocol sp,String prefix,EnumWrapperGen e) throws Exception {
		super(sp,prefix,e);
		type = sp.getKeyInt(prefix+"Type", true);
		
		
		title = sp.getKeyString(prefix+"Title", false);
		title = AppGenUtils.parseNewLine(title);
		subtitle = sp.getKeyString(prefix+"Subtitle", false);
		subtitle = AppGenUtils.parseNewLine(subtitle);
		// Message is read first and handed to the Text lookup. If the result is still null, the
		// popup is rejected.
		String temp = sp.getKeyString(prefix+"Message", false);
		message = sp.getKeyString(prefix+"Text", false,temp);
		if (message==null) throw new ProtocolException("Text and Message are null");
		message = AppGenUtils.parseNewLine(message);
		
		imageUrl = sp.getKeyString(prefix+"ImageUrl", false);
		
		parseButtons(sp,prefix);			
		validateButtons();
	}
	
	
	/**
	 * parse the buttons
	 * 
	 * @param sp
	 * @param prefix
	 * @throws Exception 
	 */
	protected void parseButtons(StringProtocol sp,String prefix) throws Exception
	{
		String key = prefix + "Buttons";
		// The count is read from "<prefix>Buttons.~Count". A count of 0 gives a single OK button
		// with the default action. Button i is read under "<prefix>Buttons<i>."; for example,
		// prefix "P" gives "PButtons0.".
		int c  = sp.getKeyInt(key+"."+"~Count", true);
		if (c==0)
		{
			buttons = new ButtonGenData[1];
			buttons[0] = AppGenManager.getInstance().getApi().createButton(Action.defaultAction, AppGenManager.getInstance().getDB().getTranslation("BUTTON_OK"),null);
			return;
		}
		
		buttons = new ButtonGenData[c];
		for (int i=0;i<buttons.length;i++)
			buttons[i] = AppGenManager.getInstance().getApi().createButton(sp,key+i+".");
	}
	
	/**
	 * make sure the buttons array is initialized and there is at least one button in it
	 */
	protected void validateButtons()
	{
		// Guarantees a non-null array with at least one non-null entry. Only when every slot is
		// null does slot 0 get the OK button, so {null, b} is left as is: there is no positive
		// button but there is a negative one.
		if (buttons==null || buttons.length==0)
			buttons = new ButtonGenData[1];
		
		for (int i=0;i<buttons.length;i++)
			if (buttons[i]!=null) return;
		
		// all Butons are null !
		buttons[0] = AppGenManager.getInstance().getApi().createButton(Action.defaultAction, AppGenManager.getInstance().getDB().getTranslation("BUTTON_OK"),null);
	}
	
	
	
	/**
	 * Set the texts associated with the popup
	 * 
	 * @param newTitle
	 * @param newSubTitle
	 * @param newMessage
	 */
	public void setText(String newTitle,String newSubTitle,String newMessage)
	{
		title = newTitle;
		subtitle = newSubTitle;
		message = newMessage;
	}

	/**
	 * Get the "negative" button
	 * 
	 * @return
	 */
	public ButtonGenData getNegativeButton()
	{
		// Slot 1 is the negative button and slot 0 the positive one. Slots from index 2 on are
		// never returned.
		if (buttons==null) return null;
		if (buttons.length>=2)
			return buttons[1];
		return null;
	}
	
	/**
	 * Get the "positive" button
	 * 
	 * @return
	 */
	public ButtonGenData getPositiveButton()
	{
		if (buttons==null) return null;
		if (buttons.length>=1)
			return buttons[0];
		return null;
	}

	public void setButtons(ButtonGenData button1,ButtonGenData button2)
	{
		
		// An existing two-slot array is reused, so an array passed earlier to
		// setButtons(ButtonGenData[]) has its slots overwritten.
		if (buttons==null || buttons.length!=2)
			buttons = new ButtonGenData[2];
		buttons[0] = button1;
		buttons[1] = button2;
		validateButtons();
	}
	
	
	public void setButtons(ButtonGenData[] buttons)
	{
		// Keeps the caller's array itself. validateButtons may write into it, and setButtons(b1,
		// b2) may later overwrite its slots.
		this.buttons = buttons;
		validateButtons();
	}


	public int getClassID() {
		return classID;
	}

}
