package com.dorvinor;

/**
 * These IDs must stay equal, in this order, to R$styleable.net_youmi_android_AdView.
 */
public final class R$attr {
      // 每个字段都将一个属性表示为一个整型ID的常量
    public static final int backgroundColor=0x7f010000;
    public static final int textColor=0x7f010001;
    public static final int backgroundTransparent=0x7f010002;
}
