/*
 * A ScrollView whose height is capped at maxHeight, read from android:maxHeight with a default of
 * 480 pixels.
 */
package com.torvibex.core.ui;

import com.torvibex.ringtoneslicer.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
  public int maxHeight;

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // In edit mode or with no attributes, maxHeight stays 0.
    if (!isInEditMode() && attrs != null) {
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
      maxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight, 480);
      array.recycle();
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The incoming height spec is ignored, so with maxHeight 480 the view may measure up to 480
    // pixels even when the parent offers 300.
    super.onMeasure(
        widthMeasureSpec,
        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
    );
  }
}
