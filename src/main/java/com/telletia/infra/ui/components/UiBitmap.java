package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * Component wrapper of a bitmap image
 * @see GameGenView
 */
public class UiBitmap extends UIComponent
{
	/**
	 * Source image 
	 */
	protected Bitmap source;
	
	/**
	 *  Defines if the image should be recycled on onDispose 
	 */
	protected boolean recyclable;
	
	/**
	 *  Defines if the image filtered while being drawed.
	 *  Filtration needed for scale and rotate. Use true unsleess you know what you are doing 
	 */
	public boolean filterBitmap = true;
	
	/**
	 *  Constructor
	 */
	public UiBitmap(GameGenView gameview)
	{
		super(gameview);
		this.matrix = new Matrix();
		this.matrixRendrer = new MatrixRenderer()
		{
			@Override
			public void render(Matrix matrix, UIComponent component, boolean filterBitmap) 
			{			
				// Reset each frame because every transform below is post-applied; without it
				// rotation, scale and offset would pile up across frames.
				matrix.reset();
				component.getPaint().setFilterBitmap(filterBitmap);
				// Order matters: rotate, then scale about their pivots, then translate last so the
				// anchor offset stays in screen units and is not scaled.
				matrix.postRotate(getRotate(), getRotatePivotX(), getRotatePivotY());
				matrix.postScale(getxRatio(), getyRatio(), getScalePivotX(), getScalePivotY());
				
				// Anchoring uses the scaled size, e.g. width 100 with xRatio 0.5 is 50; in a
				// 200-wide rect a centered image gets x += 75.
				float imgHeight = source.getHeight()*getyRatio();
				float imgWidth = source.getWidth()*getxRatio();
				
				float imgPosY = rect.y;
				float imgPosX = rect.x;
				
				// anchor bits: 1 = horizontal center, 8 = right, 2 = vertical center, 32 = bottom
				if ((anchor & 1) == 1)
				{
					imgPosX += (rect.width-imgWidth)/2;
				}
				else if ((anchor & 8) == 8)
				{
					imgPosX += rect.width - imgWidth;
				}
				
				if ((anchor & 2) == 2)
				{
					imgPosY += (rect.height-imgHeight)/2;
				}
				else if ((anchor & 0x20) == 32)
				{
					imgPosY += rect.height-imgHeight;
				}
				
				matrix.postTranslate(imgPosX, imgPosY);
			}
		};
	}
	
	/**
	 * Sets the image of the bitmap
	 * @param identity - identity of bitmap in bitmap bank
	 * @param cache - if ture the image will be added to the resource manager cache, If false the component will be the only holder of the image
	 * @see BmpResourceManager
	 */
	public void setBitmap(String identity, boolean cache)
	{
		// Cached bitmaps stay owned by the resource manager, so only uncached ones are recycled on
		// dispose.
		this.recyclable = !cache;
		source = BmpResourceManager.getInstance().getResBitmap(identity, cache);
		resourceTest();
		// The size is the scaled bitmap size; a null source throws here.
		setSize(source.getWidth()*getxRatio(),source.getHeight()*getyRatio());
		setIdentity(identity);
	}
	
	/**
	 * Sets the image of the bitmap
	 * @param bmp - the bitmap to display
	 * @param recyclable - defines if the image should be recycled (forced onDispose)
	 */
	public void setBitmap(Bitmap bmp, boolean recyclable)
	{
		this.recyclable = recyclable;
		source = bmp;
		resourceTest();
		setSize(source.getWidth()*getxRatio(), source.getHeight()*getyRatio());
	}
	
	/**
	 * @return source image
	 */
	public Bitmap getBitmap()
	{
		return source;
	}

	/**
	 * Disposes the bitmap. Caution: if the bitmap is of type cached, the image will still exist
	 * @see UIComponent#onDispose()
	 */
	@ Override
	public void onDispose()
	{
		super.onDispose();
		// Source is cleared either way, so executeDraw skips this component after dispose.
		if (recyclable && source != null) source.recycle();
		source = null;
	}
	
	/**
	 * Performs the draw instruction, draws the bitmap on canvas.
	 * @see UIComponent#executeDraw
	 */
	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersection) 
	{	
		// Drawing a recycled bitmap throws on Android; a zero-size rect has nothing to show.
		if (!isVisible || source == null || source.isRecycled() || rect.width == 0 || rect.height == 0) return; //disposed
		
		matrixRendrer.render(matrix, this, filterBitmap);
		canvas.drawBitmap(source, matrix, paint);
	}
	
	private void resourceTest()
	{
	}

	@Override
	public String toString() 
	{
		return id;
	}
}
