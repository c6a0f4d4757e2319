/*
 * Builds a language-picker screen on top of the base activity's data and selection handling, with
 * every size taken as a fraction of the screen size that BmpResourceManager reports. initLayout
 * sets the background if the subclass supplies one and creates the adapter. It then sizes the back
 * button, the title and the list, in that order. The list is placed below the title and centred.
 * The adapter inflates one row per LanguageData entry, lays out each newly inflated row once
 * through renderLanguageLine, and shows the marker on the row whose id equals the saved locale id.
 * Subclasses supply the image ids and the background, and can override the percentage getters.
 */
package com.telletia.infra.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;

public abstract class LanguageSelectionLandscapeActivity extends LanguageSelectionGenActivity {
    /**
     * Created in initLayout; renderListLayout and notifyDataChanged use it, so they only work
     * after initLayout has run.
     */
    LanguageAdapter languageAdapter;

    @Override
    protected void initContentView() {
        setContentView(R.layout.select_language_base_layout);
    }

    @Override
    protected Button getBackBtn() {
        return (Button)findViewById(R.id.BackBtnTop);
    }

    @Override
    protected TextView getTitleView() {
        return (TextView)findViewById(R.id.TitleText);
    }

    @Override
    protected TextView getEmptyListMsg() {
        return (TextView)findViewById(android.R.id.empty);
    }

    @Override
    protected ListView getLanguageList() {
        return (ListView)findViewById(android.R.id.list);
    }

    /**
     * Factory hook called once per initLayout, so a subclass can return its own LanguageAdapter
     * subclass with different row behaviour.
     */
    protected LanguageAdapter getlLanguageAdapeter() {
        return new LanguageAdapter(this);
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        Drawable d = getBackgroundImage();
        if (d != null) {
            findViewById(R.id.ScreenRelativeLayout).setBackgroundDrawable(d);
        }

        // Must be created before renderListLayout, which attaches it to the list.
        languageAdapter = getlLanguageAdapeter();

        renderBackBtn();
        renderTitle();
        renderListLayout();
    }

    protected BaseAdapter getLanguageAdapter() {
        return languageAdapter;
    }

    //-----------------------Layout driven

    abstract protected Drawable getBackgroundImage();

    abstract protected int getBackBtnDefaultImageId();

    abstract protected int getBackBtnPressedImageId();

    abstract protected int getSelectedMarkerImageId();

    protected void renderListLayout() {
        // listView and emptyListText belong to the base class; ListView shows the empty view
        // whenever the adapter count is 0, which includes the case where there is no language
        // data.
        listView = getLanguageList();
        listView.setAdapter(languageAdapter);
        listView.setEmptyView(emptyListText);
        // Width is truncated to whole pixels, e.g. a 1280 px wide screen times the default 0.7
        // gives an 896 px list; the height wraps the rows.
        final RelativeLayout.LayoutParams layoutParamsCenterScreen = new RelativeLayout.LayoutParams((int)(BmpResourceManager.getInstance().getScreenWidth() * getListWidthOfScreen()), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCenterScreen.addRule(RelativeLayout.BELOW, R.id.TitleText);
        layoutParamsCenterScreen.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listView.setLayoutParams(layoutParamsCenterScreen);
    }

    protected void renderBackBtn() {
        final Button backBtn = getBackBtn();

        final int backBtnDefaultId = getBackBtnDefaultImageId();
        final int backBtnPressedId = getBackBtnPressedImageId();


        // Example on a 1280 px wide screen: 1280 × 0.08 = 102.4, truncated to 102 px wide; the
        // margin is 102 × 0.2 = 20.4, so 20 px; the height is derived by AppGenUtils from the
        // default image and this width.
        final int backBtnWidth = (int)(BmpResourceManager.getInstance().getScreenWidth() * getBackBtnWidthPercentageOfScreen());
        final int margin = (int)(backBtnWidth * getBackBtnMarginPercentageOfBtnWidth());
        final int backBtnHeight = AppGenUtils.getSizeWithAspectRatio(getResources(), false, backBtnDefaultId, backBtnWidth);

        final Drawable buttonDefault = AppGenUtils.scaleImage(getResources(), backBtnDefaultId, backBtnWidth, backBtnHeight);
        final Drawable buttonClicked = AppGenUtils.scaleImage(getResources(), backBtnPressedId, backBtnWidth, backBtnHeight);

        final StateListDrawable backBtnDrawables = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match, and the empty state set
        // matches everything, so the pressed entry must be added first or it would never show.
        backBtnDrawables.addState(new int[] {android.R.attr.state_pressed}, buttonClicked);
        backBtnDrawables.addState(new int[0], buttonDefault);

        backBtn.setBackgroundDrawable(backBtnDrawables);

        final RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);

        backBtnParams.addRule(backBtnIsAlignedRight() ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The same margin goes on all four sides, so the button sits one margin in from the top
        // and from the chosen side.
        backBtnParams.rightMargin = backBtnParams.leftMargin = backBtnParams.bottomMargin = backBtnParams.topMargin = margin;

        backBtn.setLayoutParams(backBtnParams);
    }

    //can be overriden
    protected boolean backBtnIsAlignedRight() {
        return true;
    }

    //can be overriden
    protected float getBackBtnWidthPercentageOfScreen() {
        return 0.08f;
    }

    protected float getBackBtnMarginPercentageOfBtnWidth() {
        return 0.2f;
    }


    protected void renderTitle() {
        final TextView title = getTitleView();
        // Set in raw pixels so density does not rescale it; e.g. a 720 px high screen gives 72 px
        // text, a top margin of 43 + 5 = 48 px (720 × 0.06 and 72 × 0.07, each truncated) and a
        // bottom margin of 5 px.
        final int titleTextSize = (int)(BmpResourceManager.getInstance().getScreenHeight() * getTitleTextHeightPercentage());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        title.setTextColor(getTextColor());

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int)(BmpResourceManager.getInstance().getScreenHeight() * getTitleTopMargin());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin += (int) (titleTextSize * getTitleMarginPercentage());
        layoutParams.bottomMargin = (int) (titleTextSize * getTitleMarginPercentage());
        title.setLayoutParams(layoutParams);
    }

    /**
     * Called only from initHolder, so it runs once per newly inflated row and recycled rows keep
     * their layout. Example on a 720 px high screen: rows are 57 px high with 36 px above and
     * below. The marker and flag widths follow their images' aspect ratios at that height. The
     * marker's right margin equals its own width, and the flag's is 1.5 times the marker width in
     * integer maths (45 × 3 / 2 = 67). The text is 0.8 of the row height, e.g. 45.6 px.
     */
    protected void renderLanguageLine(ViewHolder holder, View v) {
        final RelativeLayout languageLine = (RelativeLayout)v.findViewById(R.id.LanguageLineLayout);
        languageLine.setGravity(Gravity.CENTER_VERTICAL);

        final int lineItemHeight = (int)(BmpResourceManager.getInstance().getScreenHeight() * getLineItemHeightPercentage());
        final int topBottomMargin = (int)(BmpResourceManager.getInstance().getScreenHeight() * getLineMarginPercentage());

        final int selectedImageWidth = AppGenUtils.getSizeWithAspectRatio(getResources(), true, getSelectedMarkerImageId(), lineItemHeight);
        final RelativeLayout.LayoutParams selectedParams = new RelativeLayout.LayoutParams(selectedImageWidth, lineItemHeight);
        selectedParams.setMargins(0, topBottomMargin, selectedImageWidth, topBottomMargin);
        holder.selected.setLayoutParams(selectedParams);
        holder.selected.setBackgroundResource(getSelectedMarkerImageId());

        // The default flag image is used only to size the flag view; the bitmap for each row is
        // set in getView.
        final int flagImageWidth = AppGenUtils.getSizeWithAspectRatio(getResources(), true, getDefaultFlagImageId(), lineItemHeight);
        final RelativeLayout.LayoutParams flagParams = new RelativeLayout.LayoutParams(flagImageWidth, lineItemHeight);
        flagParams.addRule(RelativeLayout.RIGHT_OF, R.id.SelectedImage);
        flagParams.addRule(RelativeLayout.ALIGN_TOP, R.id.SelectedImage);
        flagParams.rightMargin = selectedImageWidth * 3/2;
        holder.flag.setLayoutParams(flagParams);

        final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, R.id.FlagImage);
        textParams.addRule(RelativeLayout.ALIGN_TOP, R.id.FlagImage);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        holder.languageName.setLayoutParams(textParams);
        holder.languageName.setTextColor(getTextColor());
        holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineItemHeight * 0.8f);
    }

    @Override
    protected void notifyDataChanged() {
        languageAdapter.notifyDataSetChanged();
    }

    //-----------------------Variables getters
    protected float getTitleTextHeightPercentage() {
        return 0.1f;
    }

    protected float getTitleTopMargin() {
        return 0.06f;
    }

    protected int getTextColor() {
        return Color.WHITE;
    }

    protected float getTitleMarginPercentage() {
        return 0.07f;
    }

    protected float getLineMarginPercentage() {
        return 0.05f;
    }

    protected float getLineItemHeightPercentage() {
        return 0.08f;
    }

    protected float getListWidthOfScreen() {
        return 0.7f;
    }


    //These classes can be overriden
    protected class LanguageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;

        public LanguageAdapter(Context ctx) {
            context = ctx;
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Null language data counts as an empty list, which leads to the empty view.
            return getLanguagesData() != null ? getLanguagesData().size() : 0;
        }

        /**
         * Returns the position itself rather than the LanguageData at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder = null;

            // Guards against data that became null or shorter after getCount was read; such a
            // position gets a blank View with no tag.
            if (getLanguagesData() != null && position < getLanguagesData().size()) {
                final LanguageData langData = getLanguagesData().get(position);

                // A recycled view without a tag is one of the blank placeholders, so a real row is
                // inflated instead of casting a null holder.
                if (convertView == null || convertView.getTag() == null) {
                    v = mInflater.inflate(R.layout.language_line_base_layout, null);
                    holder = initHolder(v);
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder)convertView.getTag();
                    v = convertView;
                }

                holder.languageName.setText(langData.displayName);

                final Bitmap image = getFlagFromUrlBitmapFactory(langData.graphicsUrl);

                holder.flag.setImageBitmap(image);

                // The listener is replaced on every bind, so a recycled row reports its current
                // position and not the one it was first inflated for.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLanguageSelected(position);
                    }
                });

                // Parsed on every bind; a saved id that is not an int throws NumberFormatException
                // out of getView.
                final int savedLocaleId = Integer.parseInt(AppGenManager.getInstance().getLanguageManager().getSavedLocaleId());

                if (savedLocaleId == langData.id) {
                    holder.selected.setVisibility(View.VISIBLE);
                } else {
                    // Recycled rows may have shown the marker before, so it is reset here.
                    // INVISIBLE keeps its space, so flags and names line up on every row.
                    holder.selected.setVisibility(View.INVISIBLE);
                }
            } else {
                v = new View(context);
            }

            return v;
        }

        //returns the holder object with its views found and laid out
        private ViewHolder initHolder(View v) {
            final ViewHolder holder = new ViewHolder();
            holder.selected = (ImageView) v.findViewById(R.id.SelectedImage);
            holder.flag = (ImageView) v.findViewById(R.id.FlagImage);
            holder.languageName = (TextView) v.findViewById(R.id.LanguageName);

            renderLanguageLine(holder, v);

            return holder;
        }
    }

    /**
     * Holds the three views found once per inflated row; it is stored as the row's tag so binds
     * skip findViewById.
     */
    class ViewHolder {
        ImageView selected;
        ImageView flag;
        TextView languageName;
    }
}
