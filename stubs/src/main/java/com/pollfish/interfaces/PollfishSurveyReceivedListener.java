// Stand-in for the Pollfish SDK's PollfishSurveyReceivedListener: a survey is available.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {

    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
