/*
 * Callback for a click identified by tab index and item position, and also Parcelable.
 */
package com.template.Listeners;

import android.os.Parcelable;

public interface OnClickItemTabListener extends Parcelable {

    void onClickItemTabListener(int tab, int position);
}
