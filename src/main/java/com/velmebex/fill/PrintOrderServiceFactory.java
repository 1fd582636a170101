/*
 * Dagger factory for PrintOrderServiceImpl with no dependencies: get() and newInstance() each
 * build a new object per call, while create() hands out one shared factory from a nested holder
 * class that the JVM initializes once, the first time create() touches it.
 */
package com.velmebex.fill;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PrintOrderServiceFactory implements Factory<PrintOrderServiceImpl> {
    @Override
    public PrintOrderServiceImpl get() {
        return newInstance();
    }

    public static PrintOrderServiceFactory create() {
        return PrintOrderServiceFactoryHolder.INSTANCE;
    }

    public static PrintOrderServiceImpl newInstance() {
        return new PrintOrderServiceImpl();
    }

    private static final class PrintOrderServiceFactoryHolder {
        private static final PrintOrderServiceFactory INSTANCE = new PrintOrderServiceFactory();

        private PrintOrderServiceFactoryHolder() {
        }
    }
}
