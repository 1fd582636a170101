/*
 * Dagger members injector that writes a UserCacheService and an FcpForeignApi into the matching
 * fields of an existing MineHomeFragment. injectMembers pulls one value from each provider per
 * call and passes it to the static setters. The factory also calls those setters directly after
 * constructing a fragment.
 */
package com.velmebex.express.main;

import com.velmebex.creditpay.api.FcpForeignApi;
import com.velmebex.express.user.api.UserCacheService;

import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

import dagger.MembersInjector;

@DaggerGenerated
@QualifierMetadata
public final class MineHomeFragmentMembersInjector implements MembersInjector<MineHomeFragment> {
  private final Provider<UserCacheService> userCacheServiceProvider;

  private final Provider<FcpForeignApi> fcpForeignApiProvider;

  public MineHomeFragmentMembersInjector(Provider<UserCacheService> userCacheServiceProvider,
      Provider<FcpForeignApi> fcpForeignApiProvider) {
    this.userCacheServiceProvider = userCacheServiceProvider;
    this.fcpForeignApiProvider = fcpForeignApiProvider;
  }

  public static MembersInjector<MineHomeFragment> create(
      Provider<UserCacheService> userCacheServiceProvider,
      Provider<FcpForeignApi> fcpForeignApiProvider) {
    return new MineHomeFragmentMembersInjector(userCacheServiceProvider, fcpForeignApiProvider);
  }

  @Override
  public void injectMembers(MineHomeFragment instance) {
    // The user cache is set before the FcpForeignApi. Each get may return a new or a shared
    // instance, depending on how the provider is bound.
    injectUserCacheService(instance, userCacheServiceProvider.get());
    injectFcpForeignApi(instance, fcpForeignApiProvider.get());
  }

  /**
   * The annotation records the target field's full name. The field must be reachable from this
   * package because it is assigned directly.
   */
  @InjectedFieldSignature("com.velmebex.express.main.MineHomeFragment.userCacheService")
  public static void injectUserCacheService(MineHomeFragment instance,
      UserCacheService userCacheService) {
    instance.userCacheService = userCacheService;
  }

  /**
   * Assigns the given value directly, replacing any earlier one.
   */
  @InjectedFieldSignature("com.velmebex.express.main.MineHomeFragment.fcpForeignApi")
  public static void injectFcpForeignApi(MineHomeFragment instance, FcpForeignApi fcpForeignApi) {
    instance.fcpForeignApi = fcpForeignApi;
  }
}
