/*
 * Dagger factory for ReceiveServiceImpl with no dependencies: get() and newInstance() build a new
 * object on every call, and create() returns a single shared factory kept in a nested holder
 * class, which the JVM initializes once, on first access.
 */
package com.velmebex.fill;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ReceiveServiceFactory implements Factory<ReceiveServiceImpl> {
    @Override
    public ReceiveServiceImpl get() {
        return newInstance();
    }

    public static ReceiveServiceFactory create() {
        return ReceiveServiceFactoryHolder.INSTANCE;
    }

    public static ReceiveServiceImpl newInstance() {
        return new ReceiveServiceImpl();
    }

    private static final class ReceiveServiceFactoryHolder {
        private static final ReceiveServiceFactory INSTANCE = new ReceiveServiceFactory();

        private ReceiveServiceFactoryHolder() {
        }
    }
}
