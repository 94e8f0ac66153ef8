package com.velnenex.framework.http;

/**
 * Marks the action taken when the server says the user must sign in again; HttpConfig's action
 * map holds the Intent that opens the login screen under this key.
 */
public class ToLoginAction {
}
