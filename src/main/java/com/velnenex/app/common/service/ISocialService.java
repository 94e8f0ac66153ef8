package com.velnenex.app.common.service;

/**
 * The share / third-party sign-in service; ServiceLocator creates it.
 */
public interface ISocialService {
}
