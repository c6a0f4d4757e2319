/*
 * Shows a free spin count as a bold black label drawn over a fixed background image. The container
 * takes the background's size, and setParameters derives the label position, box and text size as
 * fractions of the background image. setParameters must run after the background exists and before
 * the paint is sized, since the label's text size comes from it. setNumberofSpins keeps the stored
 * count and the label text in step.
 */
package com.telletia.farmslot.components;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.components.UILabel;

/*****************************************************************************
 *  							FreeSpinBox Class						    *
 *****************************************************************************/
public class FreeSpinBox extends UIContainer
{
/*****************************************************************************
 *  							FIELDS										 *
 *****************************************************************************/

	//Resources
	public static final String free_spins_bg = "freespin_box";
	
	//Variables
	int spins = 0;
	/**
	 * Label geometry in pixels, filled by setParameters from the background image size.
	 */
	int labelXposition;
	int labelYposition;
	int labelWidth;
	int labelHeight;
	int labelTextSize;
	
	//UI Compenents
	UIImage background;
	UILabel text;
	Paint paint;
	

/*****************************************************************************
 *  							CONSTRUCTORS								 *
 *****************************************************************************/
	
public FreeSpinBox(GameView view)
{
	super(view);
	background = new UIImage(view, free_spins_bg , true);
	addChild(background);
	setSize(background.rect.width, background.rect.height);
	setParameters();
	paint = UILabel.getDefaultPaint();
	paint.setColor(Color.BLACK);
	paint.setTextSize(labelTextSize);
	paint.setTypeface(Typeface.DEFAULT_BOLD);
	text = new UILabel(view, spins + "" , paint);
	text.setSize(labelWidth,labelHeight);
	text.moveBy(labelXposition, labelYposition);
	text.setAnchor(3);
	addChild(text);
}

/*****************************************************************************
 *  							METHODS										 *
 *****************************************************************************/

	public void setNumberofSpins(int numOfSpins)
	{
		spins = numOfSpins;
		text.setText(spins+"");
	}
	
	public int getNumberOfSpins()
	{
		return spins;
	}
	
	/**
	 * If the background image is missing, every value here is 0. For a 200 by 100 image this gives
	 * x 14, y 11, width 162, height 50 and text size 42, which is 85% of the label height.
	 */
	private void setParameters()
	{
		int backgroundWidth = (background != null && background.getImage() != null?background.getImage().getWidth():0);
		int backgroundHeight = (background != null && background.getImage() != null?background.getImage().getHeight():0);
		labelXposition = (int) (backgroundWidth*0.073f);
		labelYposition = (int) (backgroundHeight* 0.11);
		labelWidth = (int) (backgroundWidth*0.81f);
		labelHeight = (int) (backgroundHeight*0.5f);
		labelTextSize = (int) (labelHeight*0.85f);
	}

}
