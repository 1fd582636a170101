/*
 * Builds ParcelDataSource objects for Dagger from a Retrofit marked with the FlashGetWayRetrofit
 * qualifier. get() asks the stored provider for a Retrofit and passes it to newInstance, so every
 * call yields a new data source.
 */
package com.velmebex.express.parcel;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import retrofit2.Retrofit;

@ScopeMetadata
@QualifierMetadata("com.velmebex.express.network.qualifiers.FlashGetWayRetrofit")
@DaggerGenerated
public final class ParcelDataSourceFactory implements Factory<ParcelDataSource> {
    private final Provider<Retrofit> wayRetrofitProvider;

    public ParcelDataSourceFactory(Provider<Retrofit> wayRetrofit) {
        this.wayRetrofitProvider = wayRetrofit;
    }

    @Override 
    public ParcelDataSource get() {
        // The provider is queried on each call rather than once in the constructor, so each data
        // source gets whatever Retrofit the binding supplies at that moment.
        return newInstance(this.wayRetrofitProvider.get());
    }

    public static ParcelDataSourceFactory create(Provider<Retrofit> wayRetrofit) {
        return new ParcelDataSourceFactory(wayRetrofit);
    }

    public static ParcelDataSource newInstance(Retrofit wayRetrofit) {
        return new ParcelDataSource(wayRetrofit);
    }
}
