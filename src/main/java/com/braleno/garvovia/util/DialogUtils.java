/*
 * Keeps the open loading and tip dialogs in static fields, so any screen can close them without
 * holding a reference; each show first dismisses the earlier dialog of its kind. The pay dialog
 * instead fills a dialog the caller owns and publishes its two radio groups in static fields for
 * the confirm listener to read. All of this touches views, so calls belong on the main thread.
 */
package com.braleno.garvovia.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsalio.jiazhan100.R;

/**
 * The app's shared dialogs: the loading (message) dialog, the tip dialog and the pay-type dialog.
 * One of each is open at a time.
 */
public class DialogUtils {
    /**
     * Set by showMessageDialog and set back to null by dismissMessageDialog, so null means no
     * loading dialog is tracked.
     */
    private static ProgressDialog messageDialog;
    private static Dialog tipDialog;

    /**
     * The two groups of the pay-type dialog; the checked button of either is the chosen way.
     */
    public static RadioGroup firstRadioGroup;
    public static RadioGroup secondRadioGroup;

    public static void showMessageDialog(Context context, String message) {
        // Closing the earlier dialog first keeps only one loading dialog on screen; without this,
        // the old one would stay open with no reference left to close it.
        dismissMessageDialog(context);
        messageDialog = new ProgressDialog(context);
        messageDialog.setMessage(message);
        // Not cancelable, so the back key cannot close it; only a dismiss call does.
        messageDialog.setCancelable(false);
        messageDialog.show();
    }

    public static void dismissMessageDialog(Context context) {
        if (messageDialog != null) {
            if (messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = null;
        }
    }

    public static void showLoadingDialog(Context context) {
        // The loading and upload dialogs are the same dialog with different text, so dismissing
        // either one closes whichever is showing.
        showMessageDialog(context, "加载中...");
    }

    public static void dismissLoadingDialog(Context context) {
        dismissMessageDialog(context);
    }

    public static void showUploadDialog(Context context) {
        showMessageDialog(context, "上传中...");
    }

    public static void dismissUploadDialog(Context context) {
        dismissMessageDialog(context);
    }

    /**
     * Shows a tip with an optional title and button text. With a listener the button only calls
     * it (the listener may call dismissTipDialog); without one the button closes the tip.
     */
    public static void showTipDialog(Context context, String title, CharSequence content, String buttonText,
                                     boolean cancelable, int gravity, final View.OnClickListener listener) {
        dismissTipDialog();
        // Views are looked up only after setContentView, since before it the dialog has none of
        // them.
        tipDialog = new Dialog(context, R.style.MyDialog);
        tipDialog.setCanceledOnTouchOutside(cancelable);
        tipDialog.setCancelable(cancelable);
        tipDialog.show();
        tipDialog.setContentView(R.layout.dialog_tip);
        TextView titleText = (TextView) tipDialog.findViewById(R.id.textDialogTitle);
        // A null title hides the title view rather than showing empty text, and a null buttonText
        // keeps the layout's own label.
        if (title == null) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        TextView messageText = (TextView) tipDialog.findViewById(R.id.textDialogMessage);
        messageText.setText(content);
        messageText.setGravity(gravity);
        Button button = (Button) tipDialog.findViewById(R.id.dialog_button_cancel);
        if (buttonText != null) {
            button.setText(buttonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismissTipDialog();
                }
            }
        });
    }

    public static void dismissTipDialog() {
        if (tipDialog != null) {
            if (tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            // Set to null so that a second dismiss does nothing.
            tipDialog = null;
        }
    }

    public static void showPayDialog(Context context, View.OnClickListener payListener, Dialog dialog) {
        showPayDialog(context, payListener, null, dialog, null, true);
    }

    /**
     * Fills the caller's dialog with the pay-type choice. payListener runs on confirm and reads
     * firstRadioGroup/secondRadioGroup; cancelListener (or, when null, a plain dismiss) runs on
     * cancel. tip is shown above the choice when not null.
     */
    public static void showPayDialog(Context context, View.OnClickListener payListener,
                                     final View.OnClickListener cancelListener, final Dialog dialog,
                                     String tip, boolean cancelable) {
        // The caller passes the Dialog in, so its style and lifetime stay with the caller; this
        // method only fills it.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        dialog.show();
        dialog.setContentView(R.layout.dialog_pay_type);
        // The dialog is three quarters of the screen width, e.g. 810 px on a screen 1080 px wide.
        setDialogWidth(dialog.getWindow(), ScreenUtil.getScreenWidth(context) * 3 / 4);

        TextView tipText = (TextView) dialog.findViewById(R.id.tv_pay_tip);
        if (tip == null) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setText(tip);
        }
        // Overwritten on every call, so the statics always point at the latest pay dialog;
        // payListener must read them before another pay dialog is shown.
        firstRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_pay_first);
        secondRadioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group_pay_second);
        // The two groups form one choice: checking a button in one clears the other.
        firstRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checkedId != -1 test stops a loop: clearCheck in the other group calls that
                // group's listener with -1, which then returns without clearing back.
                if (checkedId != -1 && secondRadioGroup.getCheckedRadioButtonId() != -1) {
                    secondRadioGroup.clearCheck();
                }
            }
        });
        secondRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1 && firstRadioGroup.getCheckedRadioButtonId() != -1) {
                    firstRadioGroup.clearCheck();
                }
            }
        });
        // payListener does not dismiss the dialog here; closing it on confirm is up to that
        // listener.
        dialog.findViewById(R.id.btn_pay_commit).setOnClickListener(payListener);
        dialog.findViewById(R.id.btn_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before cancelListener runs, so the listener finds the dialog already
                // closed.
                dialog.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });
    }

    public static void setDialogWidth(Window window, int width) {
        // Changes to the returned attributes take effect only once they are passed back with
        // setAttributes.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        window.setAttributes(params);
    }
}
