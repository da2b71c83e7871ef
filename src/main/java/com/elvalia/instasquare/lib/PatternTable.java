package com.elvalia.instasquare.lib;

import com.elvalia.squarelib.ResourceIds.PatternResIds;

/**
 * Pattern drawable ids grouped into rows; callers pick a row, then an entry within it.
 */
public class PatternTable {


  /**
   * Twelve rows, all of 12 ids except rows 5 and 6 (counting from 0), which hold 11. Bound any
   * index by patternIds[row].length, not a fixed 12. The rows are not in the numeric order of
   * their resource names, so reordering them changes which group appears at each index.
   */
  public static final int[][] patternIds = {
      {PatternResIds.pattern_085, PatternResIds.pattern_086, PatternResIds.pattern_087,
          PatternResIds.pattern_088, PatternResIds.pattern_089, PatternResIds.pattern_090,
          PatternResIds.pattern_091, PatternResIds.pattern_092, PatternResIds.pattern_093,
          PatternResIds.pattern_094, PatternResIds.pattern_095, PatternResIds.pattern_096},
      {PatternResIds.pattern_097, PatternResIds.pattern_098, PatternResIds.pattern_099,
          PatternResIds.pattern_100, PatternResIds.pattern_101, PatternResIds.pattern_102,
          PatternResIds.pattern_103, PatternResIds.pattern_104, PatternResIds.pattern_105,
          PatternResIds.pattern_106, PatternResIds.pattern_107, PatternResIds.pattern_108},
      {PatternResIds.pattern_061, PatternResIds.pattern_062, PatternResIds.pattern_063,
          PatternResIds.pattern_064, PatternResIds.pattern_065, PatternResIds.pattern_066,
          PatternResIds.pattern_067, PatternResIds.pattern_068, PatternResIds.pattern_069,
          PatternResIds.pattern_070, PatternResIds.pattern_071, PatternResIds.pattern_072},
      {PatternResIds.pattern_073, PatternResIds.pattern_074, PatternResIds.pattern_075,
          PatternResIds.pattern_076, PatternResIds.pattern_077, PatternResIds.pattern_078,
          PatternResIds.pattern_079, PatternResIds.pattern_080, PatternResIds.pattern_081,
          PatternResIds.pattern_082, PatternResIds.pattern_083, PatternResIds.pattern_084},
      {PatternResIds.pattern_109, PatternResIds.pattern_110, PatternResIds.pattern_111,
          PatternResIds.pattern_112, PatternResIds.pattern_113, PatternResIds.pattern_114,
          PatternResIds.pattern_115, PatternResIds.pattern_116, PatternResIds.pattern_117,
          PatternResIds.pattern_118, PatternResIds.pattern_119, PatternResIds.pattern_120},
      {PatternResIds.pattern_121, PatternResIds.pattern_122, PatternResIds.pattern_123,
          PatternResIds.pattern_124, PatternResIds.pattern_125, PatternResIds.pattern_126,
          PatternResIds.pattern_127, PatternResIds.pattern_128, PatternResIds.pattern_129,
          PatternResIds.pattern_130, PatternResIds.pattern_131},
      {PatternResIds.pattern_132, PatternResIds.pattern_133, PatternResIds.pattern_134,
          PatternResIds.pattern_135, PatternResIds.pattern_136, PatternResIds.pattern_137,
          PatternResIds.pattern_138, PatternResIds.pattern_139, PatternResIds.pattern_140,
          PatternResIds.pattern_141, PatternResIds.pattern_142},
      {PatternResIds.pattern_49, PatternResIds.pattern_50, PatternResIds.pattern_51,
          PatternResIds.pattern_52, PatternResIds.pattern_53, PatternResIds.pattern_54,
          PatternResIds.pattern_55, PatternResIds.pattern_56, PatternResIds.pattern_57,
          PatternResIds.pattern_058, PatternResIds.pattern_059, PatternResIds.pattern_060},
      {PatternResIds.pattern_01, PatternResIds.pattern_02, PatternResIds.pattern_03,
          PatternResIds.pattern_04, PatternResIds.pattern_05, PatternResIds.pattern_06,
          PatternResIds.pattern_07, PatternResIds.pattern_08, PatternResIds.pattern_09,
          PatternResIds.pattern_10, PatternResIds.pattern_11, PatternResIds.pattern_12},
      {PatternResIds.pattern_13, PatternResIds.pattern_14, PatternResIds.pattern_15,
          PatternResIds.pattern_16, PatternResIds.pattern_17, PatternResIds.pattern_18,
          PatternResIds.pattern_19, PatternResIds.pattern_20, PatternResIds.pattern_21,
          PatternResIds.pattern_22, PatternResIds.pattern_23, PatternResIds.pattern_24},
      {PatternResIds.pattern_25, PatternResIds.pattern_26, PatternResIds.pattern_27,
          PatternResIds.pattern_28, PatternResIds.pattern_29, PatternResIds.pattern_30,
          PatternResIds.pattern_31, PatternResIds.pattern_32, PatternResIds.pattern_33,
          PatternResIds.pattern_34, PatternResIds.pattern_35, PatternResIds.pattern_36},
      {PatternResIds.pattern_37, PatternResIds.pattern_38, PatternResIds.pattern_39,
          PatternResIds.pattern_40, PatternResIds.pattern_41, PatternResIds.pattern_42,
          PatternResIds.pattern_43, PatternResIds.pattern_44, PatternResIds.pattern_45,
          PatternResIds.pattern_46, PatternResIds.pattern_47, PatternResIds.pattern_48}
  };
}
