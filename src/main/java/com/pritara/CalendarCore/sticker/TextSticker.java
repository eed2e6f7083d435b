/*
 * A public static string array that is empty as declared here.
 */
package com.pritara.CalendarCore.sticker;

public class TextSticker {
	public static String[] items = {
	};
}
