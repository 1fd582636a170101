package com.velmebex.common

import com.velmebex.common.HomeTestSupport.await
import com.velmebex.common.HomeTestSupport.fail
import com.velmebex.common.HomeTestSupport.success
import com.velmebex.common.category.CategoryLimitBody
import com.velmebex.common.category.CategoryLimitDataSource
import com.velmebex.common.category.CategoryLimitRepository
import com.velmebex.common.category.CategoryLimitViewModel
import com.velmebex.configuration.AppConfiguration
import com.velmebex.configuration.IConfiguration
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.user.api.UserCacheService
import androidx.fragment.app.Fragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The item type picker: the types come down as the configuration resource, then a fruit parcel and a
 * document each pass their type's limits, and fruit over its weight limit is refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeItemTypeTest {

    @Test
    fun pickedTypesAreCheckedAgainstTheirLimits() {
        HomeTestSupport.signIn("type-user")
        // as TypeAndWeightFragment.reloadConfigData: sync from version 0, then download the resource
        val sync = HomeTestSupport.run {
            HomeTestSupport.service(IConfiguration::class.java).syncClientResource(0L).awaitFlashResponse()
        }!!
        AppConfiguration.instance().downloadConfigResource(sync, Fragment())
        val types = AppConfiguration.instance().getConfigItemListFromJson("article_category")!!
        assertEquals("Fruit", types.first { it.id == 11L }.text)

        // as SingletonComponent: CategoryLimitViewModel(CategoryLimitRepository(CategoryLimitDataSource(autoUserRetrofit())))
        val client = HomeTestSupport.client()
        val viewModel = CategoryLimitViewModel(CategoryLimitRepository(CategoryLimitDataSource(
            HomeTestSupport.module.provideAutoUserRetrofit(client, UserCacheService.getInstance())
        )))

        // the weight goes in grams (the picker's kg times 1000), the sides in cm
        viewModel.categoryLimit(CategoryLimitBody(11L, 40, 30, 20, 12.5 * 1000))
        assertEquals(15_000L, success(await(viewModel.categoryLimit)).max_weight)
        var before = viewModel.categoryLimit.value
        viewModel.categoryLimit(CategoryLimitBody(0L, 0, 0, 0, 0.5 * 1000))
        assertEquals(0L, success(await(viewModel.categoryLimit, before)).article_category)

        before = viewModel.categoryLimit.value
        viewModel.categoryLimit(CategoryLimitBody(11L, 40, 30, 20, 16.0 * 1000))
        assertEquals("Fruit can weigh at most 15kg", fail(await(viewModel.categoryLimit, before)).message)
    }
}
