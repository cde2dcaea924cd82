/*
 * The listener gets the tapped row's view and its adapter position.
 */
package unnamed;

import android.view.View;

/**
 * Told when a row is tapped.
 */
public interface OnItemClickListener {

    void onItemSelected(View view, int position);
}
