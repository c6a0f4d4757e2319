package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.AppGenUtils;

import java.util.ArrayList;

/**
 * This class is a component which displays text, on a single line or on multiple lines.
 * Paint style can be set in the constructor. The text is aligned using the anchor property.
 */

public class UILabel extends UIComponent {

	public static final int NO_COLOR = Integer.MIN_VALUE;

	public static final int WRAP_CONTENT = Integer.MIN_VALUE;

	/** This is the default margin percentage for lines in multi line text. */
	public static final float LINE_MARGIN_PERCENTAGE = 0.4f;

	protected String text;

	protected String[] multiLineText;

	/** This is the size of the line separator. */
	private int lineMargin;

	/** This is the total size for each line. */
	private float totalLineSize;

	/** This is the text for calculating the line height if exists. */
	public String lineHeightString = null;

	private boolean isMultiLine = false;

	private float marginPercentage = LINE_MARGIN_PERCENTAGE;

	private Bitmap bgImageleft;
	private Bitmap bgImageCenter;
	private Bitmap bgImageRight;

	private boolean autoResizeText = false;

	/**
	 * The fit to label rect is a multiply factor [0-1] which defines the required size of the
	 * text which is fit to the label rectangle size, this variable is used in auto-resize mode only.
	 */
	private float fitPercent;

	protected int bgColor = NO_COLOR;

	private Paint bgPaint;

	private boolean wrapTextWidth;
	/**
	 * The text bounds, measured when the text or text size changes, and used by the painting functions.
	 */
	private Rect textBounds;

	public static final int BG_FRAME_RADIUS = 3;

	/**
	 * Creates a new text label.
	 * 
	 * @param text
	 *            The label.
	 * @param textPaint
	 *            The paint used to draw the text.
	 * @param width
	 *            The label width, or {@link #WRAP_CONTENT} to fit the text width.
	 * @param height
	 *            The label height, or {@link #WRAP_CONTENT} to fit the text height.
	 * @param anchor
	 *            The text alignment.
	 */
	public UILabel(GameGenView gameView, String text, Paint textPaint,
	        float width, float height, int anchor) {
		super(gameView);
		// This paint is kept and later resized by fitTextSizeToLabelRect, so a paint shared with
		// other labels changes with it.
		this.paint = textPaint;
		bgPaint = new Paint();
		this.anchor = anchor;
		textBounds = new Rect();

		if (width == WRAP_CONTENT) {
			wrapTextWidth = true;
		} else {
			rect.width = width;
		}

		// With no text, a sample string is measured so the label still gets a one-line height.
		if (height == WRAP_CONTENT) {
			applyTextBounds(text != null ? text : "1Ay");
			rect.height = textBounds.bottom - textBounds.top;
		} else {
			rect.height = height;
		}

		setText(text);
	}

	public UILabel(GameGenView gameView) {
		this(gameView, null);
		paint = getDefaultPaint();
	}

	public UILabel(GameGenView gameView, String text) {
		this(gameView, text, getDefaultPaint());
	}

	public UILabel(GameGenView gameView, String text, Paint textPaint) {
		// Anchor 20 sets none of bits 1, 2, 8 or 32 read by executeDraw, so the text is drawn from
		// the rect's top-left.
		this(gameView, text, textPaint, text != null ? textPaint
		        .measureText(text) : WRAP_CONTENT,
		        WRAP_CONTENT, 20);
	}

	public void setMultiLine(boolean multiLine) {
		if (multiLine) {
			isMultiLine = true;
			breakTextIntoLines();
		} else {
			isMultiLine = false;
			multiLineText = null;
		}
	}

	/**
	 * Set the size between lines in multi lines mode (drawn as a percentage of the text size).
	 * Ignored in single line mode. Default is {@link UILabel#LINE_MARGIN_PERCENTAGE}.
	 * 
	 * @param percentage
	 *            size between lines will be this value times the text size.
	 */
	public void setLineMarginPercentage(float percentage) {
		marginPercentage = percentage;
	}

	/**
	 * Returns the label.
	 * 
	 * @return the label.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Replaces the text of the label.
	 * 
	 * @param text
	 *            The next text.
	 */
	public void setText(String text) {
		this.text = text;

		// Null or empty text is stored without re-measuring or re-wrapping. executeDraw then draws
		// nothing.
		if (text != null && text.length() > 0) {
			float oldWidth = rect.width;

			// A WRAP_CONTENT width is applied only once, for the first non-empty text, and is at
			// least minWidth. Later texts keep that width.
			if (wrapTextWidth) {
				float mesureText = paint.measureText(text);
				float textPainterPixel = (mesureText > minWidth ? mesureText
				        : minWidth);
				setSize(textPainterPixel, rect.height);
				wrapTextWidth = false;
			}
			applyTextBounds(text);

			if (autoExpanding) {
				// A label that had no width was positioned by its center, so it is moved left by
				// half its new width.
				if (oldWidth == 0.0f) {
					moveBy(-rect.width / 2, 0.0f);
				}

				// Each resize shifts x by half the size change so the center stays put. From width
				// 100 and minWidth 60 the label moves +20 and gets width 60. A text 80 wide then
				// moves it -10 to width 80, with the center still 50px from the old left.
				if (rect.width > minWidth) {
					moveBy((rect.width - minWidth) / 2, 0.0f);
					setSize(minWidth, rect.height);
				}

				float textW = textBounds.width()
				        + paddingLeft + paddingRight;

				if (textW > rect.width) {
					moveBy((rect.width - textW) / 2, 0.0f);
					setSize(textW, rect.height);
				}
			} else if (autoResizeText) {
				fitTextSizeToLabelRect(fitPercent);
			}

			breakTextIntoLines();
		}
	}

	/**
	 * This resizes the text size automatically to fit into label rectangle.
	 * This will disable autoExpanding mode!
	 * 
	 * @param fitPercent
	 *            The percentage of the label height used to fit the text
	 *            (Typically will be between [0.5 - 1]).
	 */
	public void fitTextSizeToLabelRect(float fitPercent) {
		autoExpanding = false;
		this.fitPercent = fitPercent;
		autoResizeText = true;

		if (text != null) {
			// The text is first measured at a size equal to the rect height, then shrunk. With
			// height 40, 100px free and text 200px wide, the scale is 0.5; with fitPercent 0.8 the
			// size becomes 20. If the text fits, the size is 0.8 × 40 = 32.
			paint.setTextSize(rect.height);
			applyTextBounds(text);

			float width = textBounds.right - textBounds.left;

			float scalePercent = ((rect.width - paddingLeft - paddingRight) / width);

			if (scalePercent < 1.0f) {
				paint.setTextSize(Math.min(scalePercent, fitPercent)
				        * rect.height);
			} else {
				paint.setTextSize(Math.min(1.0f, fitPercent) * rect.height);
			}
			applyTextBounds(text);
		}
	}

	/**
	 * When lineHeightString is set, it replaces the text for all measuring. Line height,
	 * auto-expanding width and fitted size then all come from it.
	 */
	private void applyTextBounds(String text) {
		// Measure size of the label text.
		if (lineHeightString != null) {
			paint.getTextBounds(lineHeightString, 0,
			        lineHeightString.length(), textBounds);
		} else {
			paint.getTextBounds(text, 0, text.length(), textBounds);
		}
	}

	public void startTicker(long delay, boolean rightToLeft) {
		throw new RuntimeException("Not supported yet.");
	}

	public void stopTicker() {
		throw new RuntimeException("Not supported yet.");
	}

	/**
	 * Paint the component Label.
	 * 
	 * @param canvas
	 * @param intersectRect
	 */
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		if ((text == null) || (text.trim().length() == 0)) {
			return;
		}

		setComponentClip(canvas, intersectRect);

		if (text != null) {
			if (!isMultiLine) {
				// Measure size of the label text.
				float textHeight = textBounds.bottom - textBounds.top;
				float textWidth = paint.measureText(text);

				// The bounds top is negative (above the baseline), so subtracting it puts the
				// glyph tops on rect.y.
				float textPosY = rect.y - textBounds.top;
				float textPosX = rect.x;

				if ((anchor & 1) == 1) {
					textPosX += (rect.width - textWidth) / 2;
				} else if ((anchor & 8) == 8) {
					textPosX += (rect.width - textWidth);
				}

				if ((anchor & 2) == 2) {
					textPosY += (rect.height - textHeight) / 2;
				} else if ((anchor & 32) == 32) {
					textPosY += (rect.height - textHeight);
				}

				if (paddingLeft != 0) {
					textPosX += paddingLeft;
				}
				// Right and bottom padding shift the text left and up.
				if (paddingRight != 0) {
					textPosX -= paddingRight;
				}
				if (paddingTop != 0) {
					textPosY += paddingTop;
				}
				if (paddingBottom != 0) {
					textPosY -= paddingBottom;
				}

				if ((bgImageleft != null)
				        && (bgImageRight != null)
				        && (bgImageCenter != null)) {
					AppGenUtils.drawButton(canvas, bgImageleft, bgImageCenter, bgImageRight, rect.x, rect.y,
					        rect.width, 20, null, 0f, 0f, paint);
				}
				if (bgColor != NO_COLOR) {
					RectF r = new RectF();

					r.left = rect.x;
					r.top = rect.y;
					r.right = rect.getRight();
					r.bottom = rect.getBottom();
					bgPaint.setColor(bgColor);
					canvas.drawRoundRect(r, BG_FRAME_RADIUS,
					        BG_FRAME_RADIUS, bgPaint);
				}

				canvas.drawText(text, textPosX, textPosY, paint);
			} else if (isMultiLine && multiLineText != null) {
				for (int i = 0; i < multiLineText.length; i++) {
					// Measure size of the label text.
					float textWidth = paint.measureText(multiLineText[i]);

					float textPosY = rect.y - textBounds.top + i
					        * totalLineSize;
					float textPosX = rect.x;

					if ((anchor & 1) == 1) {
						textPosX += (rect.width - textWidth) / 2;
					} else if ((anchor & 8) == 8) {
						textPosX += (rect.width - textWidth);
					}

					if ((anchor & 2) == 2) {
						// The block height has no margin after the last line. Three lines of size
						// 20 with margin 8 give 3 × 28 − 8 = 76.
						float drawHeight = (totalLineSize
						        * multiLineText.length - lineMargin);

						textPosY += (rect.height - drawHeight) / 2;
					} else if ((anchor & 32) == 32) {
						float drawHeight = (totalLineSize
						        * multiLineText.length - lineMargin);

						textPosY += (rect.height - drawHeight);
					}

					if (paddingLeft != 0) {
						textPosX += paddingLeft;
					}
					if (paddingRight != 0) {
						textPosX -= paddingRight;
					}
					if (paddingTop != 0) {
						textPosY += paddingTop;
					}
					if (paddingBottom != 0) {
						textPosY -= paddingBottom;
					}

					if ((i == 0) && (bgImageleft != null) && (bgImageRight != null)
					        && (bgImageCenter != null)) {
						AppGenUtils.drawButton(canvas, bgImageleft, bgImageCenter, bgImageRight, rect.x, rect.y,
						        rect.width, 20, null, 0f, 0f,
						        paint);
					}
					if ((i == 0) && (bgColor != NO_COLOR)) {
						RectF rectF = new RectF();

						rectF.left = rect.x;
						rectF.top = rect.y;
						rectF.right = rect.getRight();
						rectF.bottom = rect.getBottom();
						bgPaint.setColor(bgColor);
						canvas.drawRoundRect(rectF, BG_FRAME_RADIUS,
						        BG_FRAME_RADIUS, bgPaint);
					}
					canvas.drawText(multiLineText[i], textPosX, textPosY,
					        paint);
				}
			}
		}
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setBgImages(Bitmap bgImageleft, Bitmap bgImageCenter,
	        Bitmap bgImageRight) {
		this.bgImageleft = bgImageleft;
		this.bgImageCenter = bgImageCenter;
		this.bgImageRight = bgImageRight;
	}

	/**
	 * A new Paint is made on each call, since a label changes its paint's text size.
	 */
	public static Paint getDefaultPaint() {
		Paint paint = new Paint();

		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setTextSize(20.0f);
		return paint;
	}

	public void setPadding(float paddingLeft,
	        float paddingRight,
	        float paddingBottom,
	        float paddingTop) {
		super.setPadding(paddingLeft, paddingRight, paddingBottom, paddingTop);
		// Padding narrows the width lines are wrapped to.
		breakTextIntoLines();
	}

	public void setAutoExpanding(boolean autoExpanding) {
		super.setAutoExpanding(autoExpanding);
		wrapTextWidth = false;
	}

	public void setSize(float width, float height) {
		super.setSize(width, height);
		// An explicit size cancels a pending WRAP_CONTENT width and rewraps the lines for the new
		// width.
		wrapTextWidth = false;
		breakTextIntoLines();
	}

	private void breakTextIntoLines() {
		if (isMultiLine && (text != null) && (text.length() > 0)) {
			ArrayList<String> lines = new ArrayList<String>();
			String[] words;
			String word;
			String line = "";
			// Literal \t escapes and tab characters are removed, and literal \n escapes become
			// line breaks, before splitting.
			String[] tempLines = text
			        .replace("\\t", "")
			        .replace("\t", "")
			        .replace("\\n", "\n")
			        .split("\n");

			for (int k = 0; k < tempLines.length; k++) {
				// A paragraph narrower than the free width is kept whole. Other paragraphs are
				// filled word by word.
				if (paint.measureText(tempLines[k]) < (rect.width
				        - paddingLeft - paddingRight)) {
					lines.add(new String(tempLines[k]));
					continue;
				}

				words = tempLines[k].trim().split(" ");

				for (int i = 0; i < words.length; i++) {
					// Every word keeps a trailing space, so wrapped lines end with one.
					word = words[i] + " ";

					float textLength = paint.measureText(line + word);

					if (textLength < (rect.width
					        - paddingLeft - paddingRight)) {
						line += word;
					} else {
						// On overflow the current line is flushed and i-- retries the same word on
						// a new line.
						if (line != "") {
							lines.add(new String(line));
							line = "";
							i--;
						} else {
							line = word;
						}
					}
				}
				// The last line of each paragraph is added even if it is empty.
				lines.add(new String(line));
				line = "";
			}
			multiLineText = new String[lines.size()];
			lines.toArray(multiLineText);

			float textHeight = paint.getTextSize();

			lineMargin = (int) (marginPercentage * textHeight);
			totalLineSize = lineMargin + textHeight;

			// shrinking the line margin to avoid drawing out of the height
			// borders
			for (int i = 0; i < 1000 && lineMargin > 0
			        && totalLineSize * multiLineText.length - lineMargin >= rect.height; i++) {
				lineMargin *= 0.75f;
				totalLineSize = lineMargin + textHeight;
			}
		} else {
			multiLineText = null;
		}
	}
}
