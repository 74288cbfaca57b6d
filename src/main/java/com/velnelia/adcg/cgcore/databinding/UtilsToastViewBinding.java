/*
 * View binding whose getRoot returns the stored max-width relative layout from the toast utilities
 * library as its root.
 */
package com.velnelia.adcg.cgcore.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.blankj.utilcode.util.ToastUtils;

public final class UtilsToastViewBinding implements ViewBinding {
  @NonNull
  private ToastUtils.UtilsMaxWidthRelativeLayout rootView;

  @Override
  @NonNull
  public ToastUtils.UtilsMaxWidthRelativeLayout getRoot() {
    return rootView;
  }
}
