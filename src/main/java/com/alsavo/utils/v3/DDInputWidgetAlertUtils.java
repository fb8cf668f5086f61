/*
 * Builds, shows and returns a DDInputWidgetAlert whose layout is inflated from
 * dd_alert_widget_root, with a title, a caller-supplied content view and cancel, OK and close
 * buttons. The shorter overloads pass null for the missing title, button texts and cancel listener
 * and delegate to the full one. Close only dismisses, cancel dismisses and then notifies its
 * listener, and OK only notifies its listener, leaving dismissal to it.
 */
package com.alsavo.utils.v3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alsavo.component.R;
import com.alsavo.ui.alert.DDInputWidgetAlert;

public class DDInputWidgetAlertUtils {
        public static Dialog showCustomDialog(Context context, View contentView,
                                              OnAlertDialogOkListener ok) {
            return showCustomDialog(context, contentView, null, null, null, null, ok);
        }

        public static Dialog showCustomDialog(Context context, View contentView,
                                              OnAlertDialogCancelListener cancel,
                                              OnAlertDialogOkListener ok) {
            return showCustomDialog(context, contentView, null, null, null, cancel, ok);
        }

        public static Dialog showCustomDialog(Context context, View contentView, String title,
                                              OnAlertDialogOkListener ok) {
            return showCustomDialog(context, contentView, title, null, null, null, ok);
        }

        public static Dialog showCustomDialog(Context context, View contentView, String title, String cancelMsg, String okMsg,
                                              OnAlertDialogCancelListener cancel, OnAlertDialogOkListener ok) {
            // No dialog is built for a finishing Activity and null is returned, so callers must
            // handle a null result.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return null;// 判断Activity状态
                }
            }
            final Dialog dialog = new DDInputWidgetAlert(context);
            // Final copies let the anonymous click listeners below capture the callbacks.
            final OnAlertDialogCancelListener lCancel = cancel;
            final OnAlertDialogOkListener lOk = ok;

            View view = getRootView(context);

            TextView tvAlertWidgetTitle = (TextView) findViewById(view, R.id.tv_alert_widget_title);
            FrameLayout flAlertWidgetContent = (FrameLayout) findViewById(view, R.id.fl_alert_widget_content);
            Button btnAlertWidgetCancel = (Button) findViewById(view, R.id.btn_alert_widget_cancel);
            Button btnAlertWidgetOk = (Button) findViewById(view, R.id.btn_alert_widget_ok);
            ImageButton ibAlertWidgetClose = (ImageButton) findViewById(view, R.id.ibtn_alert_widget_close);

            addContentView(contentView, flAlertWidgetContent);

            // Null or empty texts leave the layout's own text in place, so passing null keeps
            // whatever title and button labels the layout defines.
            setTextViewText(title, tvAlertWidgetTitle);
            setTextViewText(cancelMsg, btnAlertWidgetCancel);
            setTextViewText(okMsg, btnAlertWidgetOk);

            ibAlertWidgetClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnAlertWidgetCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismiss runs before the callback, so onCancel receives a dialog that is
                    // already dismissed.
                    dialog.dismiss();
                    if (lCancel != null) {
                        lCancel.onCancel(dialog);
                    }
                }
            });

            btnAlertWidgetOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog stays open after OK; to close it, the listener must call dismiss
                    // on the dialog it receives.
                    if (lOk != null) {
                        lOk.onOK(dialog);
                    }
                }
            });

            dialog.show();
            dialog.setContentView(view);

            return dialog;
        }

        private static void setTextViewText(String text, @NonNull TextView textView) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }

        /**
         * The content is centered at full width and its own height, and it must not already have a
         * parent, since addView throws in that case. A null contentView leaves the area empty.
         */
        private static void addContentView(View contentView, FrameLayout flAlertWidgetContent) {
            if (contentView != null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                flAlertWidgetContent.addView(contentView, layoutParams);
            }
        }

        private static View findViewById(@NonNull View view, @IdRes int resId) {
            return view.findViewById(resId);
        }

        @NonNull
        private static View getRootView(Context context) {
            // Inflating with a null root means the layout's root view gets no LayoutParams from a
            // parent at inflate time.
            return ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dd_alert_widget_root, null);
        }

        /**
         * Both callbacks receive the dialog itself, so they can dismiss it.
         */
        public interface OnAlertDialogCancelListener {
            void onCancel(Dialog dialog);
        }

        public interface OnAlertDialogOkListener {
            void onOK(Dialog dialog);
        }
    }
