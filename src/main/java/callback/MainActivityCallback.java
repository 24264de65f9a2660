package callback;

/**
 * What the drawer menu asks of its host activity.
 */
public interface MainActivityCallback {

    void openUserCenter();

    void openFavorites();

    void openCampaigns();

    void openMessages();

    void openSettings();

    void openFeedback();

    void openRecords();

    void openMasterCertification();
}
