/*
 * One byte value with a volatile flag marking it unsent.
 */
package com.BT.UniversalPad;

public class SValue {
	// Attributes
	public byte value;
	public volatile boolean state;
	// Constructor
	public SValue(byte value, boolean state) {
		this.value = value;
		this.state = state;
	}
}
