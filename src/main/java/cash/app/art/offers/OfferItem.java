/*
 * Holds one offer's id together with the string resource ids for its title and description.
 */
package cash.app.art.offers;

class OfferItem {

    @SuppressWarnings("WeakerAccess")
    int offerId;
    int titleResId;
    int descResId;

    OfferItem(int offerId, int titleResId, int descResId) {
        this.offerId = offerId;
        this.titleResId = titleResId;
        this.descResId = descResId;
    }
}
