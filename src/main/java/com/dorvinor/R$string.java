package com.dorvinor;

/**
 * String IDs share type byte 04, with entries 0 to 2 in declaration order.
 */
public final class R$string {
    public static final int app_name=0x7f040000;
    public static final int app_class = 0x7f040001;
    public static final int app_filter = 0x7f040002;
}
