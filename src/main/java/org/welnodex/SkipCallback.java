/*
 * Callback for when the user declines to grant usage access.
 */
package org.welnodex;

interface SkipCallback {

    void onSkip();
}
