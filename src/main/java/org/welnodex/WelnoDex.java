package org.welnodex;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * Public entry point: loads offers for a validated device and builds the offer wall intent.
 */
public class WelnoDex {

    /**
     * Saves the params and validates the device. If validation passes, starts loading offers,
     * otherwise the listener is told why loading failed.
     *
     * @param context {@link Context}
     * @param params load parameters
     * @param listener listener to get notified about loading results.
     */
    public static void loadOffers(Context context, @NonNull Params params,
            OnOffersLoadListener listener) {
        // Runs first, so a user id that is null or empty throws before anything is saved or
        // scheduled.
        validateParams(params);
        // Params are saved before device validation, so they stay stored even when validation
        // fails.
        DeviceInfo.saveParams(context, params);
        DeviceValidationResult result = DeviceInfo.validateDevice(context);
        if (result == DeviceValidationResult.SUCCESS) {
            // Called before loading starts and before the background checks are scheduled.
            DeviceInfo.onDeviceValidated(context);
            OffersLoader.loadOffers(context, listener);
            PendingAppsCheckerService.schedulePeriodicCheck(context, false);
            PendingAppsNotifierService.scheduleDailyCheck(context);
        } else {
            DebugLog.log("WelnoDex", "Failed to load offers: " + result.getDescription());
            // On failure the listener gets the validation result plus a fixed "no offers" string,
            // and nothing is scheduled.
            listener.onOffersFailedToLoad(result, context.getString(R.string.no_offers));
        }
    }

    private static void validateParams(Params params) {
        if (TextUtils.isEmpty(params.getUserId())) {
            throw new IllegalArgumentException("UserId cannot be empty");
        }
    }

    /**
     * Does not call validateParams, so an empty user id is not rejected here.
     */
    public static Intent getOffersIntent(Context context, @NonNull Params params) {
        return OffersActivity.createIntent(context, params);
    }

    /**
     * Settings passed from the host app, also carried inside intents as a Parcelable.
     */
    public static class Params implements Parcelable {

        String userId;
        String customParam;
        String offerWallTitle;
        String admobInterstitialId;
        String openOfferPackageName;

        /**
         * Optional fields start as "", so their getters return non-null unless a setter was given
         * null.
         */
        private Params(String userId) {
            this.userId = userId;
            this.customParam = "";
            this.offerWallTitle = "";
            this.admobInterstitialId = "";
            this.openOfferPackageName = "";
        }

        String getUserId() {
            return userId;
        }

        String getCustomParam() {
            return customParam;
        }

        String getOfferWallTitle() {
            return offerWallTitle;
        }

        public String getAdmobInterstitialId() {
            return admobInterstitialId;
        }

        String getOpenOfferPackageName() {
            return openOfferPackageName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order is the wire format and must match the read order in Params(Parcel).
            out.writeString(userId);
            out.writeString(customParam);
            out.writeString(offerWallTitle);
            out.writeString(admobInterstitialId);
            out.writeString(openOfferPackageName);
        }

        public static final Parcelable.Creator<Params> CREATOR =
                new Parcelable.Creator<Params>() {

                    @Override
                    public Params createFromParcel(Parcel in) {
                        return new Params(in);
                    }

                    @Override
                    public Params[] newArray(int size) {
                        return new Params[size];
                    }
                };

        /**
         * Reads in the same order writeToParcel writes. Adding a field means changing both places.
         */
        protected Params(Parcel in) {
            userId = in.readString();
            customParam = in.readString();
            offerWallTitle = in.readString();
            admobInterstitialId = in.readString();
            openOfferPackageName = in.readString();
        }

        /**
         * Holds one Params instance and changes it in place.
         */
        public static class Builder {

            private Params params;

            /**
             * Constructor.
             *
             * @param userId user id
             */
            public Builder(String userId) {
                params = new Params(userId);
            }

            /**
             * Set additional param to identify the user.
             *
             * @param customParam param to identify the user
             */
            public Builder setCustomParam(String customParam) {
                params.customParam = customParam;
                return this;
            }

            /**
             * Set title for offer list screen.
             *
             * @param offerWallTitle title of the offer list screen
             */
            public Builder setOfferWallTitle(String offerWallTitle) {
                params.offerWallTitle = offerWallTitle;
                return this;
            }

            /**
             * Set AdMob interstitial ad unit id.
             *
             * @param admobInterstitialId interstitial ad unit id
             */
            public Builder setAdmobInterstitialId(String admobInterstitialId) {
                params.admobInterstitialId = admobInterstitialId;
                return this;
            }

            /**
             * Set package name of an offer that should be opened.
             *
             * @param openOfferPackageName package name of an offer that should be opened
             */
            public Builder setOpenOfferPackageName(String openOfferPackageName) {
                params.openOfferPackageName = openOfferPackageName;
                return this;
            }

            /**
             * @return Params with configured values
             */
            public Params build() {
                // Returns the same instance each time, so setters called after build() also change
                // Params already handed out.
                return params;
            }
        }
    }
}
