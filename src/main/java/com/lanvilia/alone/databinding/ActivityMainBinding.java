/*
 * Binds the main activity layout so callers reach its views through typed fields instead of
 * repeated lookups. inflate builds R.layout.activity_main and hands the result to bind. bind looks
 * up ten child views by id in a fixed order under the RelativeLayout root, then either returns a
 * binding holding all of them or throws for the first one missing. The binding keeps the views and
 * no other state.
 */
package com.lanvilia.alone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvilia.alone.R;
import com.lanvilia.alone.util.FloatInputView;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FloatInputView floatInputView;

    @NonNull
    public final FrameLayout gameFl;

    @NonNull
    public final ImageView imgEntryGame;

    @NonNull
    public final ImageView imgTips;

    /**
     * Holds the same object as the root view, not a child; bind assigns it from rootView without a
     * lookup.
     */
    @NonNull
    public final RelativeLayout rootRelativeLayout;

    @NonNull
    public final TextView memoryInfoText;

    @NonNull
    public final RelativeLayout rlEntryView;

    @NonNull
    public final TextView tvDebugTest;

    @NonNull
    public final TextView tvTips;

    @NonNull
    public final TextView tvUploadLog;

    @NonNull
    public final TextView tvWelcome;

    private ActivityMainBinding(@NonNull RelativeLayout rootView,
            @NonNull FloatInputView floatInputView, @NonNull FrameLayout gameFl,
            @NonNull ImageView imgEntryGame, @NonNull ImageView imgTips,
            @NonNull RelativeLayout rootRelativeLayout, @NonNull TextView memoryInfoText,
            @NonNull RelativeLayout rlEntryView, @NonNull TextView tvDebugTest,
            @NonNull TextView tvTips, @NonNull TextView tvUploadLog, @NonNull TextView tvWelcome) {
        this.rootView = rootView;
        this.floatInputView = floatInputView;
        this.gameFl = gameFl;
        this.imgEntryGame = imgEntryGame;
        this.imgTips = imgTips;
        this.rootRelativeLayout = rootRelativeLayout;
        this.memoryInfoText = memoryInfoText;
        this.rlEntryView = rlEntryView;
        this.tvDebugTest = tvDebugTest;
        this.tvTips = tvTips;
        this.tvUploadLog = tvUploadLog;
        this.tvWelcome = tvWelcome;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the layout is built detached and its root gets no layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the call returns the layout's own root for bind instead of
        // parent; parent only supplies layout params here, and attaching is done by the addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Each step stores the id before looking it up, so when a lookup yields null the break
        // leaves id naming that view; for example, if float_input_view and game_fl are found but
        // img_entry_game is not, id holds R.id.img_entry_game when the exception is built.
        missingId: {
            id = R.id.float_input_view;
            FloatInputView floatInputView = ViewBindings.findChildViewById(rootView, id);
            if (floatInputView == null) {
                break missingId;
            }

            id = R.id.game_fl;
            FrameLayout gameFl = ViewBindings.findChildViewById(rootView, id);
            if (gameFl == null) {
                break missingId;
            }

            id = R.id.img_entry_game;
            ImageView imgEntryGame = ViewBindings.findChildViewById(rootView, id);
            if (imgEntryGame == null) {
                break missingId;
            }

            id = R.id.img_tips;
            ImageView imgTips = ViewBindings.findChildViewById(rootView, id);
            if (imgTips == null) {
                break missingId;
            }

            // The root itself serves as rootRelativeLayout; this cast runs before the remaining
            // lookups, so a root of another type throws ClassCastException even if later views are
            // missing.
            RelativeLayout rootRelativeLayout = (RelativeLayout) rootView;

            id = R.id.memoryInfoText;
            TextView memoryInfoText = ViewBindings.findChildViewById(rootView, id);
            if (memoryInfoText == null) {
                break missingId;
            }

            id = R.id.rl_entry_view;
            RelativeLayout rlEntryView = ViewBindings.findChildViewById(rootView, id);
            if (rlEntryView == null) {
                break missingId;
            }

            id = R.id.tv_debug_test;
            TextView tvDebugTest = ViewBindings.findChildViewById(rootView, id);
            if (tvDebugTest == null) {
                break missingId;
            }

            id = R.id.tv_tips;
            TextView tvTips = ViewBindings.findChildViewById(rootView, id);
            if (tvTips == null) {
                break missingId;
            }

            id = R.id.tv_upload_log;
            TextView tvUploadLog = ViewBindings.findChildViewById(rootView, id);
            if (tvUploadLog == null) {
                break missingId;
            }

            id = R.id.tv_welcome;
            TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
            if (tvWelcome == null) {
                break missingId;
            }

            return new ActivityMainBinding((RelativeLayout) rootView, floatInputView, gameFl,
                    imgEntryGame, imgTips, rootRelativeLayout, memoryInfoText, rlEntryView,
                    tvDebugTest, tvTips, tvUploadLog, tvWelcome);
        }
        // getResourceName turns the numeric id into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
