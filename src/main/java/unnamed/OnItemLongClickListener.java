/*
 * The listener gets the long-pressed row's view and its adapter position.
 */
package unnamed;

import android.view.View;

/**
 * Told when a row is long pressed.
 */
public interface OnItemLongClickListener {

    void onItemLongClick(View view, int position);
}
