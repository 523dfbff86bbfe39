/*
 * Turns a horizontal drag into a value from -100 to 100. It draws that value as a red bar from the
 * left edge, with the number in the corner. Each touch writes the value into the shared SValue and
 * sets its flag. Lifting the finger snaps the bar back to the middle, which is 0.
 */
package com.BT.UniversalPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

public class BarView extends View {
	Paint 		barPaint= new Paint();
	Paint 		textPaint= new Paint();
	boolean first = true;
	float x=0;
	SValue X;
	
	public BarView(Context context, SValue X) {
		super(context);
		barPaint.setColor(Color.RED);
		barPaint.setStyle(Style.FILL);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Style.STROKE);
		textPaint.setStrokeWidth(2);
		textPaint.setTextSize(25);
		this.X = X;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (first)
		{
			// The width is only known after layout, so the first draw centres the bar.
			x=getWidth()/2;
			first=false;
		}
		canvas.drawRect(0, 0, (int)x, getHeight(), barPaint);
		canvas.drawText(""+Math.round(200*x/getWidth()-100), 0, 25, textPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				if (x!=event.getX())
				{
					x=event.getX();
					if (x<0) x=0;
					if (x>getWidth()) x=getWidth();
					invalidate();
				}
				else return true;
				break;
			case MotionEvent.ACTION_UP :
				x=getWidth()/2;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE :
				if (x!=event.getX())
				{
					x=event.getX();
					if (x<0) x=0;
					if (x>getWidth()) x=getWidth();
					invalidate();
				}
				else return true;
				break;
		}
		// For example, width 400 and x 300 gives 200*300/400-100 = 50. Because x is clamped to
		// 0..width, the result stays within -100..100.
		X.value = (byte)Math.round(200*x/getWidth()-100);
		X.state = true;
		return true;
	}
}
