/*
 * Holds shared constants: three drawable resource ids used as start indexes, and six string
 * prefixes, each ending in an underscore.
 */
package com.pritara.CalendarCore.sticker;

import com.pritara.P714Calendar.R;

public class ImageCategory {

    public static final int diaryPhotoStartIndex = R.drawable.diary_new;
    /**
     * stickerStartIndex and hidestickerStartIndex hold the same resource id, so both start at one
     * drawable.
     */
    public static final int stickerStartIndex = R.drawable.appsticker_001;
    public static final int hidestickerStartIndex = R.drawable.appsticker_001;

    public static final String APP_DIARY_CARD_HEAD = "diary_photo_";
    public static final String APP_STICKER_HEAD = "appsticker_";
    public static final String DIARY_CARD_HEAD = "diarycard_";
    public static final String DIARY_STICKER_HEAD = "diarysticker_";
    public static final String USER_STICKER_HEAD = "usersticker_";
    public static final String HIDE_STICKER_HEAD = "hidesticker_";
}
