/*
 * Dagger factory for ServiceAndChargeServiceImpl, which needs no dependencies: get() and
 * newInstance() both construct a new object per call, while create() always returns the same
 * factory, held in a nested holder class that the JVM initializes once, the first time create()
 * reaches it.
 */
package com.velmebex.fill;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ServiceAndChargeServiceFactory implements Factory<ServiceAndChargeServiceImpl> {
    @Override
    public ServiceAndChargeServiceImpl get() {
        return newInstance();
    }

    public static ServiceAndChargeServiceFactory create() {
        return ServiceAndChargeServiceFactoryHolder.INSTANCE;
    }

    public static ServiceAndChargeServiceImpl newInstance() {
        return new ServiceAndChargeServiceImpl();
    }

    private static final class ServiceAndChargeServiceFactoryHolder {
        private static final ServiceAndChargeServiceFactory INSTANCE = new ServiceAndChargeServiceFactory();

        private ServiceAndChargeServiceFactoryHolder() {
        }
    }
}
