// Stand-in for the Pollfish SDK's PollfishClosedListener: the survey panel was closed.
package com.pollfish.interfaces;

public interface PollfishClosedListener {

    void onPollfishClosed();
}
