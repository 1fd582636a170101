package com.velmebex.express.user

/**
 * The user module of the app component. Its bindings (UserCacheService to UserCacheImpl, and the
 * two file-backed stores, all built with the application context) are wired by hand in
 * com.velmebex.express.app.SingletonComponent.
 */
abstract class UserModule
