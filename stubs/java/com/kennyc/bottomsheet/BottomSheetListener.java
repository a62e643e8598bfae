package com.kennyc.bottomsheet;

import android.view.MenuItem;

/**
 * Stands in for the kennyc bottom sheet library's BottomSheetListener: told when the sheet shows,
 * when one of its items is chosen and when it closes. The object is the sheet's tag (none here);
 * the int says how the sheet closed, always BottomSheet.DISMISS_EVENT_CLOSED.
 */
public interface BottomSheetListener {

    void onSheetShown(BottomSheet bottomSheet, Object object);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object);

    void onSheetDismissed(BottomSheet bottomSheet, Object object, int dismissEvent);
}
