package com.velmebex.enterpriseuser.set

import com.velmebex.express.user.api.UserCacheService

/**
 * The app's one user cache as a ServiceLoader provider (META-INF/services): the enterprise settings
 * and customer pages load UserCacheService through ServiceLoader and get the shared cache.
 */
class SharedUserCacheService : UserCacheService by UserCacheService.getInstance()
