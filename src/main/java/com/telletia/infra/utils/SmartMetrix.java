/*
 * Keeps a coarse bitmap over an image, where each cell stands for a ratio-by-ratio block of
 * original pixels, and counts how many cells are WHITE. Rectangles in original coordinates are
 * marked with addRect or merged from another grid, tested with contains, then emitted as row runs
 * into an android Path by getRectArray, which returns false while nothing is marked.
 */
package com.telletia.infra.utils;

import android.graphics.Path;

public class SmartMetrix {
	private byte[] source;
    
    public static final byte BLACK = 0;
    public static final byte WHITE = 1;

	private int numOfPixels =0;
	
	private int width;
	private int height;
	private int origenalWidth;
	private int origenalHeight;
	private int ratio;

	
	private enum Round{ROUND_UP, ROUND_DOWN}
	
	public SmartMetrix(int origenalW, int origenalH, int ratio)
	{
		this.origenalHeight = origenalH;
		this.origenalWidth = origenalW;
		
		int tempW= origenalWidth /ratio;
		int tempH= origenalHeight /ratio;
		
		// Partial blocks get a cell, so 100x50 at ratio 16 gives 6 rem 4 → 7 columns and 3 rem 2 →
		// 4 rows, a 29-byte array.
		tempW = (origenalWidth  % ratio != 0)? tempW +1 : tempW;
		tempH = (origenalHeight %ratio != 0)? tempH +1 : tempH;
		
		width =tempW ;
		height =tempH;
		this.ratio =ratio;
		source = new byte[width *height+1];
	}
	
	
	private SmartMetrix(int w, int h, int ratio, int howmanyPixels, byte[] _source
			,int origenalW, int origenalH) {
		width =w ;
		height =h;
		this.ratio =ratio;
		this.numOfPixels =howmanyPixels;
		
		source = _source;
		
		
		this.origenalHeight = origenalH;
		this.origenalWidth = origenalW;
	}


	public void addRect(float left, float top, float width, float height)
	{
		// Cell bounds are inclusive at both ends, and marking stops outright once an index passes
		// the array end.
		int startW =getX(left,Round.ROUND_DOWN);
		int startH =getY(top,Round.ROUND_DOWN);
		int endW = getX(left +width,Round.ROUND_UP);
		int endH =getY(top +height,Round.ROUND_UP);
		
		for (int j=startH; j <= endH; j++) {
			int prefix = j*this.width;
			for (int i = startW; i <= endW && i < this.width; i++) {
				if(prefix + i >= source.length) return;
				// Only cells newly turned WHITE are counted, so overlapping rectangles are not
				// counted twice.
				if(source[prefix+i] == BLACK)
				{	
					source[prefix+i] = WHITE;
					numOfPixels++;
				}
				else
					source[prefix+i] = WHITE;
			}
		}
	}
	
	public boolean getRectArray(Path path)
	{
		if (numOfPixels == 0)
			return false;

		for (int i = 0; i <= height; i++) {
			for (int j = 0; j < width && width *i +j < source.length ; j++) {
				int counter =0;
				// Advances j across a run of WHITE cells, and the outer j++ then skips the BLACK
				// cell that ended it.
				while(j < width && width *i +j < source.length  && source[width *i +j] == WHITE)
				{
					j++;
					counter++;
				}
				
				if(counter > 0)
				{
					// A run over cells 2..4 in row 1 at ratio 16 gives top 16, bot 32, left 32,
					// right 64, each then clamped below the original size.
					int top = i * ratio;
					int bot = i * ratio + ratio;
					int left = (j -counter) *ratio;
					int right = (j-1) * ratio;

					if (left >= origenalWidth )
						left =  origenalWidth  - 1;
					if (right >= origenalWidth )
						right =  origenalWidth -1 ;
					if (top >= origenalHeight )
						top =  origenalHeight  - 1;
					if (bot >= origenalHeight )
						bot =  origenalHeight - 1;
					path.addRect(left, top, right, bot,
							Path.Direction.CCW);
				}
			
			}
		}
		
		return true;
	}
	
	
	
	public void marge(SmartMetrix temp)
	{
		int pixelCounter=0;
		for (int i = 0; i < source.length; i++) {
			if (temp.source[i] == WHITE)
			{
				pixelCounter++;
				if (source[i] == BLACK)
					numOfPixels++;
				source[i] = WHITE;
			}

			// Stops early once it has seen as many WHITE cells as temp counts; temp's array must
			// be at least as long as this one.
			if (pixelCounter == temp.numOfPixels)
				break;
		}
	}
	
	public SmartMetrix clone()
	{
		byte[] tempByte = new byte[source.length]; 
		// The copied array keeps the clone's marks apart from this grid.
		System.arraycopy(source, 0, tempByte, 0, tempByte.length);
		return new SmartMetrix(width, height, ratio, numOfPixels, tempByte
				, origenalWidth, origenalHeight);
	}


	public boolean contains(float left, float top, float width, float height) {
		int startW =getX(left,Round.ROUND_DOWN);
		int startH =getY(top,Round.ROUND_DOWN);
		int endW = getX(left +width,Round.ROUND_UP);
		int endH =getY(top +height,Round.ROUND_UP);
		
		for (int j=startH; j <= endH && j < this.height; j++) {
			for (int i = startW; i <= endW && i < this.width; i++) {
				if(this.width *j +i >= source.length)
					return false;
				
				// Returns on the first WHITE cell found in the covered range.
				if( source[this.width *j +i] == WHITE)
					return true;
					
			}
		}
		return false;
	}


	public void reset() {
		numOfPixels =0;
		
		for (int i = 0; i < source.length; i++) 
			source[i] = BLACK;
	}


	private int getX(float x,Round round)
	{
		// Truncates toward zero, then ROUND_UP adds a cell: 35 at ratio 16 gives 2, or 3 rounded
		// up.
		int ret = (int)(x/ratio);
		if(round == Round.ROUND_UP)
			ret++;
		if(ret < 0)
			ret =0;
		return ret;
	}
	
	private int getY(float y, Round round)
	{
		int ret = (int)(y/ratio);
		if(round == Round.ROUND_UP)
			ret++;
		if(ret < 0)
			ret =0;
		return ret;
	}
	
	public int getNumOfPixels()
	{
		int counter =0;
		for (int i = 0; i < source.length; i++) 
			if(source[i] == WHITE)
				counter++;
		 
		// The recount only feeds a log on mismatch; the stored counter is returned.
		if (counter != numOfPixels)
			MyLog.printLog(this, "Dam");
		
		return numOfPixels;
	}


}
