/*
 * Dagger factory for CouponServiceImpl, which takes no dependencies: get() and newInstance() both
 * build a new object per call, while create() returns one shared factory from a nested holder
 * class that the JVM initializes once, on first use.
 */
package com.velmebex.fill;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class CouponServiceFactory implements Factory<CouponServiceImpl> {
    @Override
    public CouponServiceImpl get() {
        return newInstance();
    }

    public static CouponServiceFactory create() {
        return CouponServiceFactoryHolder.INSTANCE;
    }

    public static CouponServiceImpl newInstance() {
        return new CouponServiceImpl();
    }

    private static final class CouponServiceFactoryHolder {
        private static final CouponServiceFactory INSTANCE = new CouponServiceFactory();

        private CouponServiceFactoryHolder() {
        }
    }
}
