/*
 * Draws 28 labels in equal slots down the view's height and maps each touch's y position to one
 * slot. touchedIndex holds the last slot reported, so moves inside the same slot don't report it
 * again. Any action other than down or move resets touchedIndex, so the next touch reports even
 * the same entry.
 */
package com.nortanor.carrental.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The city list's index: 历史, 热门 and A to Z stacked from top to bottom. Touching or sliding
 * over an entry reports it to the listener once per entry reached.
 */
public class IndexBar extends View {

	public interface OnTouchIndexListener {
		void onTouchIndex(String destStr);
	}

	/**
	 * Two fixed entries plus the 26 letters give the 28 slots used for both drawing and touch
	 * mapping.
	 */
	private static final String[] INDEXES = new String[28];

	static {
		INDEXES[0] = "历史";
		INDEXES[1] = "热门";
		for (int i = 0; i < 26; i++) {
			INDEXES[i + 2] = String.valueOf((char) ('A' + i));
		}
	}

	private OnTouchIndexListener listener;
	private int touchedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		// Multiplying by scaledDensity gives an 11sp text size, which follows the user's font
		// scale.
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchIndexListener(OnTouchIndexListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) INDEXES.length;
		for (int i = 0; i < INDEXES.length; i++) {
			// Subtracting half of ascent plus descent centres each label vertically in its slot.
			// For example, with a height of 560 each slot is 20 high, and slot 1 is centred at 30.
			canvas.drawText(INDEXES[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// For example, with a height of 560, y = 45 gives 45 / 560 × 28 = 2.25, which
			// truncates to slot 2, "A".
			int index = (int) (event.getY() / getHeight() * INDEXES.length);
			if (index >= 0 && index < INDEXES.length && index != touchedIndex) {
				touchedIndex = index;
				if (listener != null) {
					listener.onTouchIndex(INDEXES[index]);
				}
			}
			// Consuming the down event is what lets the view receive the later move events.
			return true;
		default:
			touchedIndex = -1;
			return true;
		}
	}
}
