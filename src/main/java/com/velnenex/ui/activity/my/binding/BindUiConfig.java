/*
 * Serializable so it can ride in an Intent extra; a new instance has from 0, isChangePhone false,
 * a null ticket and lastTime 0.
 */
package com.velnenex.ui.activity.my.binding;

import java.io.Serializable;

/** How the bind-phone and code screens are opened. */
public class BindUiConfig implements Serializable {
    /** Where from: 4 a third-party login without phone, 7 the login screen. */
    public int from;
    public boolean isChangePhone;
    /** Ticket of a passed SMS check; the server takes it in place of the old phone's code. */
    public String ticket;
    /** Seconds until a new code may be asked. */
    public int lastTime;
}
