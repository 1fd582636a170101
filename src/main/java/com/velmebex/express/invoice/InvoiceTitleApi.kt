/*
 * Two parallel sets of invoice calls with identical signatures, for the ordinary invoice and the
 * home_invoice (fh) form, followed by create, read, edit and delete of saved invoice titles. The
 * screens page through InvoiceResData until last_page is true.
 */
package com.velmebex.express.invoice

import com.velmebex.core.net.ResponseData
import com.velmebex.express.invoice.data.model.InvoiceRiseDetail
import com.velmebex.express.invoice.data.model.InvoiceRiseDetailBody
import com.velmebex.express.invoice.data.model.InvoiceTitleDataItem
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** Invoices of the signed-in customer ("home" is the fh form) and their saved titles. */
interface InvoiceTitleApi {
    /**
     * The date range and is_invoiced filter the items, and page picks the page within them.
     */
    @GET("oms/customer/app/invoice/list")
    fun getList(
        @Query("start_date") start: String,
        @Query("end_date") end: String,
        @Query("page") page: Int,
        @Query("is_invoiced") isInvoiced: Int
    ): Call<ResponseData<InvoiceResData>>

    /**
     * Covers the whole date range with no page, unlike getList.
     */
    @GET("oms/customer/app/invoice/select_all")
    fun selectAll(@Query("start_date") start: String, @Query("end_date") end: String): Call<ResponseData<SelectAll>>

    /**
     * The body's ids are the ids of the chosen InvoiceItemData.
     */
    @POST("oms/customer/app/invoice")
    fun createInvoice(@Body body: InvoiceData): Call<ResponseData<Any>>

    /**
     * The same as getList for the fh form; keep both sets in step when changing one.
     */
    @GET("oms/customer/app/home_invoice/list")
    fun homeGetList(
        @Query("start_date") start: String,
        @Query("end_date") end: String,
        @Query("page") page: Int,
        @Query("is_invoiced") isInvoiced: Int
    ): Call<ResponseData<InvoiceResData>>

    @GET("oms/customer/app/home_invoice/select_all")
    fun homeSelectAll(@Query("start_date") start: String, @Query("end_date") end: String): Call<ResponseData<SelectAll>>

    @POST("oms/customer/app/home_invoice")
    fun homeCreateInvoice(@Body body: InvoiceData): Call<ResponseData<Any>>

    /**
     * Titles come back as a bare list with no last_page flag.
     */
    @GET("oms/customer/app/invoice_title/list")
    fun getInvoiceTitleList(@Query("page") page: Int): Call<ResponseData<List<InvoiceTitleDataItem>>>

    @GET("oms/customer/app/invoice_title/default")
    fun defaultInvoiceRiseDetail(): Call<ResponseData<InvoiceRiseDetail>>

    /**
     * Retrofit path-encodes the id.
     */
    @GET("oms/customer/app/invoice_title/{id}")
    fun invoiceRiseDetail(@Path("id") id: String): Call<ResponseData<InvoiceRiseDetail>>

    @POST("oms/customer/app/invoice_title")
    fun createInvoiceRise(@Body body: InvoiceRiseDetailBody): Call<ResponseData<Any>>

    /**
     * Edit and delete share the path used by invoiceRiseDetail; the HTTP method picks the action.
     */
    @PUT("oms/customer/app/invoice_title/{id}")
    fun editInvoiceRise(@Path("id") id: String, @Body body: InvoiceRiseDetailBody): Call<ResponseData<Any>>

    @DELETE("oms/customer/app/invoice_title/{id}")
    fun deleteInvoiceRise(@Path("id") id: String): Call<ResponseData<Any>>
}
