// Stand-in for the TapTap SDK's service manager: java.util.ServiceLoader over META-INF/services,
// the first implementation found, one cached instance per type, null when none is registered.
package com.taptap.sdk.servicemanager;

import com.taptap.sdk.kit.internal.TapLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

public class ServiceManager {
    private static final String TAG = "ServiceManager";

    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> cls) {
        Object cached = services.get(cls);
        if (cached != null) {
            return cls.cast(cached);
        }
        Iterator<T> it = ServiceLoader.load(cls, cls.getClassLoader()).iterator();
        if (!it.hasNext()) {
            TapLogger.logd(TAG, "getService " + cls.getName() + " -> none");
            return null;
        }
        T service = it.next();
        services.put(cls, service);
        TapLogger.logd(TAG, "getService " + cls.getName() + " -> " + service.getClass().getName());
        return service;
    }
}
