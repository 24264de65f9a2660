/*
 * Wraps the platform AlertDialog.Builder. Each setter passes its value on and returns this builder
 * so calls chain, and show builds the dialog, displays it and returns it. Title and message take
 * either a string resource id or text.
 */
package oms.mmc.xiuxingzhe.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's confirm / tip dialog. Buttons report DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to their listener and close the dialog.
 */
public class CustomDialog {

    public static class Builder {

        /**
         * Every setting lives in this builder; the wrapper keeps no state of its own.
         */
        private final AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        /** A title given as text. */
        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public AlertDialog show() {
            // The dialog is built here from the settings made so far, so setters called afterwards
            // do not reach the returned dialog.
            return builder.show();
        }
    }
}
