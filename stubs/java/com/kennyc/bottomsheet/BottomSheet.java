package com.kennyc.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * Stands in for the kennyc bottom sheet library's BottomSheet, handing on to the design library's
 * BottomSheetDialog: it shows the given view and tells the listener when it shows and closes.
 */
public class BottomSheet extends BottomSheetDialog {

    /** The sheet closed without an item chosen (it has only a custom view, no items). */
    public static final int DISMISS_EVENT_CLOSED = -1;

    BottomSheet(Context context, View view, final BottomSheetListener listener) {
        super(context);
        setContentView(view);
        if (listener != null) {
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    listener.onSheetShown(BottomSheet.this, null);
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onSheetDismissed(BottomSheet.this, null, DISMISS_EVENT_CLOSED);
                }
            });
        }
    }

    public static class Builder {

        private final Context context;
        private View view;
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, view, listener);
            sheet.show();
            return sheet;
        }
    }
}
