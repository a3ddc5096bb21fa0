package com.cyterex.bit8painter.view.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's SaturationBar under the app's package, declared by activity_edit.
 */
public class SaturationBar extends com.larswerkman.holocolorpicker.SaturationBar {

	public SaturationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
