package com.kms.katalon.core.util;

import java.lang.reflect.Proxy;
import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

/**
 * Host stand-in for the OSGi framework's bundle lookup: off OSGi, {@code FrameworkUtil.getBundle}
 * asks this helper, which answers a bundle whose {@code getEntry(path)} finds the resource on the
 * class's class loader. That is all {@code FileLocator.find} calls; every other method returns null.
 */
public class ClassPathBundleHelper implements FrameworkUtilHelper {

    @Override
    public Optional<Bundle> getBundle(Class<?> classFromBundle) {
        // Only the plug-in's classes get a bundle: platform classes off OSGi keep none, as they expect.
        if (!classFromBundle.getName().startsWith("com.belsatro.")) {
            return Optional.empty();
        }
        ClassLoader loader = classFromBundle.getClassLoader();
        return Optional.of((Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
                (proxy, method, args) -> "getEntry".equals(method.getName())
                        ? loader.getResource(((String) args[0]).replaceFirst("^/", ""))
                        : null));
    }
}
