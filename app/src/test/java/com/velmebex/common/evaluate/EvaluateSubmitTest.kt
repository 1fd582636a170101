/*
 * Runs the evaluation service's calls in order inside runBlocking, each awaited with
 * awaitFlashResponse. It fetches the PIE labels, gets an upload ticket for each photo, uploads the
 * photo through ImageUploader, then submits one DeliveryEvaluateBody. The stored evaluation and
 * what evaluateInfo returns are checked against the chosen label ids, their names and the photos'
 * object keys. Three refused submits are then checked by their messages.
 */
package com.velmebex.common.evaluate

import android.net.Uri
import com.velmebex.common.evaluate.data.DeliveryEvaluateBody
import com.velmebex.common.invoice.SignedInKaUser
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.tools.images.ImageUploader
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * Evaluating a delivery as the dialog does: labels, two photos uploaded with their tickets, submit;
 * a second evaluation of the same parcel, one without stars and one of a parcel not delivered yet are refused.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExpressApplication::class)
class EvaluateSubmitTest {

    @Test
    fun deliveryIsEvaluatedWithLabelsAndPhotos() = runBlocking {
        val user = SignedInKaUser("evaluator")
        val context = RuntimeEnvironment.getApplication()
        val service = evaluateService()

        val labels = service.labelList(BaseEvaluateFragment.PIE).awaitFlashResponse()!!.data!!
        val chosen = labels.pie_good.take(2).map { it.id }

        // Each photo is a 64-byte file holding the bytes 0 to 63, which is enough for an upload
        // without a real image.
        val keys = (1..2).map { n ->
            val photo = File(context.cacheDir, "evaluate_$n.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
            val ticket = service.evaluateImagePre("Android_Evaluate_${System.currentTimeMillis()}.jpg").awaitFlashResponse()!!.data!!
            // The ticket's endpoint, key id, signature, bucket, object key and date all go to the
            // upload. The returned URL must be the ticket's object_url, and the object key is what
            // the evaluation body carries.
            val url = ImageUploader.uploadFileUnRotate(context, ticket.endpoint, ticket.access_key_id, ticket.signature,
                ticket.bucket_name, ticket.object_key, Uri.fromFile(photo), ticket.date, true)
            assertEquals(ticket.object_url, url)
            ticket.object_key
        }

        // This parcel goes through both pickup and deliver; the last refusal below uses one with
        // pickup only.
        val pno = user.parcel("Ann", 900, "pickup", "deliver")
        val body = DeliveryEvaluateBody(5, "Fast and friendly", pno, chosen, keys, false)
        // A code of 1 is the accepted answer. The stored row is then looked up in the evaluations
        // table by the parcel number used as its key.
        assertEquals(1, service.pickupEvaluate(body).awaitFlashResponse()!!.code)
        val saved = user.server.state.find("evaluations", "key", pno)
        assertNotNull(saved)
        assertEquals(keys, saved!!.getAsJsonArray("images").map { it.asString })
        assertEquals(chosen, saved.getAsJsonArray("categories").map { it.asInt })

        val shown = service.evaluateInfo(pno).awaitFlashResponse()!!.data!!
        assertEquals(5f, shown.star_level)
        assertEquals(labels.pie_good.take(2).map { it.name }, shown.categories_names)
        assertEquals(keys, shown.image_dtos.map { it.object_key })

        assertEquals("This has already been evaluated", service.pickupEvaluate(body).awaitFlashResponse(false)!!.message)
        // The key is changed so this submit is not refused as a repeat before its zero stars are
        // looked at.
        assertEquals("Please choose a star rating",
            service.pickupEvaluate(body.copy(star_level = 0, key = "PNO-EV-2")).awaitFlashResponse(false)!!.message)
        assertEquals("The parcel has not been delivered yet",
            service.pickupEvaluate(body.copy(key = user.parcel("Ben", 900, "pickup"))).awaitFlashResponse(false)!!.message)
    }
}
