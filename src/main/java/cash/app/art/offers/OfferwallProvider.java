package cash.app.art.offers;

/**
 * Lets a host report whether an offerwall with a given id is available, and show it.
 */
public interface OfferwallProvider {

    boolean offerwallAvailable(int id);

    void showOfferwall(int id);
}
