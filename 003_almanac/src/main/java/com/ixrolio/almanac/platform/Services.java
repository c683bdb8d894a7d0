/*
 * The loader-specific services, found through ServiceLoader: each loader build ships the
 * META-INF/services file naming its implementation.
 */
package com.ixrolio.almanac.platform;

import com.ixrolio.almanac.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

public class Services {
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private static <T> T load(Class<T> service) {
        return ServiceLoader.load(service, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + service.getName() + " is installed"));
    }
}
