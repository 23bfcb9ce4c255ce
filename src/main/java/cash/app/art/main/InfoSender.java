/*
 * Uploads device details and an email to the profile script. send launches SendInfoTask, which
 * posts the push token, locale, device name, SIM country and, when EmailProvider returns one, the
 * email. A repeated send cancels the previous task first. When the accounts permission is later
 * granted, onRequestPermissionsResult launches SendEmailToServer with the email, which is now
 * readable. Neither task inspects the response body.
 */
package cash.app.art.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cash.app.art.common.Constants;
import cash.app.art.frontend.PostTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

class InfoSender {

    private MainActivity mActivity;
    /**
     * Each field holds the latest task of its kind so that the next launch can cancel it.
     */
    private SendInfoTask mSendInfoToServerTask;
    private SendEmailToServer mSendEmailInfoToServer;
    private EmailProvider mEmailProvider;

    InfoSender(MainActivity activity, EmailProvider emailProvider) {
        mActivity = activity;
        mEmailProvider = emailProvider;
    }

    void send(){
        if(mSendInfoToServerTask != null)
            mSendInfoToServerTask.cancel(true);
        mSendInfoToServerTask = new SendInfoTask(this);
        mSendInfoToServerTask.execute();
    }

    /**
     * Returns true only for a granted accounts permission request, after starting the email upload.
     * Other results are left for the caller to handle.
     */
    boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
        boolean result = false;
        // The length check guards against an empty result array, which an interrupted request can
        // deliver. Only the first entry is read, because one permission was requested.
        if (requestCode == Constants.requests.GET_ACCOUNTS_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendEmailInfoToServer();
            result = true;
        }
        return result;
    }

    private void sendEmailInfoToServer() {
        if (mSendEmailInfoToServer != null)
            mSendEmailInfoToServer.cancel(true);
        // This runs just after a grant, so getEmail no longer asks for the permission and yields
        // either an address or not_present.
        mSendEmailInfoToServer = new SendEmailToServer(mActivity, mEmailProvider.getEmail());
        mSendEmailInfoToServer.execute();
    }

    private static class SendEmailToServer extends PostTask<Void, Object> {

        private String mEmail;

        SendEmailToServer(MainActivity activity, String email) {
            // The enclosing object is null; this task overrides no hook that would read it.
            super("scripts/profile.php", activity.getAgent(), null);
            mEmail = email;
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            params.put("action", "send_phone_email");
            params.put("email", mEmail);
        }

        @Override
        protected Boolean processResponse(JSONObject response) {
            return true;
        }
    }

    private static class SendInfoTask extends PostTask<Void, InfoSender> {

        private String mPushToken;

        SendInfoTask(InfoSender infoSender) {
            super("scripts/profile.php", infoSender.mActivity.getAgent(), infoSender);
            // The token is read once, when the task is built, not when the request is sent.
            mPushToken = FirebaseInstanceId.getInstance().getToken();
        }

        @Override
        protected void addParams(HashMap<String, String> params) {
            InfoSender infoSender = getEnclosing();
            // When getEnclosing returns null, no parameters are added at all.
            if(infoSender != null) {
                params.put("action", "send_phone_info");
                params.put("push_token", mPushToken);
                params.put("lang", Locale.getDefault().toString());
                params.put("model", getDeviceName().toUpperCase(Locale.ENGLISH));
                params.put("country", getCountry(infoSender.mActivity));
                // getEmail returns null while the permission is missing, and then no email key is
                // sent. The same call may also show the dialog or request the permission.
                String email = infoSender.mEmailProvider.getEmail();
                if(email != null)
                    params.put("email", email);
            }
        }

        /**
         * Example: manufacturer "ABC" with model "ABC 5" gives "ABC 5", and model "5" gives "ABC
         * 5". addParams then upper-cases the result.
         */
        private String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        }

        private String getCountry(MainActivity activity) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimCountryIso();
        }

        @Override
        protected Boolean processResponse(JSONObject response) {
            return true;
        }
    }
}
