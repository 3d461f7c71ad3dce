/*
 * Custom view that paints itself in onDraw from two fields. Each setter stores its value and calls
 * invalidate so that the next draw uses it.
 */
package com.ralrezo.whatsapp.floating.extras;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button: a circle filled with setFabColor and the drawable of setFabDrawable in its middle,
 * at half the circle's width.
 */
public class Fab extends View {

	private final Paint goPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable goDrawable;

	public Fab(Context context, AttributeSet attrs) {
		super(context, attrs);
		goPaint.setStyle(Paint.Style.FILL);
	}

	public void setFabColor(int piColor) {
		goPaint.setColor(piColor);
		invalidate();
	}

	public void setFabDrawable(Drawable poDrawable) {
		goDrawable = poDrawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int viCx = getWidth() / 2;
		final int viCy = getHeight() / 2;
		// The circle fits the shorter side: a 100 by 80 view gets center (50, 40) and radius 40.
		final int viRadio = Math.min(getWidth(), getHeight()) / 2;
		canvas.drawCircle(viCx, viCy, viRadio, goPaint);

		if (goDrawable != null) {
			final int viMitad = viRadio / 2;
			// A square with side viRadio around the center, half the diameter. In the 100 by 80
			// view the bounds run from (30, 20) to (70, 60). When no drawable is set, only the
			// circle is drawn.
			goDrawable.setBounds(viCx - viMitad, viCy - viMitad, viCx + viMitad, viCy + viMitad);
			goDrawable.draw(canvas);
		}
	}
}
