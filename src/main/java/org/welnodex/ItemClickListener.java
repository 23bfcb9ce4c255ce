/*
 * Callback for a tap or long press on a list item, given its view and adapter position.
 */
package org.welnodex;

import android.view.View;

interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
