package com.cyterex.bit8painter.view.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's ValueBar under the app's package, declared by activity_edit.
 */
public class ValueBar extends com.larswerkman.holocolorpicker.ValueBar {

	public ValueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
