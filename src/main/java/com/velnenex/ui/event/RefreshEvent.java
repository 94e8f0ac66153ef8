package com.velnenex.ui.event;

/** Posted when the account binding state was reloaded. */
public class RefreshEvent {
}
