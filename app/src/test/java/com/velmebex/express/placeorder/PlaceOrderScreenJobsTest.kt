package com.velmebex.express.placeorder

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import appprofile.AppProfileConfig
import com.huawei.hms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.velmebex.common.TypeAndWeightFragment
import com.velmebex.common.record.MyParcelListFragment
import com.velmebex.configuration.api.data.ConfigItem
import com.velmebex.enterpriseuser.KaTestSession
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.warehouse.data.WarehouseAddressData
import com.velmebex.express.address.DefaultAddressSupplier
import com.velmebex.express.address_lib.AddressTableItem
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.biz.speed.ServicePromotionData
import com.velmebex.express.biz.speed.ServicePromotionItemData
import com.velmebex.express.coupon.CouponDialog
import com.velmebex.express.coupon.CouponTabLayout
import com.velmebex.express.location.LocationConfirmFragmentHw
import com.velmebex.express.main.ui.UserMainActivity
import com.velmebex.express.my.R
import com.velmebex.express.network.TestServer
import com.velmebex.express.network.signInConsumer
import com.velmebex.express.placeorder.adapter.NewPrintOrderProductAdapter
import com.velmebex.express.placeorder.adapter.ProductAdapter
import com.velmebex.express.record.CUserMyParcelListFragment
import com.velmebex.express.user.api.common.AddressData
import com.velmebex.express.placeorder.view.PromotionDialog
import com.velmebex.express.user.api.UserCacheService
import com.velmebex.express.user.common.UserDataServiceFileImpl
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl
import com.velmebex.widget.tabview.PriceView
import com.velmebex.widget.tabview.UserTabView
import money.MoneyFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The order-placing jobs through their screens, opened as the program opens them, under the app's own
 * DI component (VelmeBexApplication) and against the server stand-in: the consumer's order form from the
 * deliver tab with two parcels, a parcel sent again from the parcel list (consumer
 * and enterprise forms) and placed from a warehouse, a placed order's receiver changed
 * and the print order's services.
 */
@RunWith(RobolectricTestRunner::class)
class PlaceOrderScreenJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private val sender = AddressData(
        "Aina", "0123006000", "0123006000", "MY", "MY14", "MY1401", "MY140104",
        "Kuala Lumpur", "Kuala Lumpur", "City Centre", "12 Jalan Hang Kasturi", "50050", false, true
    )

    @Before
    fun startServer() {
        TestServer.server
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(what, System.currentTimeMillis() < end)
            idle()
            Thread.sleep(5)
        }
    }

    /** A tap as a person makes it: the screens ignore a second tap on a view within 600 ms. */
    private fun tap(view: View) {
        Thread.sleep(650)
        view.performClick()
        idle()
    }

    private fun FragmentManager.all(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.all() }

    /** The page of that class the activity shows (the last one started), once its view is there. */
    private fun <F : Fragment> FragmentActivity.page(type: Class<F>): F {
        var found: F? = null
        waitFor("${type.simpleName} did not open") {
            found = supportFragmentManager.all().lastOrNull { it.javaClass == type && it.view != null && !it.isRemoving }?.let(type::cast)
            found != null
        }
        return found!!
    }

    /** The dialog of that class the activity shows, once it is showing. */
    private fun <D : DialogFragment> FragmentActivity.shown(type: Class<D>): android.app.Dialog {
        var found: D? = null
        waitFor("${type.simpleName} is not shown") {
            found = supportFragmentManager.all().lastOrNull { it.javaClass == type }?.let(type::cast)
            found?.dialog?.isShowing == true
        }
        return found!!.dialog!!
    }

    /** Forgets the pages started so far, so that the next one read is the one the next tap starts. */
    private fun drain(activity: Activity) {
        while (shadowOf(activity).nextStartedActivityForResult != null) Unit
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun <V : View> Fragment.at(id: Int): V = requireView().findViewById(id)

    private fun shell(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(UserShellActivity::class.java, intent).setup().get()

    private fun latestDialog(before: android.app.Dialog?): android.app.Dialog {
        waitFor("no dialog") { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog()
    }

    private fun rows(list: RecyclerView, count: Int) {
        waitFor("the list has not ${count} rows") { (list.adapter?.itemCount ?: 0) == count }
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
    }

    /** Taps the entry that starts a page for a result, and answers as that page answers. */
    private fun answer(activity: Activity, entry: View, data: Intent) {
        drain(activity)
        tap(entry)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertTrue("the form started no page", started != null)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        idle()
    }

    /** The type-and-weight page's answer. */
    private fun typeAndWeight(kg: Double) = Intent().putExtra(
        "type_weight_data", TypeAndWeightFragment.TypeWeightData(ConfigItem(1L, "Documents"), kg, 0, null, null, null)
    )

    /**
     * The service page (ServiceAndChargeFragment) the parcel form opens: its products come from the rate
     * endpoint ([offered] of them: Standard and Speed, or Standard alone where speed does not reach); the payment
     * can't be chosen before a product; the [product] is taken, then a settlement type from the payment row, which
     * enables confirm.
     */
    private fun chooseService(activity: FragmentActivity, form: BasePlaceOrderFragment, product: Int = 0, payer: Int = 1, offered: Int = 2) {
        routeChecked(form)
        tap(form.at(R.id.service_and_price))
        val service = activity.page(ServiceAndChargeFragment::class.java)
        val products = service.at<RecyclerView>(R.id.recycler_product)
        rows(products, offered)
        tap(service.at(R.id.paymentType))
        assertEquals(app.getString(R.string.please_select_delivery_product), ShadowToast.getTextOfLatestToast())
        rows(products, offered)
        products.findViewHolderForAdapterPosition(product)!!.itemView.performClick()
        idle()
        assertFalse(service.at<View>(R.id.confirm_service_charge).isEnabled)
        choosePayer(service.at(R.id.paymentType), payer)
        waitFor("a settlement type does not enable confirm") { service.at<View>(R.id.confirm_service_charge).isEnabled }
        waitFor("the payer was not priced") { (products.adapter as ProductAdapter).mDatas!![product].rates[0].settlement_type == payer }
        tap(service.at(R.id.confirm_service_charge))
        waitFor("the service page did not close") { service.view == null || service.isRemoving || !service.isAdded }
        waitFor("the form shows no price") { form.at<TextView>(R.id.fill_est_price).text.toString() != "RM0.00" }
    }

    /** Taps the payment [row], which offers the chosen product's payers once each, and picks [payer] (its settlement type). */
    private fun choosePayer(row: View, payer: Int) {
        val shown = ShadowDialog.getShownDialogs().size
        tap(row)
        waitFor("no settlement types were offered") { ShadowDialog.getShownDialogs().drop(shown).any { it is AppCompatAlertDialog && it.isShowing } }
        val list = ShadowDialog.getShownDialogs().drop(shown).filterIsInstance<AppCompatAlertDialog>().last().listView
        val payers = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(payers.distinct(), payers)
        list.performItemClick(null, payer - 1, 0)
        idle()
    }

    /** Submits the order form: its notice is confirmed, then the pickup point the location page confirms. */
    private fun confirmAndLocate(activity: FragmentActivity, order: Fragment) {
        drain(activity)
        val before = ShadowDialog.getLatestDialog()
        tap(order.at(R.id.submit_order))
        val confirm = latestDialog(before) as AlertDialog
        assertEquals(app.getString(R.string.confirm_order), confirm.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var location: ShadowActivity.IntentForResult? = null
        waitFor("the pickup point was not asked") { shadowOf(activity).nextStartedActivityForResult?.also { location = it } != null }
        assertEquals(LocationConfirmFragmentHw::class.java.canonicalName, location!!.intent.getStringExtra("fragment_class_name"))
        shadowOf(activity).receiveResult(
            location!!.intent, Activity.RESULT_OK,
            Intent().putExtra(LocationConfirmFragmentHw.USER_LOCATION, LatLng(3.1456, 101.6953)).putExtra("only_maps_size", false)
        )
        idle()
    }

    /** The consumer's order form, as the deliver tab's entry opens it, with the default sender set. */
    private fun openOrderForm(): FillOrderActivity {
        DefaultAddressSupplier.setDefaultDeliverAddress(sender)
        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java)).setup().get()
        tap(main.findViewById(R.id.tab_deliver))
        while (shadowOf(app).nextStartedActivity != null) Unit
        tap(main.findViewById(R.id.inputOrder))
        val formIntent = shadowOf(app).nextStartedActivity!!
        assertEquals(CUserDeliveryFragment::class.java.canonicalName, formIntent.getStringExtra("fragment_class_name"))
        return Robolectric.buildActivity(FillOrderActivity::class.java, formIntent).setup().get()
    }

    /** The consumer's order form's first parcel (CReceiverFillFragment), with [to] as its receiver and [kg] of documents. */
    private fun receiverForm(to: AddressData, kg: Double): Pair<FillOrderActivity, CReceiverFillFragment> {
        val activity = openOrderForm()
        tap(activity.page(CUserDeliveryFragment::class.java).at(R.id.start_fill))
        val form = activity.page(CReceiverFillFragment::class.java)
        answer(activity, form.at(R.id.address_from_books), Intent().putExtra("address_data", to))
        answer(activity, form.at(R.id.typeAndWeight), typeAndWeight(kg))
        return activity to form
    }

    /** The receiver's route check has answered (its refusal, for a route that does not fly, is toasted). */
    private fun routeChecked(form: BasePlaceOrderFragment) =
        waitFor("the route was not checked") { form.configViewModel.airTransport.value != null }

    // From the deliver tab the consumer's order form opens; an empty order is refused;
    // two parcels are filled (receiver from the address book, type and weight, product) and come back to
    // the form; the island receiver's notice, the insurance and box-shield offers show; the order is
    // submitted with the confirmed pickup point and the server keeps both parcels.
    @Test
    fun aConsumerPlacesAnOrderOfTwoParcelsFromTheDeliverTab() {
        val user = signInConsumer("0123006001")
        UserDataServiceFileImpl(app).saveUser(user)

        val activity = openOrderForm()
        val order = activity.page(CUserDeliveryFragment::class.java)

        tap(order.at(R.id.submit_order))
        assertEquals(app.getString(R.string.hintNoReceiverAddress), ShadowToast.getTextOfLatestToast())

        // The first parcel: an island receiver, 1.5 kg, offered Standard alone; the insurance is offered (HappyReturnCallback).
        tap(order.at(R.id.start_fill))
        val first = activity.page(CReceiverFillFragment::class.java)
        tap(first.at(R.id.fill_done))
        assertEquals(app.getString(R.string.please_fill_receive_msg), ShadowToast.getTextOfLatestToast())
        val before = ShadowDialog.getLatestDialog()
        answer(activity, first.at(R.id.address_from_books), Intent().putExtra("address_data", receiver("Mei", "0131110001", "02", "0201", "020101", "07000")))
        val island = latestDialog(before) as AlertDialog
        assertEquals("Parcels to this island take 2 to 3 more days", shadowOf(island).message.toString())
        island.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        answer(activity, first.at(R.id.typeAndWeight), typeAndWeight(1.5))
        val offer = activity.shown(RecommendInsuranceDialog::class.java)
        assertTrue(offer.findViewById<TextView>(R.id.recommend_insurance_msg).text.startsWith("Add insurance"))
        offer.findViewById<View>(R.id._cancel_recommend_insurance).performClick()
        idle()
        chooseService(activity, first, offered = 1) // speed does not reach the island
        tap(first.at(R.id.fill_done))
        waitFor("the first parcel did not come back") { order.at<TextView>(R.id.tvparcelNumber).text.toString() == "1" }

        // The second parcel: 6 kg, in the sender's city; the box-shield cover is offered with its fee
        // (OpdInsureCallback), and a COD of RM600 brings the insurance promotion (PromotionAlert).
        tap(order.at(R.id.start_fill))
        val second = activity.page(CReceiverFillFragment::class.java).also { assertTrue(it !== first) }
        answer(activity, second.at(R.id.address_from_books), Intent().putExtra("address_data", receiver("Ravi", "0131110002", "MY14", "MY1401", "MY140102", "56000")))
        answer(activity, second.at(R.id.typeAndWeight), typeAndWeight(6.0))
        val shield = activity.shown(RecommendBoxShieldDialog::class.java)
        // 6 kg: the stand-in's OPD fee, 2.00 + 6 x 0.50.
        assertEquals("RM5.00", shield.findViewById<TextView>(R.id.recommend_box_shield_fee).text.toString())
        assertTrue(shield.findViewById<TextView>(R.id.recommend_box_shield_msg).text.startsWith("Add box-shield cover"))
        shield.findViewById<View>(R.id._cancel_box_shield).performClick()
        idle()
        val beforePromotion = ShadowDialog.getLatestDialog()
        second.at<EditText>(R.id.codInput).setText("600")
        val promotion = latestDialog(beforePromotion) as AlertDialog
        assertEquals(
            "Parcels with COD of RM500 or more are better insured: add declared-value insurance?",
            shadowOf(promotion).message.toString()
        )
        assertEquals(app.getString(R.string.buy), promotion.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        promotion.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        second.at<EditText>(R.id.codInput).setText("")
        idle()
        chooseService(activity, second, product = 1, payer = 2)
        tap(second.at(R.id.fill_done))
        waitFor("the second parcel did not come back") { order.at<TextView>(R.id.tvparcelNumber).text.toString() == "2" }

        confirmAndLocate(activity, order)
        val accountId = user.profile!!.id.toString()
        fun placed() = synchronized(TestServer.server.state) {
            TestServer.server.state.table("orders").lastOrNull { it.get("account_id")?.asString == accountId }
        }
        waitFor("the order was not placed") { placed() != null }
        val orderNo = placed()!!.get("order_no").asString
        val parcels = synchronized(TestServer.server.state) {
            TestServer.server.state.table("parcels").filter { it.get("order_no")?.asString == orderNo }
        }
        assertEquals(listOf("Mei", "Ravi"), parcels.map { it.get("dst_name").asString })
        assertEquals(listOf(1500L, 6000L), parcels.map { it.get("weight").asLong })
        // the product and payer chosen on each parcel's service page
        assertEquals(listOf(listOf(1, 1), listOf(2, 2)), parcels.map { listOf(it.get("express_category").asInt, it.get("settlement_type").asInt) })
    }

    // Consumer: "send again" on a sent parcel of the parcel list opens the resend form filled
    // from that parcel; without type and weight it is refused with the form's message; filled, it hands
    // the parcel to the consumer's order form, which shows it.
    @Test
    fun aConsumerSendsAParcelAgainFromTheParcelList() {
        val user = signInConsumer("0123006002")
        UserDataServiceFileImpl(app).saveUser(user)
        sentParcel(user.profile!!.id.toString(), "VBAGAIN0001", "Farid")
        sentParcel(user.profile!!.id.toString(), "VBAGAIN0002", "Gina")

        val main = Robolectric.buildActivity(UserMainActivity::class.java, Intent(app, UserMainActivity::class.java).putExtra("index", "2"))
            .setup().get()
        val list = main.page(CUserMyParcelListFragment::class.java) as MyParcelListFragment
        val parcels = list.at<RecyclerView>(R.id.parcelRecyclerView)
        rows(parcels, 2)
        while (shadowOf(app).nextStartedActivity != null) Unit
        // Newest first: the second row is Farid's parcel.
        tap(parcels.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.price_again))
        val againIntent = shadowOf(app).nextStartedActivity!!
        assertEquals(PackageAgainSendFillFragment::class.java.canonicalName, againIntent.getStringExtra("fragment_class_name"))
        val activity = shell(againIntent)
        val again = activity.page(PackageAgainSendFillFragment::class.java)
        assertEquals("Farid", again.at<EditText>(R.id.receiverName).text.toString())
        assertEquals("12 Jalan Sungai", again.at<EditText>(R.id.receiverAddress).text.toString())
        routeChecked(again)

        tap(again.at(R.id.fill_done))
        assertEquals(app.getString(R.string.type_or_weight_is_null), ShadowToast.getTextOfLatestToast())
        answer(activity, again.at(R.id.typeAndWeight), typeAndWeight(2.0))
        chooseService(activity, again)
        drain(activity)
        tap(again.at(R.id.fill_done))

        val deliveryIntent = shadowOf(app).nextStartedActivity!!
        assertEquals(CUserDeliveryFragment::class.java.canonicalName, deliveryIntent.getStringExtra("fragment_class_name"))
        assertTrue(activity.isFinishing)
        val delivery = shell(deliveryIntent).page(CUserDeliveryFragment::class.java)
        waitFor("the parcel is not on the order form") { delivery.at<TextView>(R.id.tvparcelNumber).text.toString() == "1" }
        assertEquals("Farid  0131234567", delivery.at<TextView>(R.id.contactInfo).text.toString())
    }

    // Enterprise: the KA resend form (BPackageAgainSendFillFragment), opened with what the parcel
    // list hands it, for a parcel that flies (peninsula to Sabah): saving without the declared value the
    // flight needs gives the form's message; with it, the parcel goes to the KA order form.
    @Test
    fun anEnterpriseUserSendsAParcelAgainThatFlies() {
        val accountId = KaTestSession("again-" + System.nanoTime()).accountId
        // Kept where the screens' injected user cache reads the signed-in enterprise user.
        KAUserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().kaUser()!!)
        val item = OrderListData(
            id = "1", pno = "VBKAAGAIN1", src_name = "Store", src_phone = "0311112222", src_country_code = "MY",
            src_province_code = "MY14", src_city_code = "MY1401", src_district_code = "MY140104", src_province_name = "Kuala Lumpur",
            src_city_name = "Kuala Lumpur", src_district_name = "City Centre", src_detail_address = "Lot 5", src_postal_code = "50050",
            dst_name = "Chong", dst_phone = "0166666666", dst_country_name = "Malaysia", dst_country_code = "MY",
            dst_province_code = "MY12", dst_province_name = "Sabah", dst_city_code = "MY1201", dst_city_name = "Kota Kinabalu",
            dst_district_code = "MY120101", dst_district_name = "Kota Kinabalu", dst_postal_code = "88000", dst_detail_address = "3 Lorong Tiga"
        )
        // As MyParcelListFragment.packageAgain builds it for a user without a consumer account.
        val placeOrder = PlaceOrder().apply {
            phone = item.dst_phone; name = item.dst_name; detail_address = item.dst_detail_address; phone2 = item.dst_phone
            mDeliverAddressData = AddressData(item.src_name, item.src_phone, item.src_phone, item.src_country_code, item.src_province_code,
                item.src_city_code, item.src_district_code, item.src_province_name, item.src_city_name, null, item.src_detail_address,
                item.src_postal_code, false, false)
            mReceiverAddressTableItem = AddressTableItem(item.dst_country_name, item.dst_country_code, item.dst_province_name,
                item.dst_province_code, item.dst_city_name, item.dst_city_code, item.dst_district_name, item.dst_district_code, item.dst_postal_code)
            pno = item.pno
        }
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", BPackageAgainSendFillFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putSerializable("package_data", placeOrder); putSerializable("order_data", item) })
        val activity = shell(intent)
        val again = activity.page(BPackageAgainSendFillFragment::class.java)
        waitFor("the route is not known to fly") { again.orderData.airTransport }
        answer(activity, again.at(R.id.typeAndWeight), typeAndWeight(1.0))
        chooseService(activity, again)

        drain(activity)
        tap(again.at(R.id.fill_done))
        assertEquals(
            app.getString(R.string.please_input_declared_value) +
                String.format(app.getString(R.string.only_input_1_50000), CogsValidator.divideCod(AppProfileConfig.getCustomAppProfile("cogs_max_insure"))),
            ShadowToast.getTextOfLatestToast()
        )
        assertEquals(null, shadowOf(app).nextStartedActivity)

        again.at<TextView>(R.id._cogs_declared_value).text = "300"
        tap(again.at(R.id.fill_done))
        val kaOrder = shadowOf(app).nextStartedActivity!!
        assertEquals(BUserDeliveryFragment::class.java.canonicalName, kaOrder.getStringExtra("fragment_class_name"))
        val handed = kaOrder.getBundleExtra("params")!!.getSerializable("place_order_data") as PlaceOrder
        assertEquals(listOf("Chong", "VBKAAGAIN1"), listOf(handed.name, handed.pno))
        assertEquals(30000, handed.cogs_amount)

        // The KA order form gets the parcel; without a warehouse it is refused with the form's
        // message; with the warehouse chosen and the pickup point confirmed, the order goes to a courier.
        val warehouse = JsonObject().apply {
            addProperty("id", "W-" + System.nanoTime()); addProperty("account_id", accountId)
            addProperty("name", "Store"); addProperty("phone", "0311112222"); addProperty("province_code", "MY14")
            addProperty("city_code", "MY1401"); addProperty("district_code", "MY140104"); addProperty("postal_code", "50050")
            addProperty("detail_address", "Lot 5")
        }
        synchronized(TestServer.server.state) { TestServer.server.state.table("warehouses").add(warehouse) }
        val kaActivity = shell(kaOrder)
        val kaForm = kaActivity.page(BUserDeliveryFragment::class.java)
        waitFor("the parcel is not on the KA order form") { kaForm.at<TextView>(R.id.tvparcelNumber).text.toString() == "1" }
        tap(kaForm.at(R.id.submit_order))
        assertEquals(app.getString(R.string.chooseWarehouse), ShadowToast.getTextOfLatestToast())
        answer(kaActivity, kaForm.at(R.id.deliveryInfo), Intent().putExtra("warehouseData", Gson().fromJson(warehouse, WarehouseAddressData::class.java)))
        confirmAndLocate(kaActivity, kaForm)
        waitFor("the KA order was not placed") {
            synchronized(TestServer.server.state) { TestServer.server.state.table("orders").any { it.get("account_id")?.asString == accountId } }
        }
        val kaParcel = synchronized(TestServer.server.state) { TestServer.server.state.table("parcels").last { it.get("account_id")?.asString == accountId } }
        assertEquals("Chong", kaParcel.get("dst_name").asString)
    }

    // The KA receiver-alter form, opened with the order its task list hands it, loads the placed
    // order; an emptied receiver is refused with the form's message; the changed receiver is sent, the
    // server's parcel of the order holds it with its payer (receiver pays) kept, and the page closes.
    @Test
    fun anEnterpriseUserChangesTheReceiverOfAPlacedOrder() {
        val session = KaTestSession("alter-" + System.nanoTime())
        KAUserDataServiceFileImpl(app).saveUser(UserCacheService.getInstance().kaUser()!!)
        session.submitTask(listOf(KaTestSession.parcel("Ali", grams = 1500L).copy(settlement_type = 2)))
        val orderId = session.rows("orders").last().get("id").asString

        // As OrderTaskDetailFragment.openAlterFragment hands it: the order of the task's list.
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", BReceiverAlterFillFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply { putSerializable("parcelData", OrderListData(id = orderId, dst_name = "Ali")) })
        val activity = shell(intent)
        val alter = activity.page(BReceiverAlterFillFragment::class.java)
        waitFor("the order was not loaded") { alter.at<EditText>(R.id.receiverName).text.toString() == "Ali" }
        routeChecked(alter)
        // the loaded order is priced again, and that quote (its product and payer) applied to it
        waitFor("the order was not priced again") { alter.orderData.rateBatch != null }

        alter.at<EditText>(R.id.receiverName).setText("")
        tap(alter.at(R.id.fill_done))
        assertEquals(app.getString(R.string.please_fill_receive_msg), ShadowToast.getTextOfLatestToast())

        alter.at<EditText>(R.id.receiverName).setText("Chong")
        alter.at<EditText>(R.id.receiverAddress).setText("3 Lorong Tiga")
        tap(alter.at(R.id.fill_done))
        fun parcel() = synchronized(TestServer.server.state) { TestServer.server.state.find("parcels", "order_id", orderId) }
        waitFor("the change was not sent") { parcel().get("dst_name").asString == "Chong" }
        assertEquals("3 Lorong Tiga", parcel().get("dst_detail_address").asString)
        assertEquals(2, parcel().get("settlement_type").asInt)
        waitFor("the page did not close") { activity.isFinishing }
    }

    // The print order's service page lists the products the label rate endpoint prices for the
    // route; confirming offers the extra services once, and buying none is refused with the page's message.
    @Test
    fun aPrintOrderGetsItsProductAndServices() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123006005"))
        val data = PrintOrderData().apply { settlement_type = 1; mIsShowPromotionDialog = true }
        val intent = Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", PrintOrderServiceFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                putSerializable(PrintOrderServiceFragment.PRINT_ORDER_DATA_KEY, data)
                putSerializable("ServicePromotionData", ServicePromotionData(listOf(ServicePromotionItemData("currency", true))))
                putSerializable(PrintOrderServiceFragment.ADDRESS_DATA_KEY,
                    LabelRateBatchBody("MY", "MY14", "MY1401", "MY140104", "50050", "MY", "MY07", "MY0701", "MY070101", "10200", 1))
            })
        val activity = shell(intent)
        val page = activity.page(PrintOrderServiceFragment::class.java)
        rows(page.at(R.id.recycler_product), 2)

        tap(page.at(R.id.confirm_service_charge))
        val offer = activity.shown(PromotionDialog::class.java)
        ShadowToast.reset()
        tap(offer.findViewById(R.id.dialog_promotion_purchase))
        assertEquals(app.getString(R.string.please_select_purchase_service), ShadowToast.getTextOfLatestToast())
    }

    // Coupons: a consumer who may use coupons and holds two in the stand-in gets the coupon
    // row on the service page of the order form; for the bulky product it is refused with the row's own
    // message; with the standard product the coupon dialog takes one of the two codes, the row shows it
    // and the form's price is the parcel's less that coupon.
    @Test
    fun aConsumerPicksACouponOnTheServicePage() {
        val mobile = "0123006007"
        val accountId = signInConsumer(mobile).profile!!.id.toString()
        synchronized(TestServer.server.state) {
            val state = TestServer.server.state
            state.find("accounts", "id", accountId).addProperty("use_promo_enable", true)
            for ((code, cents) in listOf("SAVE5" to 500L, "SAVE8" to 800L)) state.table("coupons").add(JsonObject().apply {
                addProperty("account_id", accountId); addProperty("promo_code", code); addProperty("promo_amount", cents)
            })
        }
        // signed in again, the profile carries the flag; kept where the login keeps the user
        UserDataServiceFileImpl(app).saveUser(signInConsumer(mobile))
        val (activity, form) = receiverForm(receiver("Ravi", "0131110003", "MY14", "MY1401", "MY140102", "56000"), 25.0)
        routeChecked(form)
        tap(form.at(R.id.service_and_price))
        val service = activity.page(ServiceAndChargeFragment::class.java)
        val products = service.at<RecyclerView>(R.id.recycler_product)
        val coupon = service.at<CouponTabLayout>(R.id.coupon)
        // 25 kg: standard, speed and bulky; the coupon is refused for bulky
        rows(products, 3)
        products.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        idle()
        assertEquals(View.VISIBLE, coupon.visibility)
        tap(coupon.mServicesCheck)
        assertEquals(app.getString(R.string.coupon_code_is_not_available_for_bulky_parcels), ShadowToast.getTextOfLatestToast())
        assertFalse(coupon.isChecked)

        rows(products, 3)
        products.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        tap(coupon.mServicesCheck)
        val dialog = activity.shown(CouponDialog::class.java)
        dialog.findViewById<EditText>(R.id._edit).setText("SAVE8")
        tap(dialog.findViewById(R.id._confirm))
        assertEquals("SAVE8", coupon.mServicesAmount.text.toString())
        waitFor("the coupon was not priced") { (products.adapter as ProductAdapter).mDatas!![0].rates[0].promo_amount == 800L }
        // the new quote is taken by choosing the product again, as on the page
        rows(products, 3)
        products.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        tap(service.at(R.id.confirm_service_charge))
        // 25 kg within the city: RM5.00 + 24 x RM1.00, less the RM8.00 coupon
        waitFor("the form shows no price") { form.at<TextView>(R.id.fill_est_price).text.toString() != "RM0.00" }
        assertEquals("RM" + MoneyFormatter.getMoneyText(2900 - 800), form.at<TextView>(R.id.fill_est_price).text.toString())
    }

    // On the consumer's form a COD re-quotes the priced parcel and the estimate follows the new quote
    // (RatesApplyHandler); a COD above the server's cap (RM5,000), which the form's own limit (RM7,000) lets through,
    // is refused, the COD field loses the focus and the form's price is reset (PriceErrorHandler).
    @Test
    fun theFormsEstimateFollowsItsRequote() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123006052"))
        val (activity, form) = receiverForm(receiver("Ravi", "0131110052", "MY14", "MY1401", "MY140102", "56000"), 12.0)
        chooseService(activity, form)
        val estimate = form.at<TextView>(R.id.fill_est_price)
        val cod = form.at<EditText>(R.id.codInput)
        // 12 kg within the city: RM5.00 + 11 x RM1.00, then the COD's fee, RM1.00
        assertEquals("RM16.00", estimate.text.toString())
        cod.setText("40")
        waitFor("the estimate does not follow the re-quote") { estimate.text.toString() == "RM17.00" }
        // the first COD of RM500 or more brings the insurance offer instead of a quote; declined, the next is quoted
        val before = ShadowDialog.getLatestDialog()
        cod.setText("6000")
        (latestDialog(before) as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue("the COD field does not take the focus", cod.requestFocus())
        cod.setText("6000")
        waitFor("the refused COD did not reset the form") { estimate.text.toString() == "RM0.00" }
        assertEquals(app.getString(R.string.please_reselect_service_and_charge), ShadowToast.getTextOfLatestToast())
        assertFalse("the refusal (100307) leaves the COD field", cod.isFocused)
    }

    // a lone decimal point typed into the COD of a user with two-decimal CODs is no amount yet: the form keeps it
    @Test
    fun aLoneDecimalPointIsNoCodYet() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123006069").apply { profile!!.support_two_decimal_cod_enabled = true })
        val (activity, form) = receiverForm(receiver("Ravi", "0131110069", "MY14", "MY1401", "MY140102", "56000"), 12.0)
        chooseService(activity, form)
        val cod = form.at<EditText>(R.id.codInput)
        cod.setText(".")
        assertEquals(".", cod.text.toString())
    }

    // A receiver in an up-country zone (22200) is quoted its fee: the form's estimate includes it, and its
    // breakdown's freight row says so (PricePopWindow).
    @Test
    fun anUpcountryReceiversEstimateCarriesItsFee() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123006056"))
        val (activity, form) = receiverForm(receiver("Wan", "0131110056", "MY11", "MY1101", "MY110101", "22200"), 12.0)
        chooseService(activity, form)
        // 12 kg to another province: RM9.00 + 11 x RM2.00, and the zone's fee, RM5.00
        assertEquals("RM36.00", form.at<TextView>(R.id.fill_est_price).text.toString())
        tap(form.at(R.id.fill_est_price))
        val breakdown = form.popWindow!!.contentView.findViewById<RecyclerView>(R.id.recycler_price).also { rows(it, 2) }
        val freight = breakdown.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<PriceView>(R.id.amount_view)
        assertEquals("Freight(incl. upcountry fee 5.00)", freight.priceName.text.toString())
    }

    // The payer: the label's service page offers the chosen product's payers once, and the payer and
    // product chosen come back to the label (the consumer's page: the two-parcel order).
    @Test
    fun theChosenPayerAndProductReachTheLabel() {
        UserDataServiceFileImpl(app).saveUser(signInConsumer("0123006033"))
        val label = shell(Intent(app, UserShellActivity::class.java)
            .putExtra("fragment_class_name", PrintOrderServiceFragment::class.java.canonicalName)
            .putExtra("params", Bundle().apply {
                putSerializable(PrintOrderServiceFragment.PRINT_ORDER_DATA_KEY, PrintOrderData())
                putSerializable(PrintOrderServiceFragment.ADDRESS_DATA_KEY,
                    LabelRateBatchBody("MY", "MY14", "MY1401", "MY140104", "50050", "MY", "MY07", "MY0701", "MY070101", "10200", 1))
            }))
        val page = label.page(PrintOrderServiceFragment::class.java)
        val products = page.at<RecyclerView>(R.id.recycler_product).also { rows(it, 2) }
        tap(products.findViewHolderForAdapterPosition(1)!!.itemView)
        val rates = (products.adapter as NewPrintOrderProductAdapter).mDatas!!
        val speed = rates[1]
        choosePayer(page.at<UserTabView>(R.id.paymentType).tvMiddle, 2)
        waitFor("the payer was not priced") { rates[1] !== speed }
        tap(page.at(R.id.confirm_service_charge))
        val chosen = shadowOf(label).resultIntent.getSerializableExtra(PrintOrderServiceFragment.PRINT_ORDER_DATA_KEY) as PrintOrderData
        assertEquals(listOf(2, 2), listOf(chosen.express_category, chosen.settlement_type))
    }

    private fun receiver(name: String, phone: String, province: String, city: String, district: String, postal: String) = AddressData(
        name, phone, phone, "MY", province, city, district, "Province $province", "City $city", "District $district",
        "${name}'s house, 1 Jalan Satu", postal, false, false
    )

    /** A sent parcel of the account in the server's parcels table, as placing an order leaves it. */
    private fun sentParcel(accountId: String, pno: String, receiver: String) = synchronized(TestServer.server.state) {
        TestServer.server.state.table("parcels").add(JsonObject().apply {
            addProperty("pno", pno)
            addProperty("order_id", "none")
            addProperty("account_id", accountId)
            addProperty("state", 2)
            addProperty("src_name", "Aina"); addProperty("src_phone", "0123006000"); addProperty("src_country_code", "MY")
            addProperty("src_province_code", "MY14"); addProperty("src_city_code", "MY1401"); addProperty("src_district_code", "MY140104")
            addProperty("src_province_name", "Kuala Lumpur"); addProperty("src_city_name", "Kuala Lumpur")
            addProperty("src_district_name", "City Centre"); addProperty("src_detail_address", "12 Jalan Hang Kasturi")
            addProperty("src_postal_code", "50050")
            addProperty("dst_name", receiver); addProperty("dst_phone", "0131234567"); addProperty("dst_country_code", "MY")
            addProperty("dst_country_name", "Malaysia"); addProperty("dst_province_code", "MY07"); addProperty("dst_province_name", "Pulau Pinang")
            addProperty("dst_city_code", "MY0701"); addProperty("dst_city_name", "George Town"); addProperty("dst_district_code", "MY070101")
            addProperty("dst_district_name", "Georgetown"); addProperty("dst_postal_code", "10200")
            addProperty("dst_detail_address", "12 Jalan Sungai")
        })
    }
}
