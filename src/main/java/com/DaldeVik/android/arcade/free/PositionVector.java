/*
 * Holds a 2D position twice, as doubles and as their rounded ints, and every setter updates both
 * together; the int setters drop any fraction.
 */
package com.DaldeVik.android.arcade.free;

public final class PositionVector
{
	//2 dimensional vector with double precision
	private int intX = 0, intY = 0;
	private double exactX = 0, exactY = 0;
	
	PositionVector () {}
	 	
	public final double getExactY() {
		return exactY;
	}

	public final int getIntX () {
		return intX;
	}
	
	public final void setExactX (double x) {
		exactX = x;
		intX = (int) Math.round(exactX);
	}
	
	public final void moveBy (double x, double y) {
		exactX += x;
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; moving by 0.4 twice from
		// 0 gives exact 0.8 and int 1.
		intX = (int) Math.round(exactX);
		exactY += y;
		intY = (int) Math.round(exactY);
	}
	
	public final void setIntX (int x) {
		intX = x;
		exactX = intX;
	}
	
	public final void setIntPosition (int x, int y) {
		intX = x;
		exactX = intX;
		intY = y;
		exactY = intY;
	}
	
	/**
	 * Only the doubles are compared, so 1.2 and 0.8 differ even though both round to 1.
	 */
	public final boolean isSamePosition (PositionVector checkValue) {
		if (exactX == checkValue.exactX && exactY == checkValue.exactY) return true;
		return false;
	}
	
	public final int getIntY () {
		return intY;
	}
	
	public final void setExactY (double y) {
		exactY = y;
		intY = (int) Math.round(exactY); 
	}
	
	public final void setExactPosition (double x, double y) {
		exactX = x;
		intX = (int) Math.round(exactX);
		exactY = y;
		intY = (int) Math.round(exactY); 
	}
	
	public final void setIntY (int y) {
		intY = y;
		exactY = intY;
	}

	public final double getExactX() {
		return exactX;
	}
}
