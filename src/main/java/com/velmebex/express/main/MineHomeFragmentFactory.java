/*
 * Dagger factory that builds a new MineHomeFragment on each get call. It fills the fragment's
 * UserCacheService and FcpForeignApi fields from the two providers, using the members injector's
 * static setters. create is the static way to build the factory from those providers.
 */
package com.velmebex.express.main;

import com.velmebex.creditpay.api.FcpForeignApi;
import com.velmebex.express.user.api.UserCacheService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MineHomeFragmentFactory implements Factory<MineHomeFragment> {
  private final Provider<UserCacheService> userCacheServiceProvider;

  private final Provider<FcpForeignApi> fcpForeignApiProvider;

  public MineHomeFragmentFactory(Provider<UserCacheService> userCacheServiceProvider,
      Provider<FcpForeignApi> fcpForeignApiProvider) {
    this.userCacheServiceProvider = userCacheServiceProvider;
    this.fcpForeignApiProvider = fcpForeignApiProvider;
  }

  @Override
  public MineHomeFragment get() {
    // Each call asks both providers again, so whether injected values are shared depends on the
    // providers' bindings, not on this factory.
    MineHomeFragment instance = newInstance();
    MineHomeFragmentMembersInjector.injectUserCacheService(instance, userCacheServiceProvider.get());
    MineHomeFragmentMembersInjector.injectFcpForeignApi(instance, fcpForeignApiProvider.get());
    return instance;
  }

  public static MineHomeFragmentFactory create(Provider<UserCacheService> userCacheServiceProvider,
      Provider<FcpForeignApi> fcpForeignApiProvider) {
    return new MineHomeFragmentFactory(userCacheServiceProvider, fcpForeignApiProvider);
  }

  /**
   * Constructs the fragment without injection; callers must set its fields separately.
   */
  public static MineHomeFragment newInstance() {
    return new MineHomeFragment();
  }
}
