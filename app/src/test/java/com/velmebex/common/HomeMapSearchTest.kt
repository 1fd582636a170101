package com.velmebex.common

import com.velmebex.common.HomeTestSupport.await
import com.velmebex.common.HomeTestSupport.fail
import com.velmebex.common.HomeTestSupport.success
import com.velmebex.common.location.AddressDetailBody
import com.velmebex.common.location.FlashLocationDatasource
import com.velmebex.common.location.FlashLocationRepository
import com.velmebex.common.location.NewAddressSuggestionBody
import com.velmebex.common.location.NewCoordinateRequestBody
import com.velmebex.core.app.ExpressApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Typed text gives the matching places, a chosen place its point, a map point its address; a gone place is refused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeMapSearchTest {

    @Test
    fun placesAreFoundAndResolved() {
        // as SingletonComponent: FlashLocationViewModel(FlashLocationRepository(FlashLocationDatasource(flashGateWayRetrofit())))
        val client = HomeTestSupport.client()
        val viewModel = FlashLocationViewModel(
            FlashLocationRepository(FlashLocationDatasource(HomeTestSupport.module.provideFlashGetWayRetrofit(client)))
        )
        val token = "session-1"

        viewModel.newGetSuggestionAddress(NewAddressSuggestionBody(null, null, "central", token, "3", "app_android_createOrder"))
        val found = success(await(viewModel.newGetSuggestionAddress))
        assertEquals(listOf("Central Market", "Central Station"), found.map { it.mainText })

        viewModel.newGetDetailAddress(AddressDetailBody(found[1].placeId, token, "3", "app_android_createOrder"))
        val station = success(await(viewModel.newGetDetailAddress))
        assertEquals("50470", station.postalCode)
        assertEquals(3.1340, station.lat, 1e-6)

        viewModel.newGetCoordinate(NewCoordinateRequestBody(3.1455, 101.6950, "3", "app_android_createOrder"))
        val here = success(await(viewModel.newGetCoordinate)).first()
        assertEquals("50050", here.postalCode)
        assertTrue(here.detailAddress!!.startsWith("Central Market"))

        val before = viewModel.newGetDetailAddress.value
        viewModel.newGetDetailAddress(AddressDetailBody("place-404", token, "3", "app_android_createOrder"))
        assertEquals("This place no longer exists", fail(await(viewModel.newGetDetailAddress, before)).message)
    }
}
