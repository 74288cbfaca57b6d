/*
 * Binds the log viewer layout: inflate builds it from R.layout.activity_log_viewer, and bind finds
 * the text_log MaterialTextView under the ScrollView root so the binding can hold both for
 * callers.
 */
package com.lanvilia.alone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.lanvilia.alone.R;

public final class ActivityLogViewerBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialTextView textLog;

    private ActivityLogViewerBinding(@NonNull ScrollView rootView, @NonNull MaterialTextView textLog) {
        this.rootView = rootView;
        this.textLog = textLog;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLogViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLogViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns the new layout itself rather than parent,
        // which is what bind needs; parent still supplies layout params, and the addView below
        // does the attaching, so parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_log_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLogViewerBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // If text_log is absent, the break skips the return and falls through to the exception,
        // which names that id's resource.
        missingId: {
            id = R.id.text_log;
            MaterialTextView textLog = ViewBindings.findChildViewById(rootView, id);
            if (textLog == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the given root is not a ScrollView.
            return new ActivityLogViewerBinding((ScrollView) rootView, textLog);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
