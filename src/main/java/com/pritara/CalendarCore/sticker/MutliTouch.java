package com.pritara.CalendarCore.sticker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Two-finger gesture reader. onTouch returns { scale, degrees }: scale is the finger distance now
 * divided by the distance at the previous two-finger event (0 when there is nothing to measure),
 * degrees is the view's rotation at the gesture start plus the turn of the fingers since then.
 */
public class MutliTouch {

	float lastDistance = 0;
	float startAngle = 0;
	float baseDegrees = 0;
	float degrees = 0;

	public float[] onTouch(View v, MotionEvent e) {
		float[] info = { 0, degrees };
		int action = e.getActionMasked();
		if (e.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP) {
			lastDistance = 0;
			return info;
		}
		float distance = distance(e);
		float angle = angle(e);
		// A new gesture: record the baseline, nothing to apply yet.
		if (action == MotionEvent.ACTION_POINTER_DOWN || lastDistance == 0) {
			lastDistance = distance;
			startAngle = angle;
			baseDegrees = (v instanceof StickerImageView) ? ((StickerImageView) v).getDegrees() : 0;
			degrees = baseDegrees;
			info[1] = degrees;
			return info;
		}
		if (lastDistance < 10) {
			lastDistance = distance;
			return info;
		}
		info[0] = distance / lastDistance;
		lastDistance = distance;
		degrees = baseDegrees + (angle - startAngle);
		info[1] = degrees;
		return info;
	}

	private float distance(MotionEvent e) {
		float x = e.getX(1) - e.getX(0);
		float y = e.getY(1) - e.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float angle(MotionEvent e) {
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}
}
