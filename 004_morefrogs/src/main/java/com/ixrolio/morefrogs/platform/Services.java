/*
 * Finds the loader's implementations of the platform services through ServiceLoader, so the
 * common code never names a loader class. On Fabric, REGISTRY is FabricRegistryHelper.
 */
package com.ixrolio.morefrogs.platform;

import com.ixrolio.morefrogs.platform.services.IRegistryHelper;

import java.util.ServiceLoader;

public final class Services {
    public static final IRegistryHelper REGISTRY = load(IRegistryHelper.class);

    private Services() {
    }

    public static <T> T load(Class<T> type) {
        return ServiceLoader.load(type, Services.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + type.getName()));
    }
}
