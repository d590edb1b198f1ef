package com.dorvinor;

public final class R$styleable {
    public static final int[] net_youmi_android_AdView = new int[] { 0x7f010000,
            0x7f010001, 0x7f010002 };
    /**
     * Indices point into the array above, so 2 selects 0x7f010002, backgroundTransparent.
     */
    public static final int net_youmi_android_AdView_backgroundColor = 0;
    public static final int net_youmi_android_AdView_backgroundTransparent = 2;
    public static final int net_youmi_android_AdView_textColor = 1;
}
