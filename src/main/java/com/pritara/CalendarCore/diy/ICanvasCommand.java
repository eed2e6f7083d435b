/*
 * Contract for a drawing step that paints onto a Canvas and can be undone.
 */
package com.pritara.CalendarCore.diy;

import android.graphics.Canvas;

public interface ICanvasCommand {

	public void undo();
	public void draw(Canvas canvas);
}
