package com.velnenex.framework.ui.http;

/**
 * The handler registered with MountainClient (HTTP-DNS layer).
 */
public class MountainHandler {

    public MountainHandler() {
    }
}
