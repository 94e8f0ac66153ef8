package com.velnenex.framework.ui.listener;

/**
 * Told when a screen opened for a caller goes away.
 */
public interface ActivityListener {
    void onDismiss();
}
