// Stand-in for the privacy-consent SDK's listener: hears the user's answer to PrivacyClient's dialog.
package org.trade.saturn.stark.privacy;

public interface PrivacyListener {
    void onAgreed();

    void onDisAgreed();
}
