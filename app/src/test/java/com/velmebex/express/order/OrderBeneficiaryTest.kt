/*
 * Checks naming an insurance beneficiary against the test server. A person goes through the
 * fragment's addInsuranceBlock, and a company goes straight through InsuranceService, where the
 * server trims the name and refuses an empty registration number. The user cache is cleared and
 * the demo enterprise account is signed in first, because the fragment is handed that cache and
 * the assertions read its profile. A second sign-in at the end reloads that profile from the
 * server.
 */
package com.velmebex.express.order

import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.express.insurance.InsuranceService
import com.velmebex.express.insurance.data.BeneficiaryBody
import com.velmebex.express.network.await
import com.velmebex.express.user.api.UserCacheService
import kotlinx.coroutines.coroutineScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Name an insurance beneficiary (AddInsuranceFragment's addInsuranceBlock and InsuranceService). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class OrderBeneficiaryTest {

    @Test
    fun namesAPersonThenACompanyAndNeedsTheCompanyNumber() {
        val cache = UserCacheService.getInstance()
        // Clearing first keeps a profile left by an earlier test from answering the profile checks
        // below.
        cache.cleanUser()
        OrderTestSupport.signInKa()
        // The screen's block: the person is kept and the cached profile may now turn insurance on.
        val fragment = AddInsuranceFragment().apply { userCacheService = cache }
        val person = BeneficiaryBody(BeneficiaryBody.TYPE_PERSON, "Siti Aminah", 2L, "900101-14-5566")
        await { coroutineScope { addInsuranceBlock(person, fragment)(this) } }
        assertEquals(false, cache.kaUser()!!.profile!!.beneficiary_enabled)

        // The company skips the fragment and goes to the service, built on the shared client the
        // way the screens build it.
        val service = OrderTestSupport.service(InsuranceService::class.java)
        val company = BeneficiaryBody(BeneficiaryBody.TYPE_COMPANY, " Kedai Maju Sdn Bhd ", null, "201901000123")
        // The padded company name comes back trimmed, so the expected data is the same request
        // with only the name changed; code 1 means success, and the server's message is printed if
        // it is not.
        val kept = await { service.addBeneficiary(company).awaitFlashResponse() }!!
        assertEquals(kept.message, 1, kept.code)
        assertEquals(company.copy(beneficiary_name = "Kedai Maju Sdn Bhd"), kept.data)

        val refused = await {
            // The refusal is still returned as an envelope, so its code, which is not 1, and the
            // server's message can be checked.
            service.addBeneficiary(company.copy(credentials_number = "")).awaitFlashResponse(shouldNotify = false)
        }!!
        assertNotEquals(1, refused.code)
        assertEquals("Please enter the company registration number", refused.message)

        // The server keeps the change: a new sign-in brings the profile back with it.
        OrderTestSupport.signInKa()
        assertEquals(false, cache.kaUser()!!.profile!!.beneficiary_enabled)
    }
}
