/*
 * Carries one mutable int status code for subscribers to branch on.
 */
package com.velnenex.ui.event;

/** User status change: 1 login failed, 10 phone bound, 11 user saved after a reset. */
public class UserStatusEvent {
    public int status;

    public UserStatusEvent(int status) {
        this.status = status;
    }
}
