/*
 * Binds ILoginApi to LoginApiImpl in the singleton component, so every injected ILoginApi is a
 * LoginApiImpl built by its @Inject constructor.
 */
package com.velmebex.express.login

import com.velmebex.express.login.api.ILoginApi
import com.velmebex.express.login.api.impl.LoginApiImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class LoginModule {

    @Binds
    abstract fun bindLoginApi(loginApi: LoginApiImpl): ILoginApi
}
