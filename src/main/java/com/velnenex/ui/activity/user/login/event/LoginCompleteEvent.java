package com.velnenex.ui.activity.user.login.event;

/** Posted after a login once the calendar data was reloaded. */
public class LoginCompleteEvent {
}
