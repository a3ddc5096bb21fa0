package com.cyterex.bit8painter.view.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's ColorPicker under the app's package, declared by activity_edit.
 */
public class ColorPicker extends com.larswerkman.holocolorpicker.ColorPicker {

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
