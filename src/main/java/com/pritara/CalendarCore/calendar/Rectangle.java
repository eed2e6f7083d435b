package com.pritara.CalendarCore.calendar;

/**
 * The month grid's touch area: position and size in pixels.
 */
public class Rectangle
{
	public int x, y, width, height;

	public Rectangle(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean contains(float px, float py)
	{
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
