package com.telletia.infra.protocol.dataobjects;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.utils.MyLog;

/**
 * The button data object.
 */
public class ButtonGenData extends DataObject {
	
	/**
	 * The different button actions.
	 */
	public static enum ButtonActions {
		/**
		 * Close the screen
		 */
		Close,
		/**
		 * The action is a link to open in a browser
		 */
		Link,
		/**
		 * The action is a link to open in a browser and to exit the app.
		 */
		LinkExit,
		/**
		 * The action is a link to open in web view
		 */
		InAppLink,
		/**
		 * The action is a link to open in web view, as a help page.
		 */
		InAppHelpLink,
		/**
		 * Open a new screen
		 */
		Screen,
		/**
		 * Exit the application
		 */
		Exit,
		/**
		 * Move to the device settings.
		 */
		Settings,
		/**
		 * Notify the server.
		 */
		Notify,
		/**
		 * Close the current screen
		 */
		CloseScreen
	}
	
	/**
	 * The button action type.
	 */
	public final Enum<?> actionType;
	
	
	/**
	 * The button action.
	 */
	protected Action btnAction;
		
	/**
	 * The button text
	 */
	public String text;
	  
	/**
	 * The param1 in the button
	 */
	public String param1;
	
	/**
	 * The type of the enumeration that is sent from the server (from {@link ButtonActions} enum).
	 */
	protected int macroClassType;
	
	/**
	 * A login / register screen.
	 */
	public static final int SCREEN_TYPE_LOGIN_REGISTER = 8;
	/** 	
	 * Screen of selecting login option.
	 */
	public static final int SCREEN_TYPE_LOGIN_OPTIONS = 7;
	
	/**	
	 * A login screen.
	 */
	public static final int SCREEN_TYPE_LOGIN = 1;
	/**
	 * A registration screen.
	 */
	public static final int SCREEN_TYPE_REGISTER = 2;
	/**
	 * A buy gold screen.
	 */
	public static final int SCREEN_TYPE_BUY_GOLD = 3;
	/**
	 * A game screen.
	 */
	public static final int SCREEN_TYPE_GAME = 4;
	/**
	 * The languages chooser screen.
	 */
	public static final int SCREEN_TYPE_LANGUAGES	= 10;
	
	/**
	 * A complete registration screen
	 */
	public static final int SCREEN_COMPLETE_REGISTRATION = 12;
	
	/**
	 * An Action string that setActionAndMacroType does not recognise leaves actionType null, and
	 * getAction then falls back to the default action.
	 */
	public ButtonGenData(StringProtocol data, String prefix) throws Exception {        
		super(data,prefix,new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		actionType = setActionAndMacroType(data.getKeyString(prefix + "Action",true));
		text = data.getKeyString(prefix + "Text",true);
		param1 = data.getKeyString(prefix + "Param1",false,null);
	}
	
	/**
	 * Create a button with fixed action from the client.
	 */
	public ButtonGenData(Enum<?> action, int macroClassType, String text) {
		super(new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		if (action == null || text == null) {
			throw new IllegalArgumentException("actionType and text must not be null");
		}
		this.actionType = action;
		this.text = text;
		this.macroClassType = macroClassType;
	}
	
	/**
	 * Create a button with active action and text.
	 */
	public ButtonGenData(Action btnAction, String text, String param1) {
		super(new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		if (text == null) {
			throw new IllegalArgumentException("Text must not be null");
		}
		this.btnAction = btnAction == null ? Action.defaultAction : btnAction;
		this.text = text;
		this.param1 = param1;
		this.actionType = null;
	}
	
	/**
	 * Matching is exact and case sensitive, and a null string throws NullPointerException.
	 * macroClassType is set to 1 only on a match; otherwise it keeps its prior value.
	 */
	protected Enum<?> setActionAndMacroType(String action) {
		Enum<?> actionType = null;
		if (action.equals("Close")) {
			actionType = ButtonActions.Close;
		} else if (action.equals("Link")) {
			actionType = ButtonActions.Link;
		} else if (action.equals("LinkExit")) {
			actionType = ButtonActions.LinkExit;
		} else if (action.equals("InAppLink")) {
			actionType = ButtonActions.InAppLink;
		} else if (action.equals("InAppHelpLink")) {
			actionType = ButtonActions.InAppHelpLink;
		} else if (action.equals("Screen")) {
			actionType = ButtonActions.Screen;
		} else if (action.equals("Exit")) {
			actionType = ButtonActions.Exit;
		} else if (action.equals("Settings")) {
			actionType = ButtonActions.Settings;
		} else if (action.equals("Notify")) {
			actionType = ButtonActions.Notify;
		} else if (action.equals("CloseScreen")) {
			actionType = ButtonActions.CloseScreen;
		}
		// 1 marks an action from the ButtonActions enum
		if (actionType != null) macroClassType = 1;
		return actionType;
	}

	/**
	 * Get the button action.
	 * @param activity  the screen activity that holds the button.
	 */
	public Action getAction(final Activity activity) {
		Action btnAction = null;
		if (this.btnAction != null) {
			btnAction = this.btnAction;
		} else if (actionType == null)	{
			btnAction = Action.defaultAction;
		} else {
			switch (macroClassType) {
			case 1:
				// With macroClassType 1, actionType must be a ButtonActions, or this cast throws
				// ClassCastException.
				switch ((ButtonActions)actionType) {
				case Close:
					btnAction = Action.defaultAction;
					break;
					
				case Link:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							// param1 must be set, since Uri.parse throws on null. A device with no
							// app for the link only logs the failure.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
							
							try {
								activity.startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								MyLog.printException(this,ex);
							}
							
							return false;
						}
					};
					break;
					
				case LinkExit:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(param1));
							
							try {
								activity.startActivity(i);
							} catch (ActivityNotFoundException ex) {
								MyLog.printException(this,ex);
							}
	
							// The app exits even when no activity could open the link.
							AppGenManager.getInstance().exitApp(activity, false);
							return false;
						}
					};
					break;

				case InAppLink:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							DialogWebView webView = new DialogWebView(activity, Uri.parse(param1).toString(), null, null);
							webView.show();
							return false;
						}
					};
					break;
				case InAppHelpLink:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							final DialogWebView webView = new DialogWebView(activity, Uri.parse(param1).toString(), null, null);
							webView.setWebViewClient(new HelpWebViewClient(webView));
							webView.show();
							return false;
						}
					};
					break;
				case Screen:
					// param1 must hold a decimal integer. A null or non-numeric value makes
					// parseInt throw NumberFormatException while the action is being built, not
					// when it runs.
					final int type  = Integer.parseInt(param1);
					btnAction = getScreenButtonAction(activity, type);
					break;

				case Exit:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							AppGenManager.getInstance().exitApp(activity, false);
							return false;
						}
					};
					break;
					
				case Settings:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							
							Intent intent = new Intent (android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							
							try {
								activity.startActivity(intent);
							} catch (ActivityNotFoundException ex) {
								MyLog.printException(this,ex);
							}
							
							return true;
						}
					};
					break;
					
				case Notify:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							AppGenManager.getInstance().getApi().serverNotify(param1);
							return false;
						}
					};					
					break;
					
				case CloseScreen:
					btnAction = new Action(false) {
						@Override
						protected boolean runAction() {
							// This finishes the activity passed to getAction, not the one showing
							// when the button is pressed.
							activity.finish();
							return false;
						}
					};					
					break;
				default:
					btnAction = Action.defaultAction;
					break;
				}
				break;
			}
		}
		return btnAction;
	}

	/**
	 * Get the button action for a screen type.
	 * @param activity the screen activity that holds the button.
	 * @param type the screen type
	 * @return the screen button action.
	 */
	public Action getScreenButtonAction(Activity activity, int type) {
		return null;
	}
		
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("action = " + actionType);
		sb.append("\n");
		sb.append("text = " + text);
		sb.append("\n");
		sb.append("param1 = " + param1);
		sb.append("\n");
		sb.append("----\n");
    }
	
}
