package com.velnenex.app.common.service;

/**
 * Service that keeps small local values for the app; ServiceLocator creates it.
 */
public interface ILocalUtilSaver {
}
