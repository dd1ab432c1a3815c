/*
 * Draws a block behind quoted paragraphs and indents their text. Two rectangles are filled: one in
 * the margin color from the line start to the screen width, then a narrower one in the quote
 * background color. The leading margin is the stripe width plus the gap. STRIPE_WIDTH is static,
 * and every constructor resets it through setStripeWidth. The paint's style and color are restored
 * after drawing.
 */
package soldelia.forum.ui.simple_webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class CustomQuoteSpan implements LeadingMarginSpan
{
	/**
	 * Creates a QuoteSpan with default colors and stripe width.
	 */
	public CustomQuoteSpan(Context activity) {
		this.activity = activity;
		mMarginColor = 0xff444444;
		mGapWidth = 10;
		setStripeWidth();

	}

	public CustomQuoteSpan(Context activity, int gapWidth) {
		this.activity = activity;
		mMarginColor = 0xff444444;
		mGapWidth = gapWidth;
		setStripeWidth();

	}

	/**
	 * Creates a QuoteSpan with specified quote line color and gap width,
	 * and a default stripe width.
	 */
	public CustomQuoteSpan(Context activity, int marginColor, int gapWidth) {
		this.activity = activity;
		mMarginColor = marginColor;
		mGapWidth = gapWidth;
		setStripeWidth();

	}

	public final void setStripeWidth() {
		// STRIPE_WIDTH is static, so this sets it to 0 for all instances, replacing its initial
		// value of 20.
		STRIPE_WIDTH = 0;
	}

	public int getLeadingMargin(boolean first) {
		// With the stripe at 0 this equals the gap. The one-argument constructor gives 10 px.
		return STRIPE_WIDTH + mGapWidth;
	}

	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
								  int top, int baseline, int bottom,
								  CharSequence text, int start, int end,
								  boolean first, Layout layout) {
		Paint.Style style = p.getStyle();
		int color = p.getColor();

		p.setStyle(Paint.Style.FILL);
		p.setColor(getMarginColor());

		int canvasWidth = 0;

		// The screen width stands in for the canvas width. It stays 0 when there is no context or
		// the lookup throws.
		if (this.activity != null) {
			try {
				canvasWidth = DeviceUtil.getScreenWidthPx(this.activity);
			} catch (Exception ex) {
				TUtil.printException(ex);
			} catch (Error ex) {
				TUtil.printError(ex);
			}
		}

		// Falls back to 800 px so the rectangle still has a right edge.
		if (canvasWidth <= 0) canvasWidth = 800; // Force to fix the width.
		c.drawRect(x, top, canvasWidth, bottom, p);

		// Uses a translucent grey when no resources are available.
		if (this.activity == null || this.activity.getResources() == null) {
			p.setColor(Color.argb(50, 0xcc, 0xcc, 0xcc));
		} else
			p.setColor(this.activity.getResources().getColor(R.color.quoteBackground));


		// The right edge is inset by twice x and by 10 dp. Example: width 1080, x=0, stripe 0, and
		// 5 dp = 15 px gives 1080-0-0-30 = 1050.
		c.drawRect(x + STRIPE_WIDTH, top, canvasWidth - ( 2 * x) - STRIPE_WIDTH - (2 * TUtil.convertDipToPx(this.activity, 5)), bottom, p);

		// Restores the paint, which the layout keeps using for the text after this call.
		p.setStyle(style);
		p.setColor(color);
	}

	/**
	 * Return the color used for the quote margin.
	 */
	public int getMarginColor() {
		return mMarginColor;
	}

	public int getSpanTypeId() {
		return getSpanTypeIdInternal();
	}

	public int getSpanTypeIdInternal() {
		return 9;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		writeToParcelInternal(dest, flags);
	}

	/**
	 * Only the margin color is written, and the gap width is not.
	 */
	public void writeToParcelInternal(Parcel dest, int flags) {
		dest.writeInt(getMarginColor());
	}

	public int mMarginColor;

	public static int STRIPE_WIDTH = 20;

	public final int mGapWidth;

	public Context activity;
}
