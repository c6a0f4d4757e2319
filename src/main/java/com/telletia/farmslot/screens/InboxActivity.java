/*
 * Shows the player's inbox in one activity with two modes: a list of conversations and the
 * messages of a single conversation. Server replies arrive in dataObjectReceiver, which hands most
 * of them to MyHandler as Message codes. The handler fills the vector of the matching adapter and
 * refreshes the ListView. setScreenMode swaps the adapter and the visible controls. reloadList
 * clears the current mode's data and requests it again, so screenMode and lastConversation must be
 * set before it runs. Avatars are cached in the conversations adapter's table, which both modes
 * and the title image share.
 */
package com.telletia.farmslot.screens;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.BuddyUpdateData;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ConversationData;
import com.telletia.infra.protocol.dataobjects.ConversationMessageData;
import com.telletia.infra.protocol.dataobjects.ConversationsObjectList;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DeleteConversationData;
import com.telletia.infra.protocol.dataobjects.DeleteSystemMessageData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * State lives in two modes. In SCREEN_MODE_CONVERSATIONS_LIST lastConversation is null and the
 * conversations adapter is shown. In SCREEN_MODE_CONVERSATION lastConversation names the buddy
 * whose messages are shown.
 */
public class InboxActivity extends ApplicationActivity{
	
	//View
	private ImageView playerTitleImage;
	private ListView list;
	private TextView emptyListMsg;
	private LinearLayout emptyListLayout;
	private Button buddyBtn;
	private LinearLayout replyLayout;

	private Bitmap defaultPlayerImage;
	private Handler mHandler;
	private EditText replyET;
	private Button sendReply;
	private ConversationsAdapter conversationAdapter;
	private InboxActivity mActivity;
	private MessagesAdapter messagesAdapter;
	/**
	 * Conversation currently opened. setScreenMode sets it to null when returning to list mode,
	 * and openConversation or the launching intent extras set it.
	 */
	private ConversationData lastConversation;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Current mode. clearData, reloadList, onBackKey and the handler branch on it, so it must be
	 * changed only through setScreenMode.
	 */
	private int screenMode;
	private TextView title;
	private int backBtnHeight,backBtnWidth;
	
	/**
	 * Static and not final, so initAttrs can overwrite these fractions of screen width that size
	 * the reply field and button, for every instance.
	 */
	private static float editTextBoxPercentage = 0.8f;
	private static float replyBtnPercentage = 0.2f;
	private static final float textPaddingPercentage = 0.007f;
	
	
	/**
	 * Message.what codes sent to mHandler so that server replies are applied to the views from the
	 * handler's thread.
	 */
	protected static final int MSG_SET_CONVERSATION_LIST = 0;
	protected static final int MSG_SET_MESSAGES_LIST = 1;
	protected static final int MSG_RELOAD_LIST = 2;
	protected static final int MSG_CONVERSATION_UPDATE = 3;
	protected static final int MSG_DELETE_CONVERSATION = 4;
	protected static final int MSG_DOWNLOAD_BITMAP = 5;
	protected static final int MSG_UPDATE_PLAYER_IMAGE = 6;
	protected static final int MSG_BUDDY_UPDATE = 7;

	public static final int SCREEN_MODE_CONVERSATIONS_LIST = 0;
	public static final int SCREEN_MODE_CONVERSATION = 1;

	/**
	 * Intent extra key for the starting mode. A missing extra defaults to 0, the conversation
	 * list.
	 */
	public static final String mode = "screenMode";
	public static final int MAX_ITEM_LIST_COUNT = 25;
	public static final int MAX_TABS_COUNT = 3;
	
	public static final String buddyNameTag = "buddyName";
	public static final String buddyIdTag = "buddyId";
	public static final String buddyUrlTag = "buddyUrl";
	
	/**
	 * buddyId of the system conversation. Its rows get no long-click menu and no reply bar, and
	 * its messages open a remove menu instead.
	 */
	protected static final String SYSTEM_MESSAGE_ID = "TelletiaSystem";
	/**
	 * Vector index of the system message the user chose to remove. SystemMessageClickListener sets
	 * it, and deleteSystemMessage reads it once the server confirms.
	 */
	private int deletePosition;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		//SCREEN SIZE
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();

		findViewById(R.id.MainBg).setBackgroundDrawable(AppManager.getMenuBg());

		//LIST
		list = (ListView)findViewById(android.R.id.list);
		emptyListLayout = (LinearLayout)findViewById(android.R.id.empty);
		emptyListMsg = (TextView)emptyListLayout.findViewById(R.id.EmptyListMsg);
		list.setEmptyView(emptyListLayout);

		//PLAYER IMAGE
		defaultPlayerImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouette_small);
		playerTitleImage = (ImageView)findViewById(R.id.PlayerImage);

		//TITLE
		title = (TextView)findViewById(R.id.Title);
		
		//BuddyBtn
		buddyBtn = (Button)findViewById(R.id.BuddyBtn);
		
		//REPLY
		replyLayout = (LinearLayout)findViewById(R.id.NewMessagelayout);
		replyET = (EditText)findViewById(R.id.EditText);
		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();
		// Caps typed length at the server setting, or at 140 characters when game settings are not
		// loaded yet.
		replyET.setFilters(new InputFilter[]{new InputFilter.LengthFilter((gsd!=null ? gsd.iMMaxMessageLength : 140))});
		replyET.setHint(AppManager.getInstance().getDB().getTranslation("CHAT_CLICK_HERE"));
		replyET.setImeOptions(EditorInfo.IME_ACTION_DONE );
		// With TYPE_NULL no soft keyboard opens while composing is disabled; the touch listener
		// below shows an alert instead.
		if(!IsInboxMessagingActive())
			replyET.setInputType(InputType.TYPE_NULL);
		else
			replyET.setInputType(InputType.TYPE_CLASS_TEXT);
		replyET.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends both on the IME Done action and on a hardware Enter key. Returning false
				// leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					sendReplyMessage();
				return false;
			}
		});
		replyET.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event){
				// Only the initial press is checked, so one touch raises at most one alert.
				if(event.getAction() != MotionEvent.ACTION_DOWN)
					return false;
				if(!InboxActivity.this.IsInboxMessagingActive()){
					AlertDialog.Builder builder = new AlertDialog.Builder(replyET.getContext()); 
					builder.setMessage(AppManager.getInstance().getDB().getTranslation("INBOX_ALERT")) 
					    .setCancelable(true) 
					    .setPositiveButton(AppManager.getInstance().getDB().getTranslation("BUTTON_OK"), 
					           new DialogInterface.OnClickListener() {
				                   public void onClick(DialogInterface dialog, int id) {
				                    dialog.cancel(); 
				                   }
				               }); 
					AlertDialog alert = builder.create(); 
					alert.show();
					// Consuming the touch keeps the field from taking focus when messaging is off.
					return true;
				}
				return false;
			}
		} );
		sendReply = (Button)findViewById(R.id.ReplyBtn);
		sendReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendReplyMessage();
			}
		}); 


		// initAttrs runs first because setSizeOfLayout reads the percentages it may change.
		initAttrs();
		setSizeOfLayout();
		
		int conMode = getIntent().getIntExtra(mode, 0);

		String buddyId = getIntent().getStringExtra(buddyIdTag);
		String buddyName = getIntent().getStringExtra(buddyNameTag);
		String buddyUrl =  getIntent().getStringExtra(buddyUrlTag);
		// A conversation is preset only when all three extras are present. Otherwise conversation
		// mode starts with no buddy, shows the default image and no reply bar.
		if(buddyId != null && buddyName != null && buddyUrl != null)
			lastConversation = new ConversationData(buddyId, buddyUrl, buddyName);

		// Both adapters must exist before setScreenMode, which attaches one of them to the list.
		conversationAdapter = new ConversationsAdapter(this);
		messagesAdapter  = new MessagesAdapter(this);

		setScreenMode(conMode);
		// The handler is built on the thread running onCreate. No request is made here; onResume
		// calls reloadList, whose replies are routed through this handler.
		mHandler = new MyHandler();
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.inbox_list_layout);
	}

	private void sendReplyMessage() {
		String message = replyET.getEditableText().toString();
		// Blank or whitespace-only text, or having no open conversation, sends nothing. The field
		// is still cleared and the keyboard hidden in every case.
		if( message != null && message.trim().length()> 0 &&  lastConversation != null ){
			AppManager.getInstance().getApi().newConversationMessage(lastConversation.buddyId, message);
			AppManager.getInstance().statsEvent(mActivity, "sendReplyMessage");
		}
		replyET.setText(null);
		hideKeyboard(replyET);
		
		
		
	}

	private void hideKeyboard(EditText et) {
        InputMethodManager imm = 
        		(InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it works whichever view holds focus in the window.
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

    }
	private void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
		switch(screenMode){
		// List mode hides the reply bar and title image, shows the buddy button and clears
		// lastConversation.
		case SCREEN_MODE_CONVERSATIONS_LIST:
			list.setPadding(0,0,0,0);
			buddyBtn.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.GONE);
			playerTitleImage.setVisibility(View.INVISIBLE);
			lastConversation = null;
			list.setAdapter(conversationAdapter);
			break;
		// Conversation mode takes the title image from the avatar cache, which may return the
		// default image until the download finishes. The reply bar is shown only for a non-system
		// buddy.
		case SCREEN_MODE_CONVERSATION:
			buddyBtn.setVisibility(View.GONE);
			Bitmap playerImage;
			if(lastConversation==null)
				playerImage = defaultPlayerImage;
			else
				playerImage = getImageFromUrlBitmapFactory(lastConversation.imageUrl);
			
			playerTitleImage.setImageBitmap(playerImage);
			playerTitleImage.setVisibility(View.VISIBLE);
			if(lastConversation!=null && !lastConversation.buddyId.equals(SYSTEM_MESSAGE_ID))
				replyLayout.setVisibility(View.VISIBLE);
			list.setAdapter(messagesAdapter);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen requests fresh data for the current mode.
		reloadList();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Clears the conversation vector, then recycles cached avatars except the shared default,
		// then recycles the default itself.
		conversationAdapter.conversationsVector.clear();
		clearBitmapData(null);
		defaultPlayerImage.recycle();
		clearData();
	}

	@Override
	protected void setBackScreenButton() {
		Button backBtn = (Button)findViewById(R.id.BackBtnTop);
		if(backBtn!=null){
			backBtn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					onBackKey();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc=true;
		switch (keyCode) {
		// The back key is always consumed here, so Back steps out of a conversation instead of
		// closing the activity.
		case KeyEvent.KEYCODE_BACK: //BACK KEY
			onBackKey();
			break;
		default:
			rc=super.onKeyDown(keyCode, event);
			break;
		}
		return rc;
	}

	private void onBackKey() {
		AppManager.getInstance().statsEvent(mActivity, "Back");
		// Clears the data of the mode being left before switching. reloadList then clears the list
		// mode's vector again before requesting it.
		clearData();
		switch(screenMode){
		case SCREEN_MODE_CONVERSATION:
			setScreenMode(SCREEN_MODE_CONVERSATIONS_LIST);
			reloadList();
			break;
		default:
			finish();
			break;	
		}
	}

	private void reloadList() {
		clearData();
		switch(screenMode){
		case SCREEN_MODE_CONVERSATIONS_LIST:
			// Vectors are cleared first because setConversationList and setMessagesList append to
			// them.
			AppManager.getInstance().getApi().getList("Conversations", -1, -1, -1, true, true);
			break;
		case SCREEN_MODE_CONVERSATION:
			if(lastConversation != null)
				AppManager.getInstance().getApi().getConversationMessages(lastConversation.buddyId);
			break;
		}
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean rc=true;
		EnumWrapperGen ew = obj.getEWrapper();
		// Type 0 carries the shared protocol enums and type 1 the game enums. Anything unmatched
		// goes to the parent receiver and its result is returned.
		if(ew.getType()==0){
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
			switch(genType)
			{
			case INIT:
				// Any login code other than 1 causes a reload of the current mode's data.
				if(((InitData)obj).loginCode != 1)
				{
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				break;
			case DELETE_SYSTEM_MESSAGE:
				// The system message is removed locally only after the server reports it deleted.
				if(((DeleteSystemMessageData)obj).deleted)
				{
					postToMainThread(new Runnable() {
						public void run() {
							deleteSystemMessage();
						}
					});
				}
				break;
			case LIST_CONVERSATIONS:
				Message.obtain(mHandler, MSG_SET_CONVERSATION_LIST, obj).sendToTarget();
				break;
			case LIST_CONVERSATION_MESSAGES:
				Message.obtain(mHandler, MSG_SET_MESSAGES_LIST, obj).sendToTarget();
				break;
			case NEW_CONVERSATION_MESSAGE:
				Message.obtain(mHandler, MSG_CONVERSATION_UPDATE, obj).sendToTarget();
				break;
			case DELETE_CONVERSATION:
				Message.obtain(mHandler, MSG_DELETE_CONVERSATION, obj).sendToTarget();
				break;
			default:
				rc=super.dataObjectReceiver(obj);
				break;
			}
		} else if(ew.getType()==1){
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes)obj.getEWrapper().getEnum();
			switch(gameType)
			{
			case BUDDY_UPDATE:
				Message.obtain(mHandler, MSG_BUDDY_UPDATE, obj).sendToTarget();
				break;
			default:
				rc=super.dataObjectReceiver(obj);
			
			}
		} else {
			rc=super.dataObjectReceiver(obj);
		}

		return rc;
	}

	private void setConversationList(ConversationData[] conversations) {
		// Appends the received rows; reloadList has already emptied the vector. A null or empty
		// array clears the list and sets up the empty-list message.
		if(conversations!=null && conversations.length!=0){
			for(int i=0;i<conversations.length;i++)
				conversationAdapter.conversationsVector.add(conversations[i]);
			conversationAdapter.notifyDataSetChanged();


		}else{
			clearData();
			initEmtyLayout();
		}
		// Row dividers are set only when the list is actually showing conversations.
		if(screenMode==SCREEN_MODE_CONVERSATIONS_LIST)
			list.setDividerHeight(2);

	}

	private void initEmtyLayout() {
		String clickText = "No Converstions";
		clickText = AppUtils.parseNewLine(clickText);
		SpannableString click = new SpannableString(clickText);
		click.setSpan(new UnderlineSpan(), 0, click.length(), 0);
		emptyListMsg.setText(click);
		// Tapping the empty-list message opens the buddies list, the same target as the buddy
		// button.
		emptyListMsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity,PlayerInfoListActivity.class);
				i.putExtra("screenMode", PlayerInfoListActivity.SCREEN_MODE_BUDDIES);
				AppManager.getInstance().setActivity(mActivity, i, mActivity, null, true);
			}
		});
	}

	private void setMessagesList(ConversationMessageData[] messages) {
		DataStoredManager db = AppManager.getInstance().getDB();
		// Inserts a date separator before a message whose year, month or day is greater than that
		// of the previous message. lastTime starts at 0, the epoch, so the first message normally
		// gets one. Example: times on day 5, day 5 and day 6 give separator, message, message,
		// separator, message.
		if(messages!=null && messages.length!=0){
			Calendar last = Calendar.getInstance();
			Calendar nowTime = Calendar.getInstance();
			long lastTime = 0;
			for(int i=0;i<messages.length;i++){
				last.setTimeInMillis(lastTime);
				nowTime.setTimeInMillis(messages[i].messageTime);
				if(nowTime.get(Calendar.YEAR)>last.get(Calendar.YEAR) || nowTime.get(Calendar.MONTH)>last.get(Calendar.MONTH) || nowTime.get(Calendar.DAY_OF_MONTH)>last.get(Calendar.DAY_OF_MONTH))
					messagesAdapter.messagesVector.add(new ConversationMessageData(nowTime.getTime()));
				messagesAdapter.messagesVector.add(messages[i]);
				lastTime = messages[i].messageTime;
			}
			messagesAdapter.notifyDataSetChanged();
			// The button reads Reply when the conversation has messages and Send when it is empty.
			sendReply.setText(db.getTranslation("BUTTON_REPLY"));
		}else{
			clearData();
			sendReply.setText(db.getTranslation("BUTTON_SEND"));
			emptyListMsg.setText("Type a message to start a conversation...");

		}
		if(lastConversation!=null)
			title.setText(lastConversation.screenName);
		if(screenMode==SCREEN_MODE_CONVERSATION){
			// Scrolls to the newest message. On an empty list this selects -1.
			list.setSelection(messagesAdapter.getCount()-1);
			list.setDividerHeight(0);
		}
	}

	private void setConversationUpdate(ConversationMessageData cmd) {
		switch(screenMode){
		case SCREEN_MODE_CONVERSATIONS_LIST:
			// In list mode a new message can change order, preview and unread state, so the whole
			// list is requested again.
			reloadList();
			break;
		case SCREEN_MODE_CONVERSATION:
			// In conversation mode only messages from the open buddy are added; others are ignored
			// here.
			if(lastConversation!=null && cmd.buddyId.equals(lastConversation.buddyId)){
				if(!messagesAdapter.messagesVector.isEmpty()){
					Calendar last = Calendar.getInstance();
					Calendar nowTime =Calendar.getInstance();
					// A separator is added when the new message falls on a later day than the last
					// row already in the vector.
					last.setTimeInMillis(messagesAdapter.messagesVector.lastElement().messageTime);
					nowTime.setTimeInMillis(cmd.messageTime);
					if(nowTime.get(Calendar.YEAR)>last.get(Calendar.YEAR) || nowTime.get(Calendar.MONTH)>last.get(Calendar.MONTH) || nowTime.get(Calendar.DAY_OF_MONTH)>last.get(Calendar.DAY_OF_MONTH))
						messagesAdapter.messagesVector.add(new ConversationMessageData(nowTime.getTime()));
				}
				messagesAdapter.messagesVector.add(cmd);
				messagesAdapter.notifyDataSetChanged();
				list.setSelection(messagesAdapter.getCount()-1);
				//mark as read
				DataStoredManager db = AppManager.getInstance().getDB();
				// The new message is displayed at once, so it is counted as read locally and
				// reported as read to the server.
				db.setNewConversationsCount(db.getNewConversationsCount()-1);
				
				AppManager.getInstance().getApi().markConversationStatus(lastConversation.buddyId,true);
				sendReply.setText(db.getTranslation("BUTTON_REPLY"));
			}
			break;
		}
	}
	
	
	public void deleteConversation(String buddyId) {
			// Removes only the first conversation with this buddyId and lowers the unread count if
			// that conversation was marked new.
			for(int i=0;i<conversationAdapter.conversationsVector.size();i++){
				ConversationData conversation = conversationAdapter.conversationsVector.elementAt(i);
				if(buddyId.equals(conversation.buddyId)){
					conversationAdapter.conversationsVector.removeElementAt(i);
					conversationAdapter.notifyDataSetChanged();
					if(conversation.isNew){
						DataStoredManager db = AppManager.getInstance().getDB();
						int nc = db.getNewConversationsCount()-1;
						db.setNewConversationsCount(nc);
					}
					break;
				}
			}
	}


	//AUXILIARIES
	public void clearData() {
		// Clears only the vector of the current mode and resets the title. Call it before the mode
		// changes to clear the data being left.
		switch(screenMode){
		case SCREEN_MODE_CONVERSATIONS_LIST:
			title.setText("CONVERSATIONS");
			conversationAdapter.conversationsVector.clear();
			conversationAdapter.notifyDataSetChanged();
			break;
		case SCREEN_MODE_CONVERSATION:
			title.setText("");
			messagesAdapter.messagesVector.clear();
			messagesAdapter.notifyDataSetChanged();
			break;
		}
	}


	private void clearBitmapData(Vector<ConversationData> removeData) {
		// With a null argument, every cached avatar is recycled except the shared default, which
		// dispose recycles separately.
		if(removeData==null){
			Enumeration<Bitmap> values = conversationAdapter.avatarHttpRequest.elements();
			while(values.hasMoreElements()){
				Bitmap b = values.nextElement();
				if(b!=defaultPlayerImage)
					b.recycle();
			}
		}
	}


	/**
	 * Adapter for conversation rows. It also owns the avatar cache keyed by image URL, and it is
	 * the download listener for every avatar request.
	 */
	public class ConversationsAdapter extends BaseAdapter implements UrlBitmapFactoryListener {

		private LayoutInflater mInflater;
		public Vector<ConversationData> conversationsVector;
		private Context context;
		/**
		 * URL to bitmap. It holds downloaded avatars, or the default image as a placeholder while
		 * a download is pending.
		 */
		private Hashtable<String,Bitmap> avatarHttpRequest;
		private Button nextPage;
		private Button prevPage;
		private final static String EXTRA_PLAYER_IMAGE = "PlayerImage";

		public ConversationsAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
			conversationsVector = new Vector<ConversationData>();
			avatarHttpRequest = new Hashtable<String, Bitmap>();

			DataStoredManager db = AppManager.getInstance().getDB();

			nextPage = new Button(context);
			nextPage.setBackgroundResource(R.drawable.input_button_draw);
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("BUTTON_NEXT_PAGE"));
			prevPage = new Button(context);
			prevPage.setBackgroundResource(R.drawable.input_button_draw);
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("BUTTON_PREV_PAGE"));
		}

		public int getCount() {
			return conversationsVector.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the conversation; callers read
			// conversationsVector directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A position past the vector's end gets an untagged blank view, so it is never reused
			// as a holder row.
			if(position>=conversationsVector.size()){
				return new View(context);
			}

			ConversationViewHolder holder;
			final ConversationData conversation = conversationsVector.get(position);

			// Reuses a recycled row only when it carries a holder tag; blank or untagged views
			// cause a fresh inflate.
			if (convertView != null && convertView.getTag()!=null) {
				holder = (ConversationViewHolder)convertView.getTag();
			}else {
				convertView = mInflater.inflate(R.layout.conversation_row, null);
				int listParamsHeight = (int)(screenHeight * 0.05);
				if(listParamsHeight<16)
					listParamsHeight = 16;
				holder = new ConversationViewHolder();
				holder.row = (RelativeLayout)convertView.findViewById(R.id.ConversationInfo);
				holder.playerName = (TextView)convertView.findViewById(R.id.PlayerName);
				holder.playerImage = (ImageView)convertView.findViewById(R.id.PlayerImage);
				holder.playerAchievement = (ImageView)convertView.findViewById(R.id.PlayerAchievement);

				holder.date = (TextView)convertView.findViewById(R.id.Date);
				holder.messageText = (TextView) convertView.findViewById(R.id.MessageText);
				int achievementMax = (int)(screenHeight * 0.1);
				if(achievementMax<40)
					achievementMax = 40;
				convertView.setTag(holder);
			}

			holder.playerName.setText(conversation.screenName);
			Bitmap image = getImageFromUrlBitmapFactory(conversation.imageUrl);
			holder.playerImage.setImageBitmap(image);

			Calendar messageTime = Calendar.getInstance();
			messageTime.setTimeInMillis(conversation.lastMessageTime);
			DateFormat dateFormat;
			Calendar now = Calendar.getInstance();
			// Shows only the time for a message from today, otherwise only the date, both in the
			// device's locale formats.
			if(messageTime.get(Calendar.DAY_OF_MONTH)==now.get(Calendar.DAY_OF_MONTH) && messageTime.get(Calendar.MONTH)==now.get(Calendar.MONTH) && messageTime.get(Calendar.YEAR)==now.get(Calendar.YEAR))
				dateFormat = android.text.format.DateFormat.getTimeFormat(mActivity);
			else
				dateFormat = android.text.format.DateFormat.getDateFormat(mActivity);
			holder.date.setText(dateFormat.format(messageTime.getTime()));

			holder.messageText.setText(AppGenUtils.parseNewLine(conversation.messageText));
			if(conversation.isNew){
				holder.playerName.setTypeface(Typeface.DEFAULT_BOLD);
			}else{
				holder.playerName.setTypeface(Typeface.DEFAULT);
			}

			// Listeners are set on every bind because rows are recycled and must not keep the
			// previous conversation.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					openConversation(conversation);
				}
			});
			// The system conversation explicitly clears the long-click listener, so a recycled row
			// does not keep another conversation's delete menu.
			if(!conversation.buddyId.equals(SYSTEM_MESSAGE_ID))
				convertView.setOnLongClickListener(new ConversationLongClickListener(conversation));
			else
				convertView.setOnLongClickListener(null);
			return convertView;
		}

		@Override
		public void onBitmapFactoryError(String error,
				BitmapFactoryBundle message) {

		}

		/**
		 * Stores the downloaded bitmap under its URL, replacing the placeholder, then posts
		 * MSG_DOWNLOAD_BITMAP so views refresh through mHandler.
		 */
		@Override
		public void onGettingBitmap(BitmapFactoryBundle message) {
			String url = (String)message.getExtra(EXTRA_PLAYER_IMAGE);
			if(url !=null){
				avatarHttpRequest.put(url, message.outBitmap);
				Message.obtain(mHandler, MSG_DOWNLOAD_BITMAP, url).sendToTarget();
			}
		}


		class ConversationViewHolder{
			RelativeLayout row;
			TextView playerName;
			TextView date;
			TextView messageText;
			ImageView playerImage;
			ImageView playerAchievement;

		}

	}

	/**
	 * Adapter for one conversation's messages and date separators. Bubble widths are kept between
	 * 40% and 90% of the screen width.
	 */
	public class MessagesAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		public Vector<ConversationMessageData> messagesVector;
		private Context context;
		private Button nextPage;
		private Button prevPage;
		private int rowWidthMax;
		private int rowWidthMin;

		public MessagesAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
			messagesVector = new Vector<ConversationMessageData>();
			DataStoredManager db = AppManager.getInstance().getDB();

			nextPage = new Button(context);
			nextPage.setBackgroundResource(R.drawable.input_button_draw);
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("BUTTON_NEXT_PAGE"));
			prevPage = new Button(context);
			prevPage.setBackgroundResource(R.drawable.input_button_draw);
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("BUTTON_PREV_PAGE"));
			rowWidthMax = (int)(screenWidth*0.9);
			rowWidthMin = (int)(screenWidth*0.4);

		}

		public int getCount() {
			return messagesVector.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if(position>=messagesVector.size()){
				return new View(context);
			}

			MessageViewHolder holder;
			ConversationMessageData message = messagesVector.get(position);
			DataStoredManager db = AppManager.getInstance().getDB();

			// Separator rows are built new on every call and never take a holder tag, so they are
			// not recycled into message rows.
			if(message.date!=null){
				return getDateSeperator(message.date);
			}

			if (convertView != null && convertView.getTag()!=null) {
				holder = (MessageViewHolder)convertView.getTag();
			}else {
				convertView = mInflater.inflate(R.layout.message_row, null);
				int paddingSize = (int)(screenWidth * textPaddingPercentage);
				holder = new MessageViewHolder();
				holder.messageLayout= (LinearLayout)convertView.findViewById(R.id.MessageLayout);
				holder.messageText = (TextView)convertView.findViewById(R.id.Message);
				holder.messageText.setMaxWidth(rowWidthMax);
				holder.messageText.setMinWidth(rowWidthMin);
				holder.messageText.setPadding(paddingSize, paddingSize, 0, 0);
				holder.hour= (TextView) convertView.findViewById(R.id.Hour);
				holder.tailLeft= (ImageView)convertView.findViewById(R.id.TailLeft);
				holder.tailRight= (ImageView)convertView.findViewById(R.id.TailRight);
				convertView.setTag(holder);
			}

			// Own messages sit on the right in a yellow bubble with the right tail. Others sit on
			// the left in a green bubble with the left tail.
			boolean isMe = db.isMyAccount(message.senderId);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);


			holder.messageText.setText(AppGenUtils.parseNewLine(message.messageText));
			if(isMe){
				holder.messageLayout.setBackgroundResource(R.drawable.yellow_bubble);
				holder.tailLeft.setVisibility(View.GONE);
				holder.tailRight.setVisibility(View.VISIBLE);
				listParams.gravity=Gravity.RIGHT;
				
			}
			else{
				holder.messageLayout.setBackgroundResource(R.drawable.green_bubble);
				holder.tailLeft.setVisibility(View.VISIBLE);
				holder.tailRight.setVisibility(View.GONE);
				listParams.gravity = Gravity.LEFT;
			}
			holder.messageLayout.setLayoutParams(listParams);

			// Only the system conversation's messages get a click listener, which opens the remove
			// menu for that position.
			if(lastConversation.buddyId.equals(SYSTEM_MESSAGE_ID))
				holder.messageLayout.setOnClickListener(new SystemMessageClickListener(position, message));
			holder.hour.setText(message.hourStr);
			return convertView;
		}

		private View getDateSeperator(String date) {
			TextView tv = new TextView(mActivity);
			String s = " "+ date.toUpperCase()+ " ";
			tv.setText(s);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	                LayoutParams.WRAP_CONTENT));
			// Text height is 4% of the screen height, at least 12px. Each side line gets half the
			// space left in 70% of the width. Example: width 1000 and text measuring 200 give
			// lines of (700-200)/2 = 250px.
			int textSize = (int)(screenHeight*0.04);
			if(textSize<12)
				textSize=12;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			float textWidth = tv.getPaint().measureText(s);
			int lineWidth = (int)((screenWidth*0.7-textWidth)/2);
			View lineView1 = new View(mActivity);
			lineView1.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, 1));
			lineView1.setBackgroundColor(Color.BLACK);
			View lineView2 = new View(mActivity);
			lineView2.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, 1));
			lineView2.setBackgroundColor(Color.BLACK);
			LinearLayout layout = new LinearLayout(mActivity);
			layout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(lineView1);
			layout.addView(tv);
			layout.addView(lineView2);
			AbsListView.LayoutParams params1 = 
				    new AbsListView.LayoutParams(
				        AbsListView.LayoutParams.MATCH_PARENT,
				        AbsListView.LayoutParams.WRAP_CONTENT);
 
			layout.setLayoutParams(params1);
			return layout;
		}

		class MessageViewHolder{
			TextView messageText;
			TextView hour;
			ImageView tailLeft;
			ImageView tailRight;
			LinearLayout messageLayout;
		}
	}
	/**
	 * Runs on the looper of the thread that created it in onCreate, so all list and view changes
	 * from server replies happen there.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_CONVERSATION_LIST:
				ConversationsObjectList dol = (ConversationsObjectList)msg.obj;
				// The unread count comes from the server with the list, before the rows are
				// applied.
				AppManager.getInstance().getDB().setNewConversationsCount(dol.newConversation);
				setConversationList((ConversationData[])dol.getList());
				break;
			case MSG_SET_MESSAGES_LIST:
				setMessagesList((ConversationMessageData[])((DataObjectList)msg.obj).getList());
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_CONVERSATION_UPDATE:
				setConversationUpdate((ConversationMessageData)msg.obj);
				break;
			case MSG_DELETE_CONVERSATION:
				DeleteConversationData data = (DeleteConversationData)msg.obj;
				deleteConversation(data.buddyId);
				// Resets the empty-list text and its click action, since setMessagesList may have
				// replaced that text.
				initEmtyLayout();
				break;
			case MSG_DOWNLOAD_BITMAP:
				String url = (String)msg.obj;
				// In list mode every row is redrawn to pick up the new avatar. In conversation
				// mode only the title image changes, and only when the URL is the open buddy's.
				if(screenMode==SCREEN_MODE_CONVERSATIONS_LIST)
					conversationAdapter.notifyDataSetChanged();
				else if(lastConversation!=null && lastConversation.imageUrl.equals(url)){
					playerTitleImage.setImageBitmap(conversationAdapter.avatarHttpRequest.get(url));
				}
				break;
			case MSG_UPDATE_PLAYER_IMAGE:
				playerTitleImage.setImageBitmap((Bitmap)msg.obj);
				break;
			case MSG_BUDDY_UPDATE:
				BuddyUpdateData data1 = (BuddyUpdateData)msg.obj;
				// A buddy update removes that buddy's conversation from the list.
				deleteConversation(data1.buddyId);
				break;
			}
		};
	}
	/**
	 * Cache first. On a miss, a download is requested with this adapter as listener, and relative
	 * URLs use SAVE_DB mode. If no bitmap comes back now, the default image is cached under the
	 * URL, so later binds do not request again until onGettingBitmap replaces it.
	 */
	private Bitmap getImageFromUrlBitmapFactory(String urlAddress) {
		Bitmap image = conversationAdapter.avatarHttpRequest.get(urlAddress);
		if(image==null){
			BitmapFactoryBundle message = new BitmapFactoryBundle(urlAddress,conversationAdapter, (UrlBitmapFactory.isRelativeUrl(urlAddress)? BitmapFactoryBundle.DownloadMode.SAVE_DB :BitmapFactoryBundle.DownloadMode.NONE));
			message.addExtra(ConversationsAdapter.EXTRA_PLAYER_IMAGE, urlAddress);
			image  = UrlBitmapFactory.getInstance().createBitmap(message);

			if(image == null) image = defaultPlayerImage;//need default image
			conversationAdapter.avatarHttpRequest.put(urlAddress, image);
		}
		return image;
	}
	/**
	 * Long-press menu for a non-system conversation. Item indices follow the array order: 0 opens,
	 * 1 cancels, 2 confirms and deletes the conversation, 3 confirms and deletes the buddy.
	 */
	private class ConversationLongClickListener implements OnLongClickListener, DialogInterface.OnClickListener {
		
		ConversationData conversation;
		
		public ConversationLongClickListener(ConversationData conversation)
		{
			this.conversation = conversation;
		}
		
		

		@Override
		public boolean onLongClick(View v) {
			AppManager.getInstance().statsEvent(mActivity, "LONG_PRESS_BUDDY_MENU_OPEN");
			DataStoredManager db = AppManager.getInstance().getDB();
			executeListPopUp(
					db.getTranslation("MORE"), 
					new String[]
			              {
							db.getTranslation("SEND_MESSAGE"),
               				db.getTranslation("BUTTON_CANCEL"),
               				"Delete Conversation",
               				db.getTranslation("BUTTON_DELETE_FRIEND")
               				
			              }, 
			              this);
			return true;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DataStoredManager db = AppManager.getInstance().getDB();
			switch(which)
			{
				// Cancel at index 1 falls to the default branch, which only records that the menu
				// closed.
				case 0:
					openConversation(conversation);
					break;

				case 2:
					// The deletion request goes to the server only when the confirm button's
					// action runs. The list changes later, when the DELETE_CONVERSATION reply
					// arrives.
					final String deleteMsgText = db.getTranslation("DELETE_INBOX_MESSAGE");
					final PopUpGenData popup = new PopUpGenData();
					popup.setText(null, null, deleteMsgText);
					popup.setButtons(
							
							new ButtonData(
									new Action(false){
										@Override
										protected boolean runAction() {
											AppManager.getInstance().getApi().deleteConversation(conversation.buddyId);
											return false;
										}
									},
									db.getTranslation("BUTTON_DELETE"),
									null
									),
									new ButtonData(
											null,
											db.getTranslation("BUTTON_CANCEL"),
											null
											)
											
							);
					popup.needStatistics = true;
					popup.statisticsEventName = "DELETE_INBOX_MSG";
					showPopUp(popup);
					break;
				case 3:
					final String deleteBuddyText = db.getTranslation("DELETE_BUDDY_MESSAGE")+
					"[" + conversation.screenName + "]";
					final PopUpGenData popup1 = new PopUpGenData();
					popup1.setText(null, null, deleteBuddyText);
					popup1.setButtons(
							
							new ButtonData(
									new Action(false){
										@Override
										protected boolean runAction() {
											AppManager.getInstance().getApi().buddyAction(conversation.buddyId, 2, true);
											return false;
										}
									},
									db.getTranslation("BUTTON_DELETE_FRIEND"),
									null
									),
									new ButtonData(
											null,
											db.getTranslation("BUTTON_CANCEL"),
											null
											)
											
							);
					popup1.needStatistics = true;
					popup1.statisticsEventName = "DELETE_BUDDY";
					showPopUp(popup1);
					break;
				default:
					AppManager.getInstance().statsEvent(mActivity, "BUDDY_MENU_CLOSED");
					break;
			}
		}
	}
	
	private void openConversation(ConversationData conversation)
	{
		AppManager.getInstance().statsEvent(mActivity, "OPEN_CONVERSATION");
		// Opening a new conversation lowers the unread count by one, but not below zero.
		if(conversation.isNew){
			DataStoredManager db = AppManager.getInstance().getDB();
			int currentConversationsNumber = db.getNewConversationsCount();
			if(currentConversationsNumber > 0){
				currentConversationsNumber--;
			}
			db.setNewConversationsCount(currentConversationsNumber);
		}
		// lastConversation must be set before setScreenMode, which reads it for the title image
		// and reply bar, and before reloadList, which requests its messages.
		lastConversation = conversation;
		setScreenMode(SCREEN_MODE_CONVERSATION);
		reloadList();
	}

	private void executeListPopUp(String listPopUpTitle, String[] listPopUpelements, DialogInterface.OnClickListener onClickListener)
	{
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		// The dialog passes the tapped item's index as "which" to the listener.
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();
	}
	
	private void setSizeOfLayout() {

		// Order matters: renderBackBtn sets backBtnWidth and backBtnHeight, which renderBuddyBtn
		// and the title image size below depend on.
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		emptyListMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(0.05f*screenHeight));
		emptyListLayout.setPadding((int)(0.05*screenWidth), 0,  (int)(0.05*screenWidth), 0);
		
		renderBackBtn();
		renderBuddyBtn();
	
		renderTitle();

		// Example: a back button 60px tall gives 1.3*60 = 78px, and any result under 60 is raised
		// to 60. The margin is 30% of the back button width.
		int imageSize = (int)(1.3*backBtnHeight);
		if(imageSize < 60)
			imageSize = 60;
		int margin = (int)(backBtnWidth*0.3f);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				imageSize,
				imageSize);

		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imageParams.setMargins(margin, margin, margin, margin);
		playerTitleImage.setLayoutParams(imageParams);
		
		//REPLY
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				(int)(editTextBoxPercentage*screenWidth), 
				LayoutParams.WRAP_CONTENT);
		replyET.setLayoutParams(editParams);

		//REPLY - CLICK BUTTON
		LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(
				(int)(replyBtnPercentage*screenWidth), 
				LayoutParams.WRAP_CONTENT);

		sendReply.setLayoutParams(replyParams);


	}
	
	private void renderBuddyBtn() {
		// The buddy button is 90% of the back button's height, with its width kept to the
		// drawable's aspect ratio. Text is 37% of that height, and the icon is 1.4 times the text
		// size.
		int buddyBtnHeight = (int)(backBtnHeight * 0.9f);
		int buddyBtnWidth = AppUtils.getSizeWithAspectRatio(getResources(), true, R.drawable.button_input_screens, buddyBtnHeight);
		
		int textSize = (int)(buddyBtnHeight * 0.37);
		int textIconHeight = (int)(textSize * 1.4);
		
		
		Drawable buttonDefault = AppUtils.scaleImage(
				getResources(), 
				R.drawable.button_input_screens, 
				buddyBtnWidth, 
				buddyBtnHeight);

		Drawable buttonClicked = AppUtils.scaleImage(
				getResources(), 
				R.drawable.button_input_screens_pressed, 
				buddyBtnWidth, 
				buddyBtnHeight);

		StateListDrawable buddyBtnDrawables = new StateListDrawable();
		// The pressed state is added before the empty catch-all state, because a StateListDrawable
		// uses the first state that matches.
		buddyBtnDrawables.addState(new int[] {android.R.attr.state_pressed}, buttonClicked);
		buddyBtnDrawables.addState(new int[] {  }, buttonDefault);
		buddyBtn.setBackgroundDrawable(buddyBtnDrawables);
		

		RelativeLayout.LayoutParams buddyBtnParams = 
			new RelativeLayout.LayoutParams(buddyBtnWidth,  buddyBtnHeight);
		buddyBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Aligned with the top of the back button and placed at the right edge, 4% of the screen
		// width in.
		buddyBtnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.BackBtnTop);
		buddyBtnParams.rightMargin = (int)(0.04 * screenWidth);
		buddyBtn.setLayoutParams(buddyBtnParams);
		
		buddyBtn.setPadding((int)(buddyBtnWidth*0.1), 0, (int)(buddyBtnWidth*0.05), 0);
		buddyBtn.setTextColor(Color.WHITE);
		buddyBtn.setText("CREATE NEW");
		
		int textIconWidth = AppUtils.getSizeWithAspectRatio(getResources(), true, R.drawable.friends_icon, textIconHeight);
		Drawable d = AppUtils.scaleImage(
				getResources(), 
				R.drawable.friends_icon, 
				textIconWidth, 
				textIconHeight);
		
		buddyBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		buddyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		buddyBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				AppManager.getInstance().statsEvent(mActivity, "NEW_CONVERSATION_BUTTON");
				Intent i = new Intent(mActivity, PlayerInfoListActivity.class);
				i.putExtra("screenMode", PlayerInfoListActivity.SCREEN_MODE_BUDDIES);
				AppManager.getInstance().setActivity(mActivity, i, mActivity, null, true);
			}
		});
	}

	private void renderBackBtn()
	{
		// The width is 12% of the screen and the height follows the drawable's aspect ratio.
		// Example: 800px wide gives 96px, with a margin of 28px on each side.
		backBtnWidth = (int)(0.12f*screenWidth);
		backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, R.drawable.btn_back, backBtnWidth);	
		
		int margin = (int)(backBtnWidth*0.3f);
		final Button backBtn = (Button)findViewById(R.id.BackBtnTop);
		
		Drawable buttonDefault = AppUtils.scaleImage(
				getResources(), 
				R.drawable.btn_back, 
				backBtnWidth, 
				backBtnHeight);

		Drawable buttonClicked = AppUtils.scaleImage(
				getResources(), 
				R.drawable.btn_back_pressed, 
				backBtnWidth, 
				backBtnHeight);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		backBtnDrawables.addState(new int[] {android.R.attr.state_pressed}, buttonClicked);
		backBtnDrawables.addState(new int[] {  }, buttonDefault);
		backBtn.setBackgroundDrawable(backBtnDrawables);
		
		RelativeLayout.LayoutParams backBtnParams = 
			new RelativeLayout.LayoutParams(backBtnWidth,  backBtnHeight);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backBtnParams.rightMargin=margin;
		backBtnParams.leftMargin=margin;
		backBtnParams.bottomMargin=margin;
		backBtnParams.topMargin=margin;
		backBtn.setLayoutParams(backBtnParams);
	}


	private void renderTitle()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Placed below the player image. Text is 5% of the screen height, with top and bottom
		// margins of 30% of that size.
		params.addRule(RelativeLayout.BELOW, R.id.PlayerImage);
		title.setTextColor(Color.WHITE);
		
		int titleTextSize = (int)(screenHeight * 0.05f);
		params.setMargins(0, (int)(titleTextSize*0.3f), 0, (int)(titleTextSize*0.3f));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		title.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		title.setLayoutParams(params);
	}

	private void initAttrs() {
		BmpResourceManager.ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();

		// SMALL and MEDIUM set the same values as the field defaults. Other resolutions leave the
		// static fields as they are.
		switch(scrRes){

		case SMALL:
			editTextBoxPercentage = 0.8f;
			replyBtnPercentage = 0.2f;
			break;
		case MEDIUM:
			editTextBoxPercentage = 0.8f;
			replyBtnPercentage = 0.2f;
			break;
		}
	}
	
	private void deleteSystemMessage() {
		// If deletePosition is no longer inside the vector, nothing is removed; the list is
		// reloaded and the index is reported to the server.
		if(messagesAdapter.messagesVector.size() <= deletePosition){
			reloadList();
			AppManager.getInstance().getApi().postErrorToServer("java.lang.ArrayIndexOutOfBoundsException: Array index out of range: " + deletePosition);
		}else{
			messagesAdapter.messagesVector.remove(deletePosition);
			// After the message is removed, the row just before it is removed too if it is a date
			// separator (no message text) and no message of that day follows it.
			if(deletePosition>0){
				deletePosition--;
				ConversationMessageData data = messagesAdapter.messagesVector.get(deletePosition);
				if(data!=null && data.messageText==null && (deletePosition+1 >= messagesAdapter.messagesVector.size() || messagesAdapter.messagesVector.get(deletePosition+1).messageText==null))
					messagesAdapter.messagesVector.remove(deletePosition);
			}
			// When no rows remain, going back to the conversation list is posted to run after this
			// call.
			if(messagesAdapter.messagesVector.isEmpty()){
				postToMainThread(new Runnable() {
					
					@Override
					public void run() {
						onBackKey();
					}
				});
			}else
				messagesAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Captures the row position and message at bind time. A tap stores the position in
	 * deletePosition and opens a Cancel/remove menu. Choosing remove only asks the server; the row
	 * goes when the confirmation arrives.
	 */
	private class SystemMessageClickListener implements OnClickListener ,DialogInterface.OnClickListener{

		private int position;
		private ConversationMessageData message;

		public SystemMessageClickListener(int position, ConversationMessageData message){
			this.position = position;
			this.message = message;
		}
		@Override
		public void onClick(View v) {
			deletePosition = position;
				AppManager.getInstance().statsEvent(this, "LONG_PRESS_REMOVE_SYSTEM_CONVERSATION");
				DataStoredGenManager db = AppManager.getInstance().getDB();
		        executeListPopUp( 
		        		db.getTranslation("MORE"), 
		        		new String[]
		              {
		                  db.getTranslation("BUTTON_CANCEL"),
		                    "REMOVE_MESSAGE"
		                   
		                   
		              },this );
			
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
			case 0:
				break;
			case 1:
				AppManager.getInstance().getApi().deleteSystemMessage(message.isPublic, message.messageId);
				break;
			}
			// The dialog is dismissed whichever item was chosen.
			dialog.dismiss();
		}
	}

	private boolean  IsInboxMessagingActive() {
		DataStoredManager db = AppManager.getInstance().getDB();
		// Messaging counts as inactive when the database or game settings are not available.
		boolean inboxActive = false;
		if(db != null && db.getGameSettingsData() != null)
			inboxActive = db.getGameSettingsData().composeMessagesActive ;
		return inboxActive;
	}
}
