// Stand-in for the Supersonic mediation SDK's SupersonicError: the error handed to the offerwall
// listener's failure callbacks (the stand-in never fails, so it makes none).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
}
