/*
 * Gives an expandable list inflated from XML a rounded background: a PaintDrawable filled with the
 * android:background color and given the corner radius from the custom listCornerRadius attribute.
 */
package com.valvorix.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.PaintDrawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.valvorix.R;

public class RoundedExpandableListView extends ExpandableListView {

	/**
	 * Built in code, the list keeps the default ExpandableListView background with no rounding.
	 */
	public RoundedExpandableListView(Context context) {
		super(context);
	}



	public RoundedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Background color from the android:background attribute
		int bkgColor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "background", 0x00ffffff);
		
		// To get declared attributes from style of resource
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedExpandableListView);
		
		// The radius defaults to 0, giving square corners, and is read as an integer rather than a
		// dimension.
		int radius = a.getInteger(R.styleable.RoundedExpandableListView_listCornerRadius, 0);
		 
		 PaintDrawable background = new PaintDrawable();
		 background.getPaint().setColor(bkgColor);
		 
		 background.setCornerRadius(radius);
		 setBackgroundDrawable(background);
		 // Recycled only after the last read from the array.
		 a.recycle();
	}
	
}
