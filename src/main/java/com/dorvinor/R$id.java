package com.dorvinor;

public final class R$id {
	/**
	 * Type byte 05 keeps this ID apart from the layout and string IDs.
	 */
	public static final int EditText01=0x7f050000;
}
