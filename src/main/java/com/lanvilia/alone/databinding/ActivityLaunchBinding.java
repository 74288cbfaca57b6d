/*
 * Implements ViewBinding for a layout whose root is an ImageView, which getRoot returns from
 * rootView.
 */
package com.lanvilia.alone.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ActivityLaunchBinding implements ViewBinding {
    @NonNull
    private ImageView rootView;

    @Override
    @NonNull
    public ImageView getRoot() {
        return rootView;
    }
}
