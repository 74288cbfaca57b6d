/*
 * Binds the payment selection dialog layout, whose root is a ShapeLinearLayout. inflate builds
 * R.layout.dialog_pay_select_client and passes it to bind. bind looks up nine child views in a
 * fixed order: two check boxes, four LinearLayout rows, an image and two text views. The result
 * holds every view as a public final field, or bind throws naming the first id it could not find.
 */
package com.lanvilia.alone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.hjq.shape.layout.ShapeLinearLayout;
import com.lanvilia.alone.R;

public final class DialogPaySelectClientBinding implements ViewBinding {
    @NonNull
    private final ShapeLinearLayout rootView;

    @NonNull
    public final CheckBox cbAlipay;

    @NonNull
    public final CheckBox cbWeixing;

    /**
     * The lookup in bind casts to LinearLayout, so the view with id fl_confirm_pay must be a
     * LinearLayout or ClassCastException follows.
     */
    @NonNull
    public final LinearLayout flConfirmPay;

    @NonNull
    public final LinearLayout llAlipay;

    @NonNull
    public final LinearLayout llWeixin;

    @NonNull
    public final ImageView paytypeImg;

    @NonNull
    public final LinearLayout rlAlipay;

    @NonNull
    public final TextView tvCancelPay;

    @NonNull
    public final TextView tvConfirmPay;

    private DialogPaySelectClientBinding(@NonNull ShapeLinearLayout rootView,
            @NonNull CheckBox cbAlipay, @NonNull CheckBox cbWeixing,
            @NonNull LinearLayout flConfirmPay, @NonNull LinearLayout llAlipay,
            @NonNull LinearLayout llWeixin, @NonNull ImageView paytypeImg,
            @NonNull LinearLayout rlAlipay, @NonNull TextView tvCancelPay,
            @NonNull TextView tvConfirmPay) {
        this.rootView = rootView;
        this.cbAlipay = cbAlipay;
        this.cbWeixing = cbWeixing;
        this.flConfirmPay = flConfirmPay;
        this.llAlipay = llAlipay;
        this.llWeixin = llWeixin;
        this.paytypeImg = paytypeImg;
        this.rlAlipay = rlAlipay;
        this.tvCancelPay = tvCancelPay;
        this.tvConfirmPay = tvConfirmPay;
    }

    @Override
    @NonNull
    public ShapeLinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogPaySelectClientBinding inflate(@NonNull LayoutInflater inflater) {
        // Builds the dialog layout with no parent and does not attach it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogPaySelectClientBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is this layout's root, which bind needs;
        // attaching is done by addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_pay_select_client, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogPaySelectClientBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // id is set before every lookup, so the first null result leaves its id for the exception;
        // for example, with both check boxes and fl_confirm_pay found but ll_alipay absent, the
        // message names R.id.ll_alipay's resource.
        missingId: {
            id = R.id.cb_alipay;
            // findChildViewById is generic, so each assignment casts the found view to the
            // declared type; a view of another class under that id throws ClassCastException.
            CheckBox cbAlipay = ViewBindings.findChildViewById(rootView, id);
            if (cbAlipay == null) {
                break missingId;
            }

            id = R.id.cb_weixing;
            CheckBox cbWeixing = ViewBindings.findChildViewById(rootView, id);
            if (cbWeixing == null) {
                break missingId;
            }

            id = R.id.fl_confirm_pay;
            LinearLayout flConfirmPay = ViewBindings.findChildViewById(rootView, id);
            if (flConfirmPay == null) {
                break missingId;
            }

            id = R.id.ll_alipay;
            LinearLayout llAlipay = ViewBindings.findChildViewById(rootView, id);
            if (llAlipay == null) {
                break missingId;
            }

            id = R.id.ll_weixin;
            LinearLayout llWeixin = ViewBindings.findChildViewById(rootView, id);
            if (llWeixin == null) {
                break missingId;
            }

            id = R.id.paytype_img;
            ImageView paytypeImg = ViewBindings.findChildViewById(rootView, id);
            if (paytypeImg == null) {
                break missingId;
            }

            id = R.id.rl_alipay;
            LinearLayout rlAlipay = ViewBindings.findChildViewById(rootView, id);
            if (rlAlipay == null) {
                break missingId;
            }

            id = R.id.tv_cancel_pay;
            TextView tvCancelPay = ViewBindings.findChildViewById(rootView, id);
            if (tvCancelPay == null) {
                break missingId;
            }

            id = R.id.tv_confirm_pay;
            TextView tvConfirmPay = ViewBindings.findChildViewById(rootView, id);
            if (tvConfirmPay == null) {
                break missingId;
            }

            // The root cast to ShapeLinearLayout throws ClassCastException for any other root
            // type.
            return new DialogPaySelectClientBinding((ShapeLinearLayout) rootView, cbAlipay,
                    cbWeixing, flConfirmPay, llAlipay, llWeixin, paytypeImg, rlAlipay, tvCancelPay,
                    tvConfirmPay);
        }
        // Turns the failing id into its resource name so the exception text names the view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
