// Stand-in for Google+ PlusShare: its Builder makes a plain ACTION_SEND share Intent from the
// type, text and link it is given (the link follows the text).
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {

        private String mType;
        private CharSequence mText;
        private Uri mContentUrl;

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Intent getIntent() {
            String text = mText == null ? "" : mText.toString();
            if (mContentUrl != null)
                text = text.isEmpty() ? mContentUrl.toString() : text + " " + mContentUrl;
            // No target package is set, so any sharing app can answer; the library's intent
            // targets the Google+ app.
            return new Intent(Intent.ACTION_SEND)
                    .setType(mType)
                    .putExtra(Intent.EXTRA_TEXT, text);
        }
    }
}
