/*
 * Draws a speedometer-style needle as a translucent red line from a fixed pivot, with every
 * coordinate scaled by screen density. setUnit fixes the radians per unit of speed, and
 * updateSpeed rotates a fixed start vector by speed times that angle to find the needle tip, then
 * requests a redraw. If updateSpeed runs before setUnit, mUnitAngle is still 0 and the needle
 * stays at its zero position.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

public class CompassView extends View {
	

	private Paint paint;
	private double mUnitAngle;
	private boolean isMileYard = false;
	/**
	 * Pivot and needle coordinates are in density-independent units and are multiplied by mDensity
	 * before use.
	 */
	private final int CENTER_X = 85;
	private final int CENTER_Y = 84;
	/**
	 * False until updateSpeed sets the needle tip, so draw skips the line before then.
	 */
	private boolean isInitialize;
	private int mX1 = 0;
	private int mY1 = 0;
	private int mX2 = 0;
	private int mY2 = 0;
	private float mDensity;

    
	public CompassView(Context context) {
		super(context);
		
		isInitialize = false;
		
		Resources resource = context.getResources();
		DisplayMetrics displaymetrics = resource.getDisplayMetrics();
		mDensity = displaymetrics.density;
		
		// The pivot is fixed at construction; only the tip moves.
		mX1 = (int)((float)CENTER_X * mDensity);
		mY1 = (int)((float)CENTER_Y * mDensity);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		// This constructor uses a fixed 5-pixel stroke, while the attribute constructor scales a
		// 3-unit stroke by density.
		paint.setStrokeWidth(5);
		paint.setColor(0x88FF0000);
	}
	
    public CompassView(Context context, AttributeSet atts) {
        super(context, atts);
        
        isInitialize = false;
        
        Resources resource = getContext().getResources();
        DisplayMetrics displaymetrics = resource.getDisplayMetrics();
        mDensity = displaymetrics.density;
        
        mX1 = (int)((float)CENTER_X * mDensity);
        mY1 = (int)((float)CENTER_Y * mDensity);
        
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStrokeWidth((float)3.0 * mDensity);
        paint.setColor(0x88FF0000);
    }
    
    @Override
    public void draw(Canvas canvas) {
    	if(isInitialize) {
    		canvas.drawLine(mX1, mY1, mX2, mY2, paint);
    	}
    	
    	super.draw(canvas);
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Ignores the measure specs and always reports 169 by 129 units times density.
    	setMeasuredDimension((int)(mDensity *(float)(CENTER_X+84)), (int)(mDensity *(float)(CENTER_Y+45)));
    }
    
    public void setUnit(boolean unit) {
    	
    	int fullScaleSpeed = 0;
    	if(unit) {
    		fullScaleSpeed = 240;
    	} else {
    		fullScaleSpeed = 160;
    	}
    	
    	double x = 33;
        double y = 55;
        // atan2(33, 55) is about 0.540 rad, so the full sweep is about 1.080 + 3.14 = 4.22 rad.
        double startAngle = Math.atan2(x, y);
        // Example: 4.22 / 240 is about 0.0176 rad per unit, and 4.22 / 160 is about 0.0264.
        double anglePerSpeed = (startAngle * 2 + 3.14) / (double)fullScaleSpeed;
        
		mUnitAngle = anglePerSpeed;
		
		Log.d("TEST", "mUnitAngle:" + mUnitAngle);
    }
    
    public void updateSpeed(double currentSpeed) {
    	
    	double x = -55;
        double y = -33;
    	
        double radian = currentSpeed * mUnitAngle;
        
    	// Rotates the vector (-55, 33) clockwise by the angle; at speed 0 the tip is (-55, 33),
    	// about 64 units from the pivot.
    	double xx = Math.cos(radian) * x - Math.sin(radian) * y;
    	double yy = -Math.sin(radian) * x - Math.cos(radian) * y;
		
		mX2 =  (int)((xx + CENTER_X) * mDensity);
		// Y is negated because screen y grows downward; at speed 0 the tip is (30, 51) times
		// density.
		mY2 =  (int)((-yy + CENTER_Y) * mDensity);
		
		Log.d("TEST", "mX2:" + mX2 + ",mY2:" + mY2);
		
		isInitialize = true;
		invalidate();
    }

}
