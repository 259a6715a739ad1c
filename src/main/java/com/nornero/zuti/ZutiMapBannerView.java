/*
 * A LinearLayout that paints a rounded banner behind its children. It fills its full size with
 * white, then draws a black rectangle inset by 3 pixels over it. That leaves a 3-pixel white rim,
 * and the children are drawn on top.
 */
package com.nornero.zuti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ZutiMapBannerView extends LinearLayout {

	private Paint borderPaint;
	private Paint fillPaint;

	public ZutiMapBannerView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		initPaints();
		
	}
	
	public ZutiMapBannerView(Context context) {
		super(context);
		initPaints();
		
	}
	
	private void initPaints()
	{
		fillPaint = new Paint();
		fillPaint.setARGB(255, 0, 0, 0);
		fillPaint.setAntiAlias(true);
	
		borderPaint = new Paint();
		borderPaint.setARGB(255, 255, 255, 255);
		borderPaint.setAntiAlias(true);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		RectF fillRect =new RectF();
		RectF borderRect =new RectF();
		
		fillRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		fillRect.inset(3, 3);     
		borderRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

		// The border goes first so the inset fill covers all of it but the rim; both use a corner
		// radius of 13.
		canvas.drawRoundRect(borderRect, 13, 13, borderPaint);
		canvas.drawRoundRect(fillRect, 13, 13, fillPaint);
		// draw the rest
	    super.dispatchDraw(canvas);

	}

}
