/*
 * Sets the two injected fields of a PersonalFragment. injectMembers takes one EmailApi and one
 * UserCacheService from the providers kept since construction and hands each to a static setter
 * that writes the field directly. The setters can also be called alone to assign a single field.
 */
package com.velmebex.express.person;

import com.velmebex.express.email.api.EmailApi;
import com.velmebex.express.user.api.UserCacheService;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class PersonalFragmentMembersInjector implements MembersInjector<PersonalFragment> {
    private final Provider<EmailApi> emailApiProvider;
    private final Provider<UserCacheService> userCacheServiceProvider;

    public PersonalFragmentMembersInjector(Provider<EmailApi> emailApiProvider, Provider<UserCacheService> userCacheServiceProvider) {
        this.emailApiProvider = emailApiProvider;
        this.userCacheServiceProvider = userCacheServiceProvider;
    }

    @Override // dagger.MembersInjector
    public void injectMembers(PersonalFragment instance) {
        // Each provider is read once per injectMembers call, so injecting the same fragment again
        // asks both providers anew; emailApi is always assigned before userCacheService.
        injectEmailApi(instance, this.emailApiProvider.get());
        injectUserCacheService(instance, this.userCacheServiceProvider.get());
    }

    public static MembersInjector<PersonalFragment> create(Provider<EmailApi> emailApiProvider, Provider<UserCacheService> userCacheServiceProvider) {
        return new PersonalFragmentMembersInjector(emailApiProvider, userCacheServiceProvider);
    }

    @InjectedFieldSignature("com.velmebex.express.person.PersonalFragment.emailApi")
    public static void injectEmailApi(PersonalFragment instance, EmailApi emailApi) {
        // A plain field write from the same package, so PersonalFragment.emailApi must not be
        // private for this to compile.
        instance.emailApi = emailApi;
    }

    @InjectedFieldSignature("com.velmebex.express.person.PersonalFragment.userCacheService")
    public static void injectUserCacheService(PersonalFragment instance, UserCacheService userCacheService) {
        instance.userCacheService = userCacheService;
    }
}
