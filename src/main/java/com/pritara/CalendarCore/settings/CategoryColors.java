/*
 * Holds one static table of 21 colour ints, all with full alpha so none is translucent; the last
 * entry, at index 20, is pure black.
 */
package com.pritara.CalendarCore.settings;

public class CategoryColors {
    // ARGB colors for the event categories
    static public final int arrays[] = {
            0xFF668BB2,
            0xFFE4007F,
            0xFF009944,
            0xFFF39800,
            0xFFED6C00,
            0xFF963700,
            0xFF1D2088,
            0xFF00B9EF,
            0xFF00889D,
            0xFF006999,
            0xFFD20037,
            0xFF79BD28,
            0xFF61BEA1,
            0xFF9A5AA1,
            0xFF4E57A4,
            0xFFBB93C2,
            0xFFED7468,
            0xFFB0A400,
            0xFFA20058,
            0xFF918877,
            0xFF000000
    };
}
