/*
 * Callback that receives the adapter position of a clicked grid item.
 */
package com.template.Listeners;

public interface OnClickItemListener {

    void onClickItemListener(int position);
}
