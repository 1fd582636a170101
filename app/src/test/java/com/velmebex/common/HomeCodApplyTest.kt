package com.velmebex.common

import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.await
import com.velmebex.express.network.postToServer
import com.velmebex.express.network.signInConsumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Applying for COD as a consumer (the apply button of CodApplyFragment, through applyCommonUserCod):
 * the application is taken once, and refused with the server's message while it is reviewed or a
 * COD bill is overdue.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class HomeCodApplyTest {

    private fun applications(accountId: String) =
        TestServer.server.state.table("cod_applications").filter { it.get("account_id").asString == accountId }

    @Test
    fun applicationIsTakenOnceAndASecondWaitsForTheReview() {
        val user = signInConsumer("0166000311")
        val accountId = user.profile!!.id.toString()

        assertEquals(true, await { requestCodApply(user) })
        assertEquals(listOf("0166000311"), applications(accountId).map { it.get("mobile").asString })
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        assertEquals(false, await { requestCodApply(user) })
        assertEquals("Your COD application is being reviewed", ShadowToast.getTextOfLatestToast())
        assertEquals(1, applications(accountId).size)
    }

    @Test
    fun anOverdueBillRefusesTheApplication() {
        val user = signInConsumer("0166000322")
        val accountId = user.profile!!.id.toString()
        postToServer("oms/customer/admin/cod_bill", """{"account_id":"$accountId","amount":2500,"due_date":"2020-03-01"}""")

        assertEquals(false, await { requestCodApply(user) })

        assertEquals("Please pay your overdue COD bills before applying for COD again", ShadowToast.getTextOfLatestToast())
        assertTrue(applications(accountId).isEmpty())
    }
}
