/*
 * Binds the dialog_taptap_log layout: inflate builds it, and bind finds the iv_login ImageView
 * under a ShapeLinearLayout root, returning a binding with both.
 */
package com.lanvilia.alone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.lanvilia.alone.R;

public final class DialogTaptapLogBinding implements ViewBinding {
    @NonNull
    private final ShapeLinearLayout rootView;

    @NonNull
    public final ImageView ivLogin;

    private DialogTaptapLogBinding(@NonNull ShapeLinearLayout rootView, @NonNull ImageView ivLogin) {
        this.rootView = rootView;
        this.ivLogin = ivLogin;
    }

    @Override
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogTaptapLogBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the layout with no parent, so it stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogTaptapLogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so bind receives the inflated root rather than parent; addView
        // then attaches it and requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_taptap_log, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogTaptapLogBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // With one lookup, the only way out of this block without returning is a missing iv_login,
        // which the exception after it names.
        missingId: {
            id = R.id.iv_login;
            ImageView ivLogin = ViewBindings.findChildViewById(rootView, id);
            if (ivLogin == null) {
                break missingId;
            }

            // Throws ClassCastException if the root is not a ShapeLinearLayout.
            return new DialogTaptapLogBinding((ShapeLinearLayout) rootView, ivLogin);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
