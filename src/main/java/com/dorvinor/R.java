package com.dorvinor;

public final class R {
    /**
     * These IDs must stay equal, in this order, to R.styleable.net_youmi_android_AdView.
     */
    public static final class attr {
          // 每个字段都将一个属性表示为一个整型ID的常量
        public static final int backgroundColor=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int backgroundTransparent=0x7f010002;
    }
    /**
     * Being static final ints, these values are copied into calling classes at compile time, so
     * changing any ID means recompiling every class that uses it.
     */
    public static final class drawable {
        /**
         * 0x7f is the application package, 02 the drawable type, and the last four hex digits the
         * entry index.
         */
        public static final int arrow=0x7f020000;
        public static final int back1_a=0x7f020001;
        public static final int back1_b=0x7f020002;
        public static final int back1_c=0x7f020003;
        public static final int back1_d=0x7f020004;
        public static final int back2_a=0x7f020005;
        public static final int back2_b=0x7f020006;
        public static final int back2_c=0x7f020007;
        public static final int back2_d=0x7f020008;
        public static final int back2_f=0x7f020009;
        public static final int back3_a=0x7f02000a;
        public static final int back3_b=0x7f02000b;
        public static final int back3_c=0x7f02000c;
        public static final int back4_a=0x7f02000d;
        public static final int back5=0x7f02000e;
        public static final int baocunmitu=0x7f02000f;
        public static final int bar_number=0x7f020010;
        public static final int bg=0x7f020011;
        public static final int bianjishang=0x7f020012;
        public static final int bianjixia=0x7f020013;
        public static final int bianjiyou=0x7f020014;
        public static final int bianjizuo=0x7f020015;
        public static final int bubaocun=0x7f020016;
        public static final int cell=0x7f020017;
        public static final int cell_b=0x7f020018;
        public static final int choose=0x7f020019;
        public static final int cursor=0x7f02001a;
        /**
         * Entries run in ASCII name order, and '2' sorts before '_', so cursor2 and cursor2_b come
         * before cursor_b. The same holds for shrink2 and shrink_b.
         */
        public static final int cursor2=0x7f02001b;
        public static final int cursor2_b=0x7f02001c;
        public static final int cursor_b=0x7f02001d;
        public static final int disappear=0x7f02001e;
        public static final int disappear_b=0x7f02001f;
        public static final int expect=0x7f020020;
        public static final int grade=0x7f020021;
        public static final int hangliejiantou=0x7f020022;
        public static final int hangshu=0x7f020023;
        public static final int help=0x7f020024;
        public static final int icon=0x7f020025;
        public static final int info=0x7f020026;
        public static final int jiafatime=0x7f020027;
        public static final int jiafatimebg=0x7f020028;
        public static final int lieshu=0x7f020029;
        public static final int loading=0x7f02002a;
        public static final int loadingimg=0x7f02002b;
        public static final int lost=0x7f02002c;
        public static final int menu=0x7f02002d;
        public static final int menubackground=0x7f02002e;
        public static final int menubackground2=0x7f02002f;
        public static final int menufont=0x7f020030;
        public static final int menufontbg=0x7f020031;
        public static final int menuname=0x7f020032;
        public static final int minute=0x7f020033;
        public static final int minute2=0x7f020034;
        public static final int number=0x7f020035;
        public static final int path=0x7f020036;
        public static final int path_b=0x7f020037;
        public static final int projectiondown=0x7f020038;
        public static final int projectiondown_b=0x7f020039;
        public static final int projectionleft=0x7f02003a;
        public static final int projectionleft_b=0x7f02003b;
        public static final int projectionpoint=0x7f02003c;
        public static final int projectionpoint_b=0x7f02003d;
        public static final int projectionright=0x7f02003e;
        public static final int projectionright_b=0x7f02003f;
        public static final int projectionup=0x7f020040;
        public static final int projectionup_b=0x7f020041;
        public static final int scorebg=0x7f020042;
        public static final int second=0x7f020043;
        public static final int second2=0x7f020044;
        public static final int shanchumitu=0x7f020045;
        public static final int shrink=0x7f020046;
        public static final int shrink2=0x7f020047;
        public static final int shrink2_b=0x7f020048;
        public static final int shrink_b=0x7f020049;
        public static final int timenum1=0x7f02004a;
        public static final int timenum2=0x7f02004b;
        public static final int tip1=0x7f02004c;
        public static final int tip2=0x7f02004d;
        public static final int tip3=0x7f02004e;
        public static final int tip4=0x7f02004f;
        public static final int touchbutton=0x7f020050;
        public static final int turn1=0x7f020051;
        public static final int turn2=0x7f020052;
        public static final int vortex=0x7f020053;
        public static final int vortex_b=0x7f020054;
        public static final int wen=0x7f020055;
        public static final int win=0x7f020056;
        /**
         * Index 0x57 = 87 is the highest, so 88 drawables are listed.
         */
        public static final int winbg=0x7f020057;
    }
    public static final class id {
        /**
         * Type byte 05 keeps this ID apart from the layout and string IDs.
         */
        public static final int EditText01=0x7f050000;
    }
    /**
     * Five layouts take entry indices 0 to 4 under type byte 03.
     */
    public static final class layout {
        public static final int alert=0x7f030000;
        public static final int form=0x7f030001;
        public static final int list=0x7f030002;
        public static final int main=0x7f030003;
        public static final int textbox=0x7f030004;
    }
    /**
     * String IDs share type byte 04, with entries 0 to 3 in declaration order.
     */
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int app_class = 0x7f040001;
        public static final int app_filter = 0x7f040002;
        public static final int showAdMobAd=0x7f040003;
    }
    public static final class styleable {
        public static final int[] net_youmi_android_AdView = new int[] { 0x7f010000,
                0x7f010001, 0x7f010002 };
        /**
         * Indices point into the array above, so 2 selects 0x7f010002, backgroundTransparent.
         */
        public static final int net_youmi_android_AdView_backgroundColor = 0;
        public static final int net_youmi_android_AdView_backgroundTransparent = 2;
        public static final int net_youmi_android_AdView_textColor = 1;
    }
}
