/*
 * Lets the user send a suggestion: pick one tag from a server-loaded list, type text, optionally
 * attach pictures, then submit. Tags come from SuggestionViewModel through an observer into the
 * TagAdapter, and the confirm button is enabled only while a tag is selected and the text is
 * non-empty. On submit, each attached picture is uploaded first: uploadImagePro asks
 * SuggestionService for upload details, then uploadImage PUTs the file. Only when every upload
 * succeeds is the suggestion sent with the collected keys. A separate help button opens a web
 * page, either directly or after a redirect request, depending on visibilitySwitch.flag.
 */
package com.velmebex.express.suggestion

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.CallCenterViewModel
import com.velmebex.common.HomeLogReporter
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.ErrorResult
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.base.image.ImageCacheUtils as ImageCache
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.main.api.ViewVisibilitySwitch
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.velmebex.express.utils.SchemeFromUtil
import com.velmebex.express.web.FlashWebActivity
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.IOException
import java.util.ArrayList
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.android.synthetic.main.fragment_suggestion.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.support.v4.startActivity
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import result.onResponse
import result.onSuccess
import toast.userToast

/**
 * Screen for writing and submitting a suggestion; it receives tag selection callbacks as the
 * TagAdapter listener.
 */
@AndroidEntryPoint(com.velmebex.express.base.ui.photo.CameraPermissionFragment::class)
class SuggestionFragment:
    Hilt_SuggestionFragment(), TagAdapter.OnSelectListener {

    @Inject
    lateinit var visibilitySwitch: ViewVisibilitySwitch

    override fun getLayoutRes(): Int = R.layout.fragment_suggestion
    private val mViewModel: SuggestionViewModel by viewModels()
    private val mCallViewModel: CallCenterViewModel by viewModels()
    private var mDialog: ProgressDialog? = null
    /**
     * Index of the selected tag, or -1 when none is selected; checkStatus reads it to enable
     * confirm.
     */
    var mSelectPosition = -1
    /**
     * Tag list last received from the server; the selected position indexes into it to find the
     * tag id sent on submit.
     */
    var data: ArrayList<TypeInfo>? = null
    var adapter: TagAdapter<Any>? =
        object : TagAdapter<Any>(ArrayList<TypeInfo>()) {
            override fun getView(parent: FlowLayout, position: Int, t: Any): View {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(
                            R.layout.view_tag_layout, null
                        ) as TextView
                view.text = (t as TypeInfo).type_info
                return view
            }
        }

    private fun setTag(data: ArrayList<TypeInfo>) {
        this.data = data
        adapter?.setData(data)
    }

    private fun addObservers() {
        // Each successful tag response replaces both the stored list and the adapter's data.
        mViewModel.suggestTagResult.observe(this@SuggestionFragment,
            ResultObserver<TypeResponse> {
                it.onSuccess { _, _, result ->
                    setTag(result.list)
                }
            }
        )
        // On success the user is thanked and the host activity is finished; the progress dialog
        // opened by submit is dismissed in the onResponse block.
        mViewModel.suggestResult.observe(this@SuggestionFragment,
            ResultObserver<ErrorResult> {
                it.onSuccess { _, _, _ ->
                    userToast(resources.getString(R.string.thanks_you_suggestion))
                    _mActivity.finish()
                }
                it.onResponse {
                    mDialog?.dismiss()
                }
            }
        )
        // When the redirect request succeeds, the web page from getFCOMM is opened.
        mCallViewModel.getRedirect.observe(this@SuggestionFragment,
            ResultObserver<Int> {
                it.onSuccess { _, _, _ ->
                    startActivity<FlashWebActivity>(
                        FlashWebActivity.WEB_PARAM_URL to
                                visibilitySwitch.getFCOMM()
                    )
                }
            }
        )
    }

    override fun onViewPrepared(view: View?, state: Bundle?) {
        _recycler.adapter = adapter
        adapter?.setCallBack(this@SuggestionFragment)
        imageListView.adapter = ImageRecyclerAdapter()
        imageListView.layoutManager = LinearLayoutManager(
            activity, RecyclerView.HORIZONTAL, false
        )
        titleBar.back.setOnClickListener {
            _mActivity.finish()
        }
        editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    checkStatus()
                }
            }
        )
        // The button only becomes enabled through checkStatus, so submit can assume a tag is
        // selected.
        _confirm.setOnClickListener {
            submit()
        }
        // Requests tags of type "1"; the result arrives through the suggestTagResult observer.
        mViewModel.getSuggestTag(TagType("1"))
        val picker = ImagePicker.getInstance()
        picker.imageLoader = GlideImageLoader()
        picker.isCrop = false
        (imageListView.adapter as? ImageRecyclerAdapter)?.apply {
            setOnclickListener(object : ImageRecyclerAdapter.OnClickListener {
                override fun toChoosePhoto() {
                    // The "suggestion" prefix set here matches the one whose cached files are
                    // deleted when the view is prepared.
                    this@SuggestionFragment.mCachePrefix = "suggestion"
                    this@SuggestionFragment.choosePop()
                }

                override fun toDisplayBigImage(position: Int, updateImage: EvaluateImage) {
                    // Does nothing if the tapped image has neither a local file nor an uploaded
                    // key to show.
                    if (updateImage.fileUri == null && updateImage.image_url_key == null) return
                    val intentPreview = Intent(
                        ExpressApplication.instance().applicationContext, ImageDisplayActivity::class.java)
                    intentPreview.putExtra(
                        "extra_image_items",
                        ArrayList<ImageItem>(10).also { list ->
                            imageList.forEach {
                                ImageItem().also { item ->
                                    item.path = it.fileUri?.path ?:it.image_url_key
                                    list.add(item)
                                }
                            }
                        }
                    )
                    intentPreview.putExtra("selected_image_position", position)
                    intentPreview.putExtra("extra_from_items", true)
                    intentPreview.putExtra("isDisplay", true)
                    startActivity(intentPreview)
                }
            })
        }
        // Allows a single selection, so onSelect and onDisSelect only need to track one position.
        _recycler.setMaxSelectCount(1)
        addObservers()
        _helper.clickWithTrigger {
            HomeLogReporter.report("A05010401_advice_onlineCS_btn")
            // Flag 1 requests a redirect only if a call center number exists, opening the page
            // once the request succeeds; flags 2 and 4 open the page at once if the number exists;
            // any other flag does nothing.
            when (visibilitySwitch.flag) {
                1 -> {
                    if (!TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) {
                        mCallViewModel.getRedirect(
                            SchemeFromUtil(ExpressApplication.instance()).callCenterPh ?: ""
                        )
                    }
                }
                2, 4 -> {
                    if (TextUtils.isEmpty(SchemeFromUtil(ExpressApplication.instance()).callCenterPh)) return@clickWithTrigger
                    startActivity<FlashWebActivity>(
                        FlashWebActivity.WEB_PARAM_URL to
                                visibilitySwitch.getFCOMM()
                    )
                }
                else -> Unit
            }
        }
        // Clears cached picture files left from earlier use of this screen.
        ImageCache.deleteCacheFile("suggestion")
        // The help button is shown for flags 1 and 2; flag 4 still has a click branch but the
        // button stays hidden.
        _helper.visibility = when (visibilitySwitch.flag) {
            1,2 -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun submit() {
        // The non-cancelable dialog stays up until either the failure branch below or the
        // suggestResult observer dismisses it.
        mDialog = requireActivity().indeterminateProgressDialog("", null) {}
        mDialog?.setCancelable(false)
        // The block runs only while the fragment is resumed and suspends otherwise.
        lifecycleScope.launchWhenResumed {
            // Builds a pair of whether all uploads succeeded and the keys collected so far.
            val error =
                ArrayList<String>().let { keys ->
                    var success = true
                    (imageListView.adapter as? ImageRecyclerAdapter)?.apply {
                        imageList?.run {
                            for (image in this) {
                                // Stops at the first failed upload; for example, with three
                                // pictures where the second fails, the loop ends and nothing is
                                // submitted.
                                if (!uploadImagePro(image)) {
                                    success = false
                                    break
                                }
                                // The key is set by uploadImage only after a successful PUT.
                                image.image_url_key?.run {
                                    keys.add(this)
                                }
                            }
                        }
                    }
                    success to keys
                }

            if (error.first) {
                // The tag id is taken from the first selected position, or 0 if no tag list was
                // loaded.
                mViewModel.addSuggest(
                    SuggestBody(
                        editText.text.toString(),
                        data?.get(_recycler.selectedList.first())?.id ?: 0,
                        error.second
                    )
                )
            } else {
                mDialog?.dismiss()
                userToast(R.string.failed)
            }
        }
    }

    /**
     * A newly picked picture has only its local uri; its key stays null until submit uploads it.
     */
    override fun takePhotoResult(uri: Uri) {
        (imageListView.adapter as? ImageRecyclerAdapter)?.apply {
            setItemImage(EvaluateImage(uri, null, null))
        }
    }

    override fun onSelect(position: Int) {
        mSelectPosition = position
        checkStatus()
    }

    /**
     * Any deselection resets to "none selected", which disables confirm.
     */
    override fun onDisSelect(position: Int) {
        mSelectPosition = -1
        checkStatus()
    }

    /**
     * For example, with a tag selected at position 2 but empty text, confirm stays disabled.
     */
    fun checkStatus() {
        _confirm.isEnabled = mSelectPosition != -1 &&
            !TextUtils.isEmpty(editText?.text)
    }

    /**
     * Uploads one picture with the details from uploadImagePro and reports whether the server
     * accepted it.
     */
    private suspend fun uploadImage(
        imageItem: EvaluateImage,
        data: ImagePreItem
    ): Boolean {
        // A picture without a local file cannot be uploaded, so this counts as a failure.
        if (imageItem.fileUri == null) return false
        return withContext(coroutineContext + Dispatchers.Default) {
            // Sends the picked file to the pre-signed address and keeps its key on success
            val path = imageItem.fileUri?.path ?: return@withContext false
            val request = Request.Builder()
                .url(data.put_url)
                .put(File(path).asRequestBody("image/jpeg".toMediaType()))
                .build()
            try {
                // The blocking call runs off the main thread, and use closes the response whatever
                // the outcome.
                HttpClientProvider.getClientInstance().newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        imageItem.image_url_key = data.object_key
                    }
                    response.isSuccessful
                }
            } catch (e: IOException) {
                false
            }
        }
    }

    /**
     * Gets upload details for one picture, then uploads it; returns false if either step fails.
     */
    private suspend fun uploadImagePro(
        imageItem: EvaluateImage
    ): Boolean {
        var success = false
        var preItem: ImagePreItem? = null
        // The name is built from the current millisecond count t, giving Android_Evaluate_t.jpg.
        val imageKey = "Android_Evaluate_${System.currentTimeMillis()}.jpg"
        // A new client is created for each picture; the base URL is fetchCallUrl(true, "php") when
        // that is non-null, otherwise fetchCallUrl().
        val apiService =
            Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create()).baseUrl(
                    AppUrls.fetchCallUrl(true, "php")
                        ?: AppUrls.fetchCallUrl()
                )
                .build().create(SuggestionService::class.java)
        // Only a successful result fills preItem; otherwise it stays null and the method returns
        // false without uploading.
        apiService.getOssKey(imageKey).singleResult().onSuccess { _, _, item ->
            preItem = item
        }
        preItem?.let {
            success = uploadImage(imageItem, it)
        }
        return success
    }

}
