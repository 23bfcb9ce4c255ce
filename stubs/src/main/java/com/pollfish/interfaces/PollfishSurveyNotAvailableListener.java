// Stand-in for the Pollfish SDK's PollfishSurveyNotAvailableListener: no survey is available.
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {

    void onPollfishSurveyNotAvailable();
}
