/*
 * Dagger factory for DeliveryServiceImpl with no dependencies: get() and newInstance() build a new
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
public final class DeliveryServiceFactory implements Factory<DeliveryServiceImpl> {
    @Override
    public DeliveryServiceImpl get() {
        return newInstance();
    }

    public static DeliveryServiceFactory create() {
        return DeliveryServiceFactoryHolder.INSTANCE;
    }

    public static DeliveryServiceImpl newInstance() {
        return new DeliveryServiceImpl();
    }

    private static final class DeliveryServiceFactoryHolder {
        private static final DeliveryServiceFactory INSTANCE = new DeliveryServiceFactory();

        private DeliveryServiceFactoryHolder() {
        }
    }
}
