package com.elvalia.squarelib;

import gov.galtaria.makefiltre.R;

/**
 * Resource ids of the square editor library, taken from the app's generated R.
 */
public class ResourceIds {

  public static class PatternResIds {
    public static final int pattern_01 = R.drawable.pattern_01;
    public static final int pattern_02 = R.drawable.pattern_02;
    public static final int pattern_03 = R.drawable.pattern_03;
    public static final int pattern_04 = R.drawable.pattern_04;
    public static final int pattern_05 = R.drawable.pattern_05;
    public static final int pattern_06 = R.drawable.pattern_06;
    public static final int pattern_07 = R.drawable.pattern_07;
    public static final int pattern_08 = R.drawable.pattern_08;
    public static final int pattern_09 = R.drawable.pattern_09;
    public static final int pattern_10 = R.drawable.pattern_10;
    public static final int pattern_11 = R.drawable.pattern_11;
    public static final int pattern_12 = R.drawable.pattern_12;
    public static final int pattern_13 = R.drawable.pattern_13;
    public static final int pattern_14 = R.drawable.pattern_14;
    public static final int pattern_15 = R.drawable.pattern_15;
    public static final int pattern_16 = R.drawable.pattern_16;
    public static final int pattern_17 = R.drawable.pattern_17;
    public static final int pattern_18 = R.drawable.pattern_18;
    public static final int pattern_19 = R.drawable.pattern_19;
    public static final int pattern_20 = R.drawable.pattern_20;
    public static final int pattern_21 = R.drawable.pattern_21;
    public static final int pattern_22 = R.drawable.pattern_22;
    public static final int pattern_23 = R.drawable.pattern_23;
    public static final int pattern_24 = R.drawable.pattern_24;
    public static final int pattern_25 = R.drawable.pattern_25;
    public static final int pattern_26 = R.drawable.pattern_26;
    public static final int pattern_27 = R.drawable.pattern_27;
    public static final int pattern_28 = R.drawable.pattern_28;
    public static final int pattern_29 = R.drawable.pattern_29;
    public static final int pattern_30 = R.drawable.pattern_30;
    public static final int pattern_31 = R.drawable.pattern_31;
    public static final int pattern_32 = R.drawable.pattern_32;
    public static final int pattern_33 = R.drawable.pattern_33;
    public static final int pattern_34 = R.drawable.pattern_34;
    public static final int pattern_35 = R.drawable.pattern_35;
    public static final int pattern_36 = R.drawable.pattern_36;
    public static final int pattern_37 = R.drawable.pattern_37;
    public static final int pattern_38 = R.drawable.pattern_38;
    public static final int pattern_39 = R.drawable.pattern_39;
    public static final int pattern_40 = R.drawable.pattern_40;
    public static final int pattern_41 = R.drawable.pattern_41;
    public static final int pattern_42 = R.drawable.pattern_42;
    public static final int pattern_43 = R.drawable.pattern_43;
    public static final int pattern_44 = R.drawable.pattern_44;
    public static final int pattern_45 = R.drawable.pattern_45;
    public static final int pattern_46 = R.drawable.pattern_46;
    public static final int pattern_47 = R.drawable.pattern_47;
    public static final int pattern_48 = R.drawable.pattern_48;
    public static final int pattern_49 = R.drawable.pattern_49;
    public static final int pattern_50 = R.drawable.pattern_50;
    public static final int pattern_51 = R.drawable.pattern_51;
    public static final int pattern_52 = R.drawable.pattern_52;
    public static final int pattern_53 = R.drawable.pattern_53;
    public static final int pattern_54 = R.drawable.pattern_54;
    public static final int pattern_55 = R.drawable.pattern_55;
    public static final int pattern_56 = R.drawable.pattern_56;
    public static final int pattern_57 = R.drawable.pattern_57;
    public static final int pattern_058 = R.drawable.pattern_058;
    public static final int pattern_059 = R.drawable.pattern_059;
    public static final int pattern_060 = R.drawable.pattern_060;
    public static final int pattern_061 = R.drawable.pattern_061;
    public static final int pattern_062 = R.drawable.pattern_062;
    public static final int pattern_063 = R.drawable.pattern_063;
    public static final int pattern_064 = R.drawable.pattern_064;
    public static final int pattern_065 = R.drawable.pattern_065;
    public static final int pattern_066 = R.drawable.pattern_066;
    public static final int pattern_067 = R.drawable.pattern_067;
    public static final int pattern_068 = R.drawable.pattern_068;
    public static final int pattern_069 = R.drawable.pattern_069;
    public static final int pattern_070 = R.drawable.pattern_070;
    public static final int pattern_071 = R.drawable.pattern_071;
    public static final int pattern_072 = R.drawable.pattern_072;
    public static final int pattern_073 = R.drawable.pattern_073;
    public static final int pattern_074 = R.drawable.pattern_074;
    public static final int pattern_075 = R.drawable.pattern_075;
    public static final int pattern_076 = R.drawable.pattern_076;
    public static final int pattern_077 = R.drawable.pattern_077;
    public static final int pattern_078 = R.drawable.pattern_078;
    public static final int pattern_079 = R.drawable.pattern_079;
    public static final int pattern_080 = R.drawable.pattern_080;
    public static final int pattern_081 = R.drawable.pattern_081;
    public static final int pattern_082 = R.drawable.pattern_082;
    public static final int pattern_083 = R.drawable.pattern_083;
    public static final int pattern_084 = R.drawable.pattern_084;
    public static final int pattern_085 = R.drawable.pattern_085;
    public static final int pattern_086 = R.drawable.pattern_086;
    public static final int pattern_087 = R.drawable.pattern_087;
    public static final int pattern_088 = R.drawable.pattern_088;
    public static final int pattern_089 = R.drawable.pattern_089;
    public static final int pattern_090 = R.drawable.pattern_090;
    public static final int pattern_091 = R.drawable.pattern_091;
    public static final int pattern_092 = R.drawable.pattern_092;
    public static final int pattern_093 = R.drawable.pattern_093;
    public static final int pattern_094 = R.drawable.pattern_094;
    public static final int pattern_095 = R.drawable.pattern_095;
    public static final int pattern_096 = R.drawable.pattern_096;
    public static final int pattern_097 = R.drawable.pattern_097;
    public static final int pattern_098 = R.drawable.pattern_098;
    public static final int pattern_099 = R.drawable.pattern_099;
    public static final int pattern_100 = R.drawable.pattern_100;
    public static final int pattern_101 = R.drawable.pattern_101;
    public static final int pattern_102 = R.drawable.pattern_102;
    public static final int pattern_103 = R.drawable.pattern_103;
    public static final int pattern_104 = R.drawable.pattern_104;
    public static final int pattern_105 = R.drawable.pattern_105;
    public static final int pattern_106 = R.drawable.pattern_106;
    public static final int pattern_107 = R.drawable.pattern_107;
    public static final int pattern_108 = R.drawable.pattern_108;
    public static final int pattern_109 = R.drawable.pattern_109;
    public static final int pattern_110 = R.drawable.pattern_110;
    public static final int pattern_111 = R.drawable.pattern_111;
    public static final int pattern_112 = R.drawable.pattern_112;
    public static final int pattern_113 = R.drawable.pattern_113;
    public static final int pattern_114 = R.drawable.pattern_114;
    public static final int pattern_115 = R.drawable.pattern_115;
    public static final int pattern_116 = R.drawable.pattern_116;
    public static final int pattern_117 = R.drawable.pattern_117;
    public static final int pattern_118 = R.drawable.pattern_118;
    public static final int pattern_119 = R.drawable.pattern_119;
    public static final int pattern_120 = R.drawable.pattern_120;
    public static final int pattern_121 = R.drawable.pattern_121;
    public static final int pattern_122 = R.drawable.pattern_122;
    public static final int pattern_123 = R.drawable.pattern_123;
    public static final int pattern_124 = R.drawable.pattern_124;
    public static final int pattern_125 = R.drawable.pattern_125;
    public static final int pattern_126 = R.drawable.pattern_126;
    public static final int pattern_127 = R.drawable.pattern_127;
    public static final int pattern_128 = R.drawable.pattern_128;
    public static final int pattern_129 = R.drawable.pattern_129;
    public static final int pattern_130 = R.drawable.pattern_130;
    public static final int pattern_131 = R.drawable.pattern_131;
    public static final int pattern_132 = R.drawable.pattern_132;
    public static final int pattern_133 = R.drawable.pattern_133;
    public static final int pattern_134 = R.drawable.pattern_134;
    public static final int pattern_135 = R.drawable.pattern_135;
    public static final int pattern_136 = R.drawable.pattern_136;
    public static final int pattern_137 = R.drawable.pattern_137;
    public static final int pattern_138 = R.drawable.pattern_138;
    public static final int pattern_139 = R.drawable.pattern_139;
    public static final int pattern_140 = R.drawable.pattern_140;
    public static final int pattern_141 = R.drawable.pattern_141;
    public static final int pattern_142 = R.drawable.pattern_142;
  }

  public static class LayoutResIds {
    public static final int square_recycler_view_item = R.layout.square_recycler_view_item;
    public static final int activity_square = R.layout.activity_square;
  }

  public static class ViewResIds {
    public static final int image_view_square_icon = R.id.image_view_square_icon;
    public static final int square_view = R.id.square_view;
    public static final int square_pattern_groups = R.id.square_pattern_groups;
    public static final int square_patterns = R.id.square_patterns;
    public static final int square_save = R.id.square_save;
  }
}
