/*
 * Holds a fixed catalogue of pattern drawable resource ids grouped into rows, which other code
 * reads by row and column. The table is built once when the class loads, and nothing in this class
 * changes it afterwards.
 */
package com.elvalia.instasquare.lib;

import gov.galtaria.makefiltre.R;

/**
 * Holds only static data, so the table is read through the class and no instance is needed.
 */
public class PatternTable {


  /**
   * A jagged table of 12 rows: rows 5 and 6 hold 11 ids (pattern_121 to 131 and 132 to 142), every
   * other row holds 12, 142 in all, each numbered drawable appearing once. Rows are not in numeric
   * order: row 0 starts at pattern_085 while pattern_01 begins row 8, so an index pair, not the
   * number in a resource name, picks a pattern. Check patternIds[row].length before indexing,
   * since patternIds[5][11] throws ArrayIndexOutOfBoundsException. The final modifier fixes only
   * the outer reference; the inner arrays and their elements can still be reassigned.
   */
  public static final int[][] patternIds = {
      {R.drawable.pattern_085, R.drawable.pattern_086, R.drawable.pattern_087,
          R.drawable.pattern_088, R.drawable.pattern_089, R.drawable.pattern_090,
          R.drawable.pattern_091, R.drawable.pattern_092, R.drawable.pattern_093,
          R.drawable.pattern_094, R.drawable.pattern_095, R.drawable.pattern_096},
      {R.drawable.pattern_097, R.drawable.pattern_098, R.drawable.pattern_099,
          R.drawable.pattern_100, R.drawable.pattern_101, R.drawable.pattern_102,
          R.drawable.pattern_103, R.drawable.pattern_104, R.drawable.pattern_105,
          R.drawable.pattern_106, R.drawable.pattern_107, R.drawable.pattern_108},
      {R.drawable.pattern_061, R.drawable.pattern_062, R.drawable.pattern_063,
          R.drawable.pattern_064, R.drawable.pattern_065, R.drawable.pattern_066,
          R.drawable.pattern_067, R.drawable.pattern_068, R.drawable.pattern_069,
          R.drawable.pattern_070, R.drawable.pattern_071, R.drawable.pattern_072},
      {R.drawable.pattern_073, R.drawable.pattern_074, R.drawable.pattern_075,
          R.drawable.pattern_076, R.drawable.pattern_077, R.drawable.pattern_078,
          R.drawable.pattern_079, R.drawable.pattern_080, R.drawable.pattern_081,
          R.drawable.pattern_082, R.drawable.pattern_083, R.drawable.pattern_084},
      {R.drawable.pattern_109, R.drawable.pattern_110, R.drawable.pattern_111,
          R.drawable.pattern_112, R.drawable.pattern_113, R.drawable.pattern_114,
          R.drawable.pattern_115, R.drawable.pattern_116, R.drawable.pattern_117,
          R.drawable.pattern_118, R.drawable.pattern_119, R.drawable.pattern_120},
      {R.drawable.pattern_121, R.drawable.pattern_122, R.drawable.pattern_123,
          R.drawable.pattern_124, R.drawable.pattern_125, R.drawable.pattern_126,
          R.drawable.pattern_127, R.drawable.pattern_128, R.drawable.pattern_129,
          R.drawable.pattern_130, R.drawable.pattern_131},
      {R.drawable.pattern_132, R.drawable.pattern_133, R.drawable.pattern_134,
          R.drawable.pattern_135, R.drawable.pattern_136, R.drawable.pattern_137,
          R.drawable.pattern_138, R.drawable.pattern_139, R.drawable.pattern_140,
          R.drawable.pattern_141, R.drawable.pattern_142},
      {R.drawable.pattern_49, R.drawable.pattern_50, R.drawable.pattern_51,
          R.drawable.pattern_52, R.drawable.pattern_53, R.drawable.pattern_54,
          R.drawable.pattern_55, R.drawable.pattern_56, R.drawable.pattern_57,
          R.drawable.pattern_058, R.drawable.pattern_059, R.drawable.pattern_060},
      {R.drawable.pattern_01, R.drawable.pattern_02, R.drawable.pattern_03,
          R.drawable.pattern_04, R.drawable.pattern_05, R.drawable.pattern_06,
          R.drawable.pattern_07, R.drawable.pattern_08, R.drawable.pattern_09,
          R.drawable.pattern_10, R.drawable.pattern_11, R.drawable.pattern_12},
      {R.drawable.pattern_13, R.drawable.pattern_14, R.drawable.pattern_15,
          R.drawable.pattern_16, R.drawable.pattern_17, R.drawable.pattern_18,
          R.drawable.pattern_19, R.drawable.pattern_20, R.drawable.pattern_21,
          R.drawable.pattern_22, R.drawable.pattern_23, R.drawable.pattern_24},
      {R.drawable.pattern_25, R.drawable.pattern_26, R.drawable.pattern_27,
          R.drawable.pattern_28, R.drawable.pattern_29, R.drawable.pattern_30,
          R.drawable.pattern_31, R.drawable.pattern_32, R.drawable.pattern_33,
          R.drawable.pattern_34, R.drawable.pattern_35, R.drawable.pattern_36},
      {R.drawable.pattern_37, R.drawable.pattern_38, R.drawable.pattern_39,
          R.drawable.pattern_40, R.drawable.pattern_41, R.drawable.pattern_42,
          R.drawable.pattern_43, R.drawable.pattern_44, R.drawable.pattern_45,
          R.drawable.pattern_46, R.drawable.pattern_47, R.drawable.pattern_48}
  };
}
