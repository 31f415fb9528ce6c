package com.quarinor.widgets.alertdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's alert dialog, a platform AlertDialog made by one of its two builders. A dialog made
 * with nothing set can still be given its own content through getWindow().setContentView after
 * show().
 */
public class AlertDialog2 extends AlertDialog {

    protected AlertDialog2(Context context) {
        super(context);
    }

    /**
     * Collects the title, message, view and buttons; create() makes the dialog from them. The
     * setters return the builder so calls can be chained. A button with a null listener just
     * dismisses the dialog.
     */
    public static class AlertDialogBuilder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mCancelable = true;

        public AlertDialogBuilder(Context context) {
            mContext = context;
        }

        public AlertDialogBuilder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public AlertDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            mView = view;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId,
                DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(CharSequence text,
                DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId,
                DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        /**
         * A new dialog on each call. A dialog that is not cancelable is not cancelled by a touch
         * outside it either.
         */
        public AlertDialog2 create() {
            AlertDialog2 dialog = new AlertDialog2(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mView != null) {
                dialog.setView(mView);
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        }
    }

    /**
     * The same builder under its other name.
     */
    public static class Builder extends AlertDialogBuilder {

        public Builder(Context context) {
            super(context);
        }
    }
}
