package com.velnenex.ui.event;

/** Posted when the server reports the login as no longer valid. */
public class AuthFailEvent {
}
