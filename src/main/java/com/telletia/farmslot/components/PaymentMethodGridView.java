/*
 * Shows a two-column grid where the user first picks a payment method and then one of that
 * method's purchase options. PaymentMethodsActivity hosts it, supplies the data and receives the
 * taps through doActionMethods and doActionsOptions. renderGridView derives every size from the
 * activity's screen dimensions and must run before either adapter is attached, because the
 * adapters read those sizes and the pre-scaled backgrounds. setMethodAdapterForGrid and
 * setOptionsAdapterForGrid swap adapters on the same grid, and the scaled drawables are cached in
 * fields that both adapters and the touch listeners share. dispose recycles those bitmaps and then
 * asks the activity to clear its data.
 */
package com.telletia.farmslot.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.PaymentMethodsActivity;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.PaymentOptionData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.KeepRatio;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;
import com.telletia.infra.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class PaymentMethodGridView extends GridView {
	/**
	 * Set by renderGridView to 10% of itemHeight and applied as the grid's horizontal spacing.
	 */
	public int horSpacing;
	
	/**
	 * Stored in screenMode; the constructor and setMethodAdapterForGrid set PAYMENT_METHODS, while
	 * setOptionsAdapterForGrid stores whatever mode its caller passes.
	 */
	public enum ScreenActions {
		PAYMENT_METHODS, OPTIONS
	}

	/**
	 * Stored as a method cell's tag on first inflation, so MyTouchPaymentMethods can reach the
	 * cell's background layout from the touched view.
	 */
	class ViewHolderPaymentMethod {
		RelativeLayout btn;
		ImageView logo;
		TextView text;
	}

	class ViewHolderOptions {
		RelativeLayout bgLayout;
		ImageView bestValue;
		ImageView currencyLogo;
		TextView currecyText;
		TextView creditsAmount;
		TextView bonusText;
		TextView descText;
		Button buyBtn;
	}

	/**
	 * Draws the pressed and normal states of a method cell by hand and reports the method code
	 * captured when the cell was inflated.
	 */
	private class MyTouchPaymentMethods implements OnTouchListener {

		int method;

		MyTouchPaymentMethods(int method) {
			this.method = method;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true for every action consumes the whole gesture, so the grid's own item
			// click handling never sees it. ACTION_UP runs the action without checking where the
			// finger was lifted; only ACTION_CANCEL skips it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[1]);
				break;
			case MotionEvent.ACTION_UP:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[0]);
				// Passes the method code rather than the grid position.
				mActivity.doActionMethods(method);
				break;
			case MotionEvent.ACTION_CANCEL:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[0]);
				break;
			default:
				break;
			}
			return true;
		}
	}

	private class MyTouchOptionsMethods implements OnTouchListener {

		int position;
		PaymentMethodData pmd;

		MyTouchOptionsMethods(int position, PaymentMethodData pmd) {
			this.position = position;
			this.pmd = pmd;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Both states use the drawables built once in renderOptionsBuyBtn, so every buy
				// button shares the same normal and pressed images.
				v.setBackgroundDrawable(btnScaledImageOptions[1]);
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(btnScaledImageOptions[0]);
				mActivity.doActionsOptions(position, pmd);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundDrawable(btnScaledImageOptions[0]);
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Lets a tap anywhere on an option card start the same purchase as its buy button, with no
	 * pressed-state change.
	 */
	private class MyTouchOptionsMethodsForBg implements OnTouchListener {

		int position;
		PaymentMethodData pmd;

		MyTouchOptionsMethodsForBg(int position, PaymentMethodData pmd) {
			this.position = position;
			this.pmd = pmd;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				mActivity.doActionsOptions(position, pmd);
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			default:
				break;
			}
			return true;
		}
	}

	/**
	 * Lists the activity's availablePaymentMethods; getItem and getItemId both return the position
	 * itself.
	 */
	public class MethodsItemsAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		public MethodsItemsAdapter(Context c) {
			this.context = c;

			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return mActivity.availablePaymentMethods.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderPaymentMethod holder;

			// Content is bound only when a cell is inflated. A reused view that already carries a
			// holder is returned as is, keeping the logo, text and listener it was first built
			// with.
			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = mInflater.inflate(
						com.telletia.infra.R.layout.payment_grid_item, null);

				holder = new ViewHolderPaymentMethod();
				holder.btn = (RelativeLayout) convertView
						.findViewById(com.telletia.infra.R.id.MainItemLayout);
				holder.logo = (ImageView) convertView
						.findViewById(com.telletia.infra.R.id.payment_icon);
				holder.text = (TextView) convertView
						.findViewById(com.telletia.infra.R.id.LogoText);
				// itemHeight comes from renderGridView; each cell takes the full column width.
				LayoutParams btnParams = new LayoutParams(
						LayoutParams.FILL_PARENT, itemHeight);
				holder.btn.setLayoutParams(btnParams);

				holder.btn.setBackgroundDrawable(bgScaledImageMethods[0]);
				holder.btn.setPadding(0, 0, 0, methodButtonPadding);

				DataStoredManager db = AppManager.getInstance().getDB();
				int res = 0;
				String text = "";
				// Each recognized method code selects a logo drawable and a translation key. Any
				// other code leaves res at 0 and text empty, so the cell shows no logo and blank
				// text.
				switch (mActivity.availablePaymentMethods.get(position).code) {
				case 4:
					res = com.telletia.infra.R.drawable.google_icon;
					text = db.getTranslation("GOOGLE_IN_APP_PAY");
					break;
				case 2:
					res = com.telletia.infra.R.drawable.credit_icon;
					text = db.getTranslation("CREDIT_PAY");
					break;
				case 1:
					res = com.telletia.infra.R.drawable.paypal_logo;
					text = db.getTranslation("PAYPAL_PAY");
					break;
				case 3:
					res = com.telletia.infra.R.drawable.zong_logo;
					text = db.getTranslation("ZONG_PAY");
					break;
				case 7:
					res = com.telletia.infra.R.drawable.bill_to_mobile_logo;
					text = db.getTranslation("BILLTO_MOBILE_PAY");
					break;
				}
				convertView.setOnTouchListener(new MyTouchPaymentMethods(mActivity.availablePaymentMethods.get(position).code));
				if (res != 0) {
					// Logos are cached by grid position in an array that setMethodAdapterForGrid
					// sizes to methodArray's length, so positions must stay below that length.
					// itemWidth is overwritten with the width that keeps this logo's aspect ratio
					// at itemHeight.
					if (logoScaledImagesMethods[position] == null) {
						itemWidth = AppUtils.getSizeWithAspectRatio(
								getResources(), true, res, itemHeight);
						logoScaledImagesMethods[position] = AppUtils
								.scaleImage(getResources(), res, itemWidth,
										itemHeight);

					}
					holder.logo.setImageDrawable(logoScaledImagesMethods[position]);
				}

				// The arrow's width is computed for a height of textSize, but the image is scaled
				// to methodIconHeight, which is 80% of textSize (for example 16 and 12 px). It is
				// rebuilt for every inflated cell.
				int textIconWidth = AppUtils
						.getSizeWithAspectRatio(
								getResources(),
								true,
								com.telletia.infra.R.drawable.payment_arrow,
								textSize);
				Drawable d = AppUtils.scaleImage(
						getResources(),
						com.telletia.infra.R.drawable.payment_arrow,
						textIconWidth, methodIconHeight);

				holder.text.setText(text);
				holder.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				// Puts the arrow to the right of the label, at its own intrinsic bounds.
				holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						d, null);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderPaymentMethod) convertView.getTag();
			}

			return convertView;
		}
	}

	/**
	 * Lists the options of the PaymentMethodData given to setOptionPmd and receives icon download
	 * callbacks for getIconGold.
	 */
	public class OptionsItemsAdapter extends BaseAdapter implements UrlBitmapFactoryListener {

		private PaymentMethodData pmd;
		
		private int optionsItemWidth;
		private int optionsItemHeight;

		private int amountTextSize;
		private int bonusTextSize;
		private int bonusBtnWidth;
		private int bonusBtnHeight;
		private int logoWidth = 0;
		private int logoHeight;

		private Context context;
		private LayoutInflater mInflater;

		public OptionsItemsAdapter(Context c) {
			this.context = c;

			mInflater = LayoutInflater.from(this.context);
		}

		/**
		 * Set the relevant sizes of the items in the options grid
		 */
		public void setSizesFields() {
			// For example, a gridWidth of 950 gives 323 px cards. The card height follows the
			// options_bg ratio, the amount text is 13% of that height, the bonus badge is 193 px
			// wide (60%), and the bonus text is 60% of the badge height. gridWidth must already be
			// set, which renderGridView does before calling this.
			optionsItemWidth = (int) (gridWidth * 0.34);
			optionsItemHeight = AppUtils.getSizeWithAspectRatio(getResources(),
					false, com.telletia.infra.R.drawable.options_bg,
					optionsItemWidth);
			amountTextSize = (int) (optionsItemHeight * 0.13);
			bonusBtnWidth = (int) (optionsItemWidth * 0.6);
			bonusBtnHeight = AppUtils
					.getSizeWithAspectRatio(
							getResources(),
							false,
							com.telletia.infra.R.drawable.buy_btn_default,
							bonusBtnWidth);
			bonusTextSize = (int) (bonusBtnHeight * 0.6);

		}

		/**
		 * Must be called before the grid asks for a count, since getCount dereferences pmd.
		 */
		public void setOptionPmd(PaymentMethodData pmd) {
			this.pmd = pmd;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return pmd.optionsVec.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderOptions holder;

			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = mInflater
						.inflate(
								com.telletia.infra.R.layout.options_grid_item,
								null);

				holder = new ViewHolderOptions();
				holder.bgLayout = (RelativeLayout) convertView
						.findViewById(com.telletia.infra.R.id.BgLayout);
				holder.bestValue = (ImageView) convertView
						.findViewById(com.telletia.infra.R.id.BestValue);
				holder.currencyLogo = (ImageView) convertView
						.findViewById(com.telletia.infra.R.id.CurrencyLogo);
				holder.currecyText = (TextView) convertView
						.findViewById(com.telletia.infra.R.id.CurrencyText);
				holder.creditsAmount = (TextView) convertView
						.findViewById(com.telletia.infra.R.id.CreditsAmount);
				holder.buyBtn = (Button) convertView
						.findViewById(com.telletia.infra.R.id.BuyBtn);
				holder.bonusText = (TextView) convertView
						.findViewById(com.telletia.infra.R.id.BonusText);
				holder.descText = (TextView) convertView
						.findViewById(com.telletia.infra.R.id.DescText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolderOptions) convertView.getTag();
			}
			// New listeners are attached on every bind, so a reused view reports its current
			// position and pmd.
			MyTouchOptionsMethods mtom = new MyTouchOptionsMethods(position,
					pmd);
			MyTouchOptionsMethodsForBg mtomfb = new MyTouchOptionsMethodsForBg(
					position, pmd);
			holder.buyBtn.setOnTouchListener(mtom);
			holder.bgLayout.setOnTouchListener(mtomfb);

			PaymentOptionData paymentOptionData = pmd.optionsVec.get(position);

			renderOptionsCreditAmount(holder, paymentOptionData);
			// INVISIBLE rather than GONE keeps the badge's space in the layout.
			holder.bestValue.setVisibility(paymentOptionData.bestValue ? View.VISIBLE : View.INVISIBLE);
			holder.bonusText.setVisibility(View.VISIBLE);
			// With a bonus, the currency logo is hidden and the description is shown next to the
			// bonus badge; without one, the logo shows and the description is hidden. bonusText is
			// made visible in both branches.
			if (paymentOptionData.bonus != null) {
				holder.currencyLogo.setVisibility(View.INVISIBLE);
				holder.descText.setVisibility(View.VISIBLE);
				
				renderBonus(holder, paymentOptionData);
			} else {
				holder.currencyLogo.setVisibility(View.VISIBLE);
				holder.descText.setVisibility(View.INVISIBLE);
			}
			renderOptionsCurrencyTextAndIcon(holder, paymentOptionData);
			renderOptionsBgLayout(holder, paymentOptionData);
			renderOptionsBuyBtn(holder, paymentOptionData);

			return convertView;
		}

		private void renderBonus(ViewHolderOptions holder,
				PaymentOptionData paymentOptionData) {
			// Built once, 8 px wider than bonusBtnWidth, from the pressed buy-button image.
			if (scaledBonusBg == null)
				scaledBonusBg = AppUtils
						.scaleImage(
								getResources(),
								com.telletia.infra.R.drawable.buy_btn_clicked,
								bonusBtnWidth + 8, bonusBtnHeight);
			// A bonus of 100 displays as "+100".
			holder.bonusText.setText("+" + paymentOptionData.bonus);
			holder.bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					bonusTextSize);
			holder.bonusText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			holder.bonusText.setBackgroundDrawable(scaledBonusBg);
			// Places the description between the bonus text and the buy button.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.BonusText);
			lp.addRule(RelativeLayout.ABOVE, com.telletia.infra.R.id.BuyBtn);
			// The "Total" prefix is a literal, not a translation, and the text is drawn at 90% of
			// amountTextSize.
			holder.descText.setText("Total\n" + paymentOptionData.description);
			holder.descText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (amountTextSize * 0.9));
			holder.descText.getPaint().setTypeface(Typeface.DEFAULT_BOLD);
			holder.descText.setTextColor(Color.WHITE);
			holder.descText.setGravity(Gravity.CENTER);
			holder.descText.setLayoutParams(lp);
		}

		/**
		 * Returns the cached icon for the option's URL, starts a fetch when none is cached or
		 * pending, and returns null while the icon is unavailable.
		 */
		private Drawable getIconGold(PaymentOptionData paymentOptionData) {
			Drawable drawable;
			if(scaledGoldIcons == null){
				scaledGoldIcons = new HashMap<String, Drawable>();
			}
			
			String iconUrl = paymentOptionData.iconUrl;
			// A URL that is neither cached nor queued is requested. A bitmap returned at once is
			// resized and cached; a null result queues the URL. A null, cached or queued URL falls
			// to the map lookup, which yields null unless the icon is cached.
			if(iconUrl!=null && (!scaledGoldIcons.containsKey(iconUrl) && !httpRequestQueue.contains(iconUrl))){
				BitmapFactoryBundle message = new BitmapFactoryBundle(paymentOptionData.iconUrl, this, DownloadMode.SAVE_DB);
				Bitmap b = UrlBitmapFactory.getInstance().createBitmap(message);
				if(b!=null){					
					// The logo box is fixed by the first decoded icon: width is optionsItemWidth
					// and height keeps that bitmap's ratio. Later icons are stretched to the same
					// box because KeepRatio.NONE is used.
					if(logoWidth == 0){
						logoWidth = optionsItemWidth;					
						logoHeight = AppUtils.getSizeWithAspectRatio(false, b, logoWidth);
					}
					drawable = new BitmapDrawable(BmpResourceManager.resizeBitmap(b, logoWidth, logoHeight, KeepRatio.NONE));
					scaledGoldIcons.put(iconUrl, drawable);
					b.recycle();
				}
				else{
					// Queuing the URL stops later binds from requesting it again until
					// onGettingBitmap removes it.
					httpRequestQueue.add(iconUrl);
					drawable = null;
				}
			}else{
				drawable = scaledGoldIcons.get(iconUrl);
			}
			
			return drawable;
		}
		
		private void renderOptionsCurrencyTextAndIcon(ViewHolderOptions holder,
				PaymentOptionData paymentOptionData) {
			// Text and icon are set only when the activity's currency equals 5; otherwise they
			// keep whatever the view already held.
			if (mActivity.currency == 5) {
				holder.currecyText.setText(AppManager.getInstance().getDB()
						.getTranslation("CURRENCY_GOLD"));
				holder.currencyLogo
						.setImageDrawable(getIconGold(paymentOptionData));
			}

			MarginLayoutParams mlp = (MarginLayoutParams) holder.currecyText
					.getLayoutParams();
			// The negative margin pulls the label up by 3% of the card height, and the text is
			// drawn at 70% of amountTextSize.
			mlp.topMargin = -(int) (optionsItemHeight * 0.03);
			holder.currecyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) (amountTextSize * 0.7));
		}

		private void renderOptionsBgLayout(ViewHolderOptions holder,
				PaymentOptionData paymentOptionData) {

			// The card height is fixed to optionsItemHeight on every bind.
			LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,
					optionsItemHeight);
			holder.bgLayout.setLayoutParams(layout);
			if (bgScaledImageOptions == null) {
				// Scaled once to the card size, then shared by every card.
				bgScaledImageOptions = AppUtils
						.scaleImage(
								getResources(),
								com.telletia.infra.R.drawable.options_bg,
								optionsItemWidth, optionsItemHeight);
			}
			holder.bgLayout.setBackgroundDrawable(bgScaledImageOptions);
			// Top padding is 2% and bottom padding 3% of the card height.
			holder.bgLayout.setPadding(0,
					(int) (optionsItemHeight * 0.02), 0,
					(int) (optionsItemHeight * 0.03));

		}

		private void renderOptionsCreditAmount(ViewHolderOptions holder,
				PaymentOptionData paymentOptionData) {
			holder.creditsAmount.setText(paymentOptionData.text);
			holder.creditsAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					amountTextSize);
		}

		private void renderOptionsBuyBtn(ViewHolderOptions holder,
				PaymentOptionData paymentOptionData) {
			// The button is 80% of the card width, for example 258 px for a 323 px card. Its
			// height follows the buy_btn_default ratio with a floor of 25 px.
			int btnWidth = (int) (optionsItemWidth * 0.8);
			int btnHeight = AppUtils.getSizeWithAspectRatio(getResources(),
					false, com.telletia.infra.R.drawable.buy_btn_default,
					btnWidth);

			if (btnHeight < 25) {
				btnHeight = 25;
			}
			// Built on the first bind only; the sizes come from fixed fields, so every button gets
			// the same pair.
			if (btnScaledImageOptions == null) {
				btnScaledImageOptions = new Drawable[2];
				btnScaledImageOptions[0] = AppUtils.scaleImage(
						getResources(),
						com.telletia.infra.R.drawable.buy_btn_default,
						btnWidth, btnHeight);
				btnScaledImageOptions[1] = AppUtils.scaleImage(getResources(),
						com.telletia.infra.R.drawable.buy_btn_clicked,
						btnWidth, btnHeight);
			}

			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnWidth,
					btnHeight);
			btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.buyBtn.setLayoutParams(btnParams);

			// Label text is half the button height.
			holder.buyBtn
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (btnHeight * 0.5));

			holder.buyBtn.setBackgroundDrawable(btnScaledImageOptions[0]);
			// For example "Buy  $4.99"; a whole amount prints with a trailing .0, as in 5.0,
			// because it goes through Float.toString.
			holder.buyBtn.setText(AppManager.getInstance().getDB()
					.getTranslation("BUTTON_BUY")
					+ "  "
					+ paymentOptionData.currencySymbol
					+ Float.valueOf(paymentOptionData.amount).toString());
		}

		/**
		 * Queue removal runs in the posted runnable, so httpRequestQueue is touched only on the
		 * view's thread, as getView also does. The refresh rebinds the cards, and getIconGold then
		 * asks the factory for the URL again.
		 */
		@Override
		public void onGettingBitmap(BitmapFactoryBundle message) {
			// Refresh the grid on the UI thread
			final String iconUrl = message.getURL();
			post(new Runnable() {
				@Override
				public void run() {
					httpRequestQueue.remove(iconUrl);
					OptionsItemsAdapter.this.notifyDataSetChanged();
				}
			});
		}

		/**
		 * Nothing is done on failure. The URL stays in httpRequestQueue, so getIconGold keeps
		 * returning null for it without a new request.
		 */
		@Override
		public void onBitmapFactoryError(String message,
				BitmapFactoryBundle bitmapFactoryBundle) {
			
		}
	}

	PaymentMethodsActivity mActivity;
	public MethodsItemsAdapter methodsItemAdapter;
	public OptionsItemsAdapter optionsItemAdapter;
	public ScreenActions screenMode;
	/**
	 * Method logos indexed by grid position, allocated in setMethodAdapterForGrid.
	 */
	private Drawable[] logoScaledImagesMethods;
	/**
	 * Index 0 is the normal method-cell background and index 1 the pressed one, both built by
	 * scaleBgImages.
	 */
	private Drawable[] bgScaledImageMethods;
	private Drawable scaledBonusBg;
	private Drawable bgScaledImageOptions;
	private Drawable[] btnScaledImageOptions;
	private HashMap<String, Drawable> scaledDiamondsIcons;
	private HashMap<String, Drawable> scaledGoldIcons;
	/**
	 * Icon URLs whose download is pending; entries are added in getIconGold and removed in
	 * onGettingBitmap.
	 */
	private ArrayList<String> httpRequestQueue;
	private int methodButtonPadding;
	private int methodIconHeight;
	private Drawable scaledBestValue;

	public PaymentMethodGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating this view in any other context throws ClassCastException.
		mActivity = (PaymentMethodsActivity) context;
		methodsItemAdapter = new MethodsItemsAdapter(mActivity);
		optionsItemAdapter = new OptionsItemsAdapter(mActivity);
		screenMode = ScreenActions.PAYMENT_METHODS;
		// Both adapters exist before any size is known; renderGridView fills the sizes in.
		httpRequestQueue = new ArrayList<String>();
	}

	public void setItemAdapterOptions(PaymentMethodData pmd) {
		optionsItemAdapter.setOptionPmd(pmd);
	}

	public void setMethodAdapterForGrid() {
		screenMode = ScreenActions.PAYMENT_METHODS;
		setNumColumns(2);

		// Allocated once, sized to the activity's methodArray length, and reused on later calls.
		if (logoScaledImagesMethods == null) {
			logoScaledImagesMethods = new Drawable[mActivity.methodArray.length];
		}
		this.setAdapter(methodsItemAdapter);

		scaleGridForMethods();
	}

	private void scaleGridForMethods() {
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(gridWidth,
				LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.BELOW, R.id.Title);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(gridParams);
	}

	private void scaleGridForOptions() {
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(gridWidth,
				LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.BELOW, R.id.Title);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.setLayoutParams(gridParams);
	}

	public void setOptionsAdapterForGrid(ScreenActions mode) {
		screenMode = mode;
		setNumColumns(2);
		this.setAdapter(optionsItemAdapter);
		scaleGridForOptions();
	}

	private int itemWidth;
	private int itemHeight;

	private int textSize;

	/**
	 * The width keeps the silver button's ratio at itemHeight. Both states are built once at that
	 * same size.
	 */
	private void scaleBgImages() {
		if (bgScaledImageMethods == null) {
			bgScaledImageMethods = new Drawable[2];
			itemWidth = AppUtils.getSizeWithAspectRatio(getResources(), true,
					com.telletia.infra.R.drawable.payment_silver_btn, itemHeight);
			bgScaledImageMethods[0] = AppUtils.scaleImage(getResources(),
					com.telletia.infra.R.drawable.payment_silver_btn, itemWidth,
					itemHeight);
			bgScaledImageMethods[1] = AppUtils.scaleImage(getResources(),
					com.telletia.infra.R.drawable.payment_silver_btn_clicked,
					itemWidth, itemHeight);
		}
	}

	/**
	 * Recycles every cached bitmap and then calls the activity's clearData. The fields keep their
	 * references, so these drawables must not be drawn after this call.
	 */
	public void dispose() {

		if (bgScaledImageMethods != null) {
			if (bgScaledImageMethods[0] != null) {
				((BitmapDrawable) bgScaledImageMethods[0]).getBitmap()
						.recycle();
			}
			if (bgScaledImageMethods[1] != null) {
				((BitmapDrawable) bgScaledImageMethods[1]).getBitmap()
						.recycle();
			}
		}

		if (scaledBonusBg != null) {
			((BitmapDrawable) scaledBonusBg).getBitmap().recycle();
		}
		
		if (scaledBestValue != null) {
			((BitmapDrawable) scaledBestValue).getBitmap().recycle();
		}

		for (Drawable drawable : bgScaledImageMethods) {
			if (drawable != null) {
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
		}

		if (bgScaledImageOptions != null) {
			((BitmapDrawable) bgScaledImageOptions).getBitmap().recycle();
		}

		clearRecycleHashDrawables(scaledDiamondsIcons);
		clearRecycleHashDrawables(scaledGoldIcons);
		mActivity.clearData();
	}

	/**
	 * A null map is ignored, and null values are skipped. Entries are not removed from the map.
	 */
	private void clearRecycleHashDrawables(HashMap<String, Drawable> hash) {
		if (hash != null) {
			Set<Entry<String, Drawable>> setHm = hash.entrySet();
			Drawable obj;
			Iterator<Entry<String, Drawable>> it = setHm.iterator();
			while (it.hasNext()) {
				Entry<String, Drawable> e = it.next();
				obj = e.getValue();
				if (obj != null) {
					((BitmapDrawable) obj).getBitmap().recycle();
				}
			}
		}
	}

	public int gridWidth;

	/**
	 * For example, a 1000x800 screen gives gridWidth 950, itemHeight 160, textSize 16, outer
	 * padding 24, button bottom padding 32, icon height 12, horizontal spacing 16 and vertical
	 * spacing 24.
	 */
	public void renderGridView() {
		gridWidth = (int) (mActivity.screenWidth * 0.95);
		itemHeight = (int) (mActivity.screenHeight * 0.2);

		textSize = (int) (itemHeight * 0.1);

		int methodsPadding = (int) (itemHeight * 0.15);

		methodButtonPadding = (int) (itemHeight * 0.2);
		methodIconHeight = (int) (textSize * 0.8);

		horSpacing = (int) (itemHeight * 0.1);

		// Must follow the itemHeight assignment, since the background width is derived from it.
		scaleBgImages();
		scaleGridForMethods();
		setVerticalSpacing((int) (itemHeight * 0.15));
		setHorizontalSpacing(horSpacing);
		setPadding(methodsPadding, methodsPadding, methodsPadding,
				methodsPadding);

		// Runs last so the options sizes use the gridWidth set above.
		this.optionsItemAdapter.setSizesFields();

	}

}
