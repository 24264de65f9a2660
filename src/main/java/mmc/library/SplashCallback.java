/*
 * Receives notice from the splash and dialog screens when the ad is tapped or the screen closes.
 */
package mmc.library;

public interface SplashCallback {
    void onClick();
    void onDismiss();
}
