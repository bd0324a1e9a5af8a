// Stand-in for the Vungle ad SDK: options for one ad play (stored only).
package com.vungle.publisher;

/**
 * Options are only stored here, and no cancel dialog is ever shown.
 */
public class AdConfig {

    private String incentivizedUserId, cancelDialogTitle, cancelDialogBodyText, cancelDialogCloseButtonText,
            cancelDialogKeepWatchingButtonText;
    private boolean incentivized;

    public void setIncentivizedUserId(String userId) { incentivizedUserId = userId; }

    public String getIncentivizedUserId() { return incentivizedUserId; }

    public void setIncentivized(boolean incentivized) { this.incentivized = incentivized; }

    public void setIncentivizedCancelDialogTitle(String title) { cancelDialogTitle = title; }

    public void setIncentivizedCancelDialogBodyText(String text) { cancelDialogBodyText = text; }

    public void setIncentivizedCancelDialogCloseButtonText(String text) { cancelDialogCloseButtonText = text; }

    public void setIncentivizedCancelDialogKeepWatchingButtonText(String text) {
        cancelDialogKeepWatchingButtonText = text;
    }
}
