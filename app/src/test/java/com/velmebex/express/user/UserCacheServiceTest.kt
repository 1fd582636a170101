package com.velmebex.express.user

import android.app.Application
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.api.common.UserData
import com.velmebex.express.user.api.ka.KAUserData
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.impl.UserCacheImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserCacheServiceTest {

    private fun freshCache(): UserCacheService {
        val context = RuntimeEnvironment.getApplication()
        return UserCacheImpl(KAUserDataServiceFileImpl(context), UserDataServiceFileImpl(context))
    }

    @Test
    fun savedUsersAreReadBackByAFreshInstanceUntilLogout() {
        assertFalse(freshCache().hasLoginUser())

        freshCache().saveUser(UserData(UserData.Profile(id = 42L, mobile = "0812345678", cod_enabled = true)))
        freshCache().saveKaUser(KAUserData(KAUserData.Profile(id = "KA-7", settlement_category = 2)))

        val cache = freshCache()
        assertTrue(cache.hasLoginUser())
        assertEquals(42L, cache.commonUser()?.profile?.id)
        assertEquals("0812345678", cache.commonUser()?.profile?.mobile)
        assertEquals(true, cache.commonUser()?.profile?.cod_enabled)
        assertEquals("KA-7", cache.getKaUser()?.profile?.id)
        assertEquals(2, cache.kaUser()?.profile?.settlement_category)

        cache.cleanUser()
        val afterLogout = freshCache()
        assertNull(afterLogout.commonUser())
        assertNull(afterLogout.kaUser())
        assertFalse(afterLogout.hasLoginUser())
    }
}
