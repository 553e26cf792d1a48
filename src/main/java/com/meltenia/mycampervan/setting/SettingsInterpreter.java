package com.meltenia.mycampervan.setting;

import com.meltenia.mycampervan.common.C;

public class SettingsInterpreter {

    /**
     * Maps a font size level (1 to 5) to its size, for example level 3 gives 14. Any other level,
     * such as 0 from a seek bar at its start, gives the size of C.DEFAULT_FONT_SIZE_LEVEL. Since
     * that field is not final, a default that is itself unknown falls back to level 2's size, 12.
     */
    public static int selectValueFontSizeByLevel(int level) {
        int size = valueByLevel(level);
        if (size < 0) {
            size = valueByLevel(C.DEFAULT_FONT_SIZE_LEVEL);
        }
        if (size < 0) {
            size = C.FONT_SIZE_LEVEL_2_VALUE;
        }
        return size;
    }

    /**
     * Returns -1 for a level without a size.
     */
    private static int valueByLevel(int level) {
        switch (level) {
            case C.FONT_SIZE_LEVEL_1:
                return C.FONT_SIZE_LEVEL_1_VALUE;
            case C.FONT_SIZE_LEVEL_2:
                return C.FONT_SIZE_LEVEL_2_VALUE;
            case C.FONT_SIZE_LEVEL_3:
                return C.FONT_SIZE_LEVEL_3_VALUE;
            case C.FONT_SIZE_LEVEL_4:
                return C.FONT_SIZE_LEVEL_4_VALUE;
            case C.FONT_SIZE_LEVEL_5:
                return C.FONT_SIZE_LEVEL_5_VALUE;
            default:
                return -1;
        }
    }

}
