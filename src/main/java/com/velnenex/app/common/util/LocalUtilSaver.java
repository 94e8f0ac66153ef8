/*
 * Declares no state or methods; its public no-argument constructor is its only member.
 */
package com.velnenex.app.common.util;

import com.velnenex.app.common.service.ILocalUtilSaver;

/**
 * The app's ILocalUtilSaver, created by ServiceLocator from ServiceRegistry's mapping.
 */
public class LocalUtilSaver implements ILocalUtilSaver {

    public LocalUtilSaver() {
    }
}
