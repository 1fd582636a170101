package com.velmebex.express.problematic

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.netx.SingleResult
import com.velmebex.express.record.CTestSession
import com.velmebex.express.network.await
import com.velmebex.express.record.CTestSession.Companion.awaitValue
import com.velmebex.problem.shipment.api.data.ChangeInfoBody
import com.velmebex.problem.shipment.api.data.ChangeProblematicBody
import com.velmebex.problem.shipment.api.data.ImageBody
import com.velmebex.problem.shipment.api.data.ImageVerifyBody
import com.velmebex.problem.shipment.impl.ProblemShipmentRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.RecordEndpoints

/**
 * Problem parcels: the courier side raises problems on two of the user's parcels; the repository
 * (as SingletonComponent builds it) counts and lists them, the user returns one to the sender and gives
 * the other a new receiver, after which both are solved; a second choice is refused. The
 * order-verification page checks a phone by its image code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class ProblemShipmentJobTest {

    @Test
    fun problemsAreCountedListedAndHandled() {
        val session = CTestSession("0121110001")
        session.parcel("VBP0000001", "0133333333")
        session.parcel("VBP0000002", "0144444444")
        val first = RecordEndpoints.reportProblem(session.server.state, "VBP0000001", "Address not found")
        val second = RecordEndpoints.reportProblem(session.server.state, "VBP0000002", "Receiver refused")
        val repository = ProblemShipmentRepository(session.autoUserRetrofit(), session.flashGateWayRetrofit())

        val count = await { repository.getUntreatNum() } as SingleResult.Success
        assertEquals(2, count.data!!.untreated_diff_heart_beat)
        val pending = await { repository.getProblematicList(1, "USER_PENDING") } as SingleResult.Success
        assertEquals(listOf("VBP0000001", "VBP0000002"), pending.data!!.list.map { it.pno })
        assertEquals("Receiver refused", pending.data!!.list[1].diff_marker_category_text)
        assertTrue(pending.data!!.last_page)

        val returned = await {
            repository.changeProblematicStatus(
                ChangeProblematicBody("CUSTOMER_RETURN_SRC",
                    "VBP0000001", first.get("customer_diff_id").asString)
            )
        }
        assertTrue(returned is SingleResult.Success)
        val changed = await {
            repository.changeParcelInfo(
                ChangeInfoBody("Hana", "0155555555", "", "3 Jalan Baru", "VBP0000002", second.get("customer_diff_id").asString)
            )
        }
        assertTrue(changed is SingleResult.Success)

        assertEquals(0, (await { repository.getUntreatNum() } as SingleResult.Success).data!!.untreated_diff_heart_beat)
        val solved = await { repository.getProblematicList(1, "SOLVED") } as SingleResult.Success
        assertEquals(listOf("Return to sender", "Deliver to the new receiver"), solved.data!!.list.map { it.negotiation_result_text })

        val again = await {
            repository.changeProblematicStatus(
                ChangeProblematicBody("DISCARD_RETURN_BKK", "VBP0000001", first.get("customer_diff_id").asString)
            )
        } as SingleResult.Fail
        assertEquals("This parcel has already been handled", again.message)
    }

    @Test
    fun theVerificationPageChecksThePhoneByItsImageCode() {
        val session = CTestSession("0121110002")
        val viewModel = ProblematicViewModel(
            ProblemShipmentRepository(session.autoUserRetrofit(), session.flashGateWayRetrofit())
        )
        viewModel.getImageCode(ImageBody("0166666666"))
        assertTrue(awaitValue { viewModel.getImageCode.value } is SingleResult.Success)

        viewModel.verifyImageCode(ImageVerifyBody("0166666666", "0000", 0))
        val wrong = awaitValue { viewModel.verifyImageCode.value } as SingleResult.Fail
        assertEquals("The image code is wrong", wrong.message)

        val issued = session.server.state.table("problem_image_codes").last { it.get("phone").asString == "0166666666" }
        viewModel.verifyImageCode.value = null
        viewModel.verifyImageCode(ImageVerifyBody("0166666666", issued.get("code").asString, 1))
        val page = awaitValue { viewModel.verifyImageCode.value } as SingleResult.Success
        assertTrue(page.data!!.url.contains("phone=0166666666"))
    }
}
