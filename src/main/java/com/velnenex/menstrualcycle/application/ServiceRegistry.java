/*
 * Registers with ServiceLocator a name provider that maps two service interfaces, ILocalUtilSaver
 * and ISocialService, to implementation class names held as plain strings.
 */
package com.velnenex.menstrualcycle.application;

import com.velnenex.app.common.service.ILocalUtilSaver;
import com.velnenex.app.common.service.ISocialService;
import com.velnenex.app.common.service.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    public static void register() {
        ServiceLocator.register(new ClassNameMapping());

    }


    // 接口与实现类名的映射
    private static class ClassNameMapping extends ServiceLocator.ClassNameProvider {
        /**
         * getClassNames returns this same mutable map rather than a copy, so any change made
         * through it is seen by later lookups.
         */
        Map<Class<?>, String> classNames = new HashMap<Class<?>, String>();

        public ClassNameMapping() {
            classNames.put(ILocalUtilSaver.class, "com.velnenex.app.common.util.LocalUtilSaver");
            classNames.put(ISocialService.class, "com.velnenex.share.SocialService");
        }


        @Override
        public Map<Class<?>, String> getClassNames() {
            return classNames;
        }
    }
}
