package com.dorvinor;

/**
 * Five layouts take entry indices 0 to 4 under type byte 03.
 */
public final class R$layout {
    public static final int alert=0x7f030000;
    public static final int form=0x7f030001;
    public static final int list=0x7f030002;
    public static final int main=0x7f030003;
    public static final int textbox=0x7f030004;
}
