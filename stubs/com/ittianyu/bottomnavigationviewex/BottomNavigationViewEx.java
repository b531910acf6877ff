// Stands in for BottomNavigationViewEx of the com.ittianyu bottom navigation library (not served):
// the design library's BottomNavigationView with switches for its animation, shifting and labels,
// set through the support 28 API.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.appcompat.R;
import android.util.AttributeSet;

public class BottomNavigationViewEx extends BottomNavigationView {

  private boolean itemShiftingMode = true;
  private boolean textVisible = true;
  private int activeTextAppearance;
  private int inactiveTextAppearance;

  public BottomNavigationViewEx(Context context) {
    super(context);
  }

  public BottomNavigationViewEx(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Without animation the selected label keeps the size of the others, so neither the label
   * scales nor the icon moves when the selection changes.
   */
  public void enableAnimation(boolean enable) {
    if (enable) {
      if (activeTextAppearance != 0) {
        setItemTextAppearanceActive(activeTextAppearance);
        setItemTextAppearanceInactive(inactiveTextAppearance);
      }
    } else {
      activeTextAppearance = getItemTextAppearanceActive();
      inactiveTextAppearance = getItemTextAppearanceInactive();
      setItemTextAppearanceActive(R.style.TextAppearance_AppCompat_Caption);
      setItemTextAppearanceInactive(R.style.TextAppearance_AppCompat_Caption);
    }
  }

  /** Whether the selected item grows wider than the others. */
  public void enableShiftingMode(boolean enable) {
    setItemHorizontalTranslationEnabled(enable);
  }

  /** Whether only the selected item shows its label. */
  public void enableItemShiftingMode(boolean enable) {
    itemShiftingMode = enable;
    updateLabelVisibility();
  }

  public void setTextVisibility(boolean visible) {
    textVisible = visible;
    updateLabelVisibility();
  }

  private void updateLabelVisibility() {
    if (!textVisible) {
      setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
    } else if (itemShiftingMode) {
      setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_SELECTED);
    } else {
      setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }
  }
}
