/*
 * Binds the web page layout: inflate builds R.layout.activity_web_layout, and bind gathers a
 * header RelativeLayout, a back ImageView, a title TextView and a WebView under a LinearLayout
 * root so callers reach them as fields. bind either returns the full set or throws for the first
 * id it cannot find.
 */
package com.lanvilia.alone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvilia.alone.R;

public final class ActivityWebLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout baseWebviewHeadLayout;

    @NonNull
    public final ImageView ivBackIcon;

    @NonNull
    public final TextView tvWebviewTitle;

    @NonNull
    public final WebView webView;

    private ActivityWebLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout baseWebviewHeadLayout, @NonNull ImageView ivBackIcon,
            @NonNull TextView tvWebviewTitle, @NonNull WebView webView) {
        this.rootView = rootView;
        this.baseWebviewHeadLayout = baseWebviewHeadLayout;
        this.ivBackIcon = ivBackIcon;
        this.tvWebviewTitle = tvWebviewTitle;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the layout is built without container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the inflater returns this layout's root, which bind expects;
        // when attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.activity_web_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // The four lookups run header, back icon, title, web view, with id set before each, so a
        // break reports the first absent one; for example, R.id.tv_webview_title when the header
        // and back icon exist but the title does not.
        missingId: {
            id = R.id.base_webview_head_layout;
            RelativeLayout baseWebviewHeadLayout = ViewBindings.findChildViewById(rootView, id);
            if (baseWebviewHeadLayout == null) {
                break missingId;
            }

            id = R.id.iv_back_icon;
            ImageView ivBackIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivBackIcon == null) {
                break missingId;
            }

            id = R.id.tv_webview_title;
            TextView tvWebviewTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvWebviewTitle == null) {
                break missingId;
            }

            id = R.id.web_view;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, even after all
            // four views were found.
            return new ActivityWebLayoutBinding((LinearLayout) rootView, baseWebviewHeadLayout,
                    ivBackIcon, tvWebviewTitle, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
