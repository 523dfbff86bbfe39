/*
 * Turns a touch on a 2D pad into x and y values from -100 to 100. It draws centre grid lines, a
 * red crosshair and circle at the touch point, and both numbers at the top left. Each touch writes
 * both values into the shared SValues and sets their flags. Lifting the finger snaps the cross
 * back to the centre, which is 0,0.
 */
package com.BT.UniversalPad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {
	Paint 		crossPaint= new Paint();
	Paint 		textPaint= new Paint();
	Paint		gridPaint= new Paint();
	boolean 	first = true;
	float x=0,y=0;
	SValue X,Y;
	
	public DrawView(Context context, SValue X, SValue Y) {
		super(context);
		crossPaint.setColor(Color.RED);
		crossPaint.setStyle(Style.STROKE);
		crossPaint.setStrokeWidth(4);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Style.STROKE);
		textPaint.setStrokeWidth(2);
		textPaint.setTextSize(25);
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setStrokeWidth(1);
		this.X = X;
		this.Y = Y;
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (first)
		{
			// The size is only known after layout, so the first draw centres the cross.
			x=getWidth()/2;
			y=getHeight()/2;
			first=false;
		}
		canvas.drawLine(0, getHeight()/2, getWidth(), getHeight()/2, gridPaint);
		canvas.drawLine(getWidth()/2, 0, getWidth()/2, getHeight(), gridPaint);
		canvas.drawLine(x-50, y, x+50, y, crossPaint);
		canvas.drawLine(x, y+50, x, y-50, crossPaint);
		canvas.drawCircle(x, y, 30, crossPaint);
		canvas.drawText(""+Math.round(200*x/getWidth()-100),0,25,textPaint);
		canvas.drawText(""+Math.round(-1*(200*y/getHeight()-100)),0,50,textPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
				if ((x==event.getX()) && (y==event.getY()))
				{
					return true;
				}
				else 
				{
					// A touch at the exact current point returns above without marking anything;
					// any other point is clamped into the view.
					x=event.getX();
					y=event.getY();
					if (x<0) x=0;
					if (y<0) y=0;
					if (x>getWidth()) x=getWidth();
					if (y>getHeight()) y=getHeight();
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP :
				x=getWidth()/2;
				y=getHeight()/2;
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE :
				if ((x==event.getX()) && (y==event.getY()))
				{
					return true;
				}
				else 
				{
					x=event.getX();
					y=event.getY();
					if (x<0) x=0;
					if (y<0) y=0;
					if (x>getWidth()) x=getWidth();
					if (y>getHeight()) y=getHeight();
					invalidate();
				}
				break;
		}
		X.value = (byte)Math.round(200*x/getWidth()-100);
		X.state = true;
		// Y is flipped so the top is +100: height 300 and y 75 gives -(200*75/300-100) = 50.
		Y.value = (byte)Math.round(-1*(200*y/getHeight()-100));
		Y.state = true;
		return true;
	}
}
