/*
 * Callback for WelnoDex.loadOffers that receives either the offers or a failure message, with a
 * validation result that may be null.
 */
package org.welnodex;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Told the outcome of WelnoDex.loadOffers: the offers to show, or why there are none.
 */
public interface OnOffersLoadListener {

    void onOffersLoaded(List<PromoteApp> offers);

    void onOffersFailedToLoad(@Nullable DeviceValidationResult validationResult, String errorMessage);
}
