package oms.mmc.app.helper;

/**
 * What a host may ask of a web page fragment: step back in its history, or load the page again.
 */
public interface WebFragmentCallback {

    /**
     * @return false when there is no earlier page, so the host handles back itself
     */
    boolean goBack();

    void reload();
}
