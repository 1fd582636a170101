/*
 * Drives a complaint or report form: the user picks a category, writes a description, may attach
 * photos and an order number, then submits. Category lists come from the view model's tag results,
 * which open TypeSelectionAlert, and that dialog writes the chosen id into type and the label into
 * the category view. Submission runs in a lifecycle coroutine that gets an upload key for each
 * attached image in turn, stops at the first failure, and only then sends the suggestion. The
 * loading dialog shown on submit is closed by the suggestion result observer or when an image step
 * fails. A "title" argument switches the page to report mode.
 */
package com.velmebex.express.suggestion

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.netx.extensions.singleResult
import com.velmebex.express.base.image.ImageCacheUtils as ImageCache
import com.velmebex.express.base.ui.photo.CameraPermissionFragment
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.my.R
import com.velmebex.express.network.result.ResultObserver
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel
import com.velmebex.utils.clickWithTrigger
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.input.SimpleTextWatcher
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import dagger.hilt.android.AndroidEntryPoint
import java.io.Serializable
import kotlin.coroutines.coroutineContext
import kotlinx.android.synthetic.main.fragment_complaint_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import result.onResponse
import result.onSuccess
import org.jetbrains.anko.alert
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.userToast

/*
* 投诉页面
* */

@AndroidEntryPoint(CameraPermissionFragment::class)
class ComplaintFragment : Hilt_ComplaintFragment() {

    /**
     * Category id sent with the submission; it stays -1 until TypeSelectionAlert assigns it.
     */
    var type = -1 //投诉类型 id
    /**
     * Created anew on each submit tap; dismissed by the suggestion result observer or when an
     * image step fails.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * True when a "title" argument was passed; it chooses report tags ("3") instead of complaint
     * tags ("2") for the category list.
     */
    private var isReportCod = false

    val mViewModel: SuggestionViewModel by viewModels()

    override fun getLayoutRes(): Int {
        return R.layout.fragment_complaint_layout
    }

    override fun onViewPrepared(rootView: View?, savedInstanceState: Bundle?) {
        if (arguments?.getString("title") != null) {
            _title_complaint.tvTitle.text = arguments?.getString("title")
            isReportCod = true
        }
        // In report mode the report tags are requested at once, so the category dialog opens by
        // itself when suggestReportTagResult succeeds.
        if(isReportCod){
            mViewModel.getSuggestReportTag(TagType("3"))
        }
        //检查按钮状态,加载类型数据
        _problem_type.clickWithTrigger {
            // 获取投诉分类列表 申投诉tag为2  举报tag为3
            if (isReportCod) {
                mViewModel.getSuggestTag(TagType("3"))
            } else {
                mViewModel.getSuggestTag(TagType("2"))
            }
            // Runs before the tags arrive, since they load asynchronously; the dialog's confirm
            // button calls checkParams again once a category is set.
            checkParams()
        }
        //文本框内容有变化，就检查按钮状态
        _detail_describe.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                checkParams()
            }
        })
        //提交
        _submit.clickWithTrigger {
            loadingDialog = LoadingDialog(_mActivity)
            loadingDialog?.setCanceledOnTouchOutside(false)
            loadingDialog?.show()
            // Runs only while the fragment is resumed. Images are processed one by one, and flag
            // turns false at the first failing image, so nothing is submitted.
            lifecycleScope.launchWhenResumed {
                var flag = true
                val imageIds = arrayListOf<String>()
                val adapter = imageListView.adapter as? ImageRecyclerAdapter
                val data = adapter?.getImageList()
                if (data != null) {
                    for (image in data) {
                        val result = uploadImagePro(image)
                        if (!result) {
                            flag = false
                            break
                        }
                        // Only images that succeeded add a key; because the loop breaks on
                        // failure, imageIds holds every image's key whenever flag stays true.
                        image.image_url_key?.let {
                            imageIds.add(it)
                        }
                    }
                }
                // With no adapter or an empty image list, flag stays true and the suggestion is
                // sent with an empty id list.
                if (flag) {
                    //投诉
                    mViewModel.addSuggest(
                        SuggestBody(
                            _detail_describe.text.toString(),
                            type, imageIds, _pno.text.toString(), "2"
                        )
                    )
                } else {
                    loadingDialog?.dismiss()
                    this@ComplaintFragment.userToast(R.string.failed)
                }
            }
        }
        observer()
        initListener()
        ImageCache.deleteCacheFile("complaint")
    }

    /**
     * 检查输入参数
     */
    fun checkParams() {
        // Both fields need text: a chosen category with a blank description leaves submit
        // disabled.
        _submit.isEnabled =
            !TextUtils.isEmpty(_problem_type.text.toString()) && !TextUtils.isEmpty(_detail_describe.text.toString())
    }

    private fun initListener() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.imageLoader = GlideImageLoader()
        imagePicker.setCrop(false)

        // A fresh adapter is installed here; submit, preview and takePhotoResult all reach it by
        // casting imageListView.adapter.
        imageListView.adapter = ImageRecyclerAdapter()
        (imageListView.adapter as? ImageRecyclerAdapter)?.apply {

            val imageAdapter = this
            setOnclickListener(object : ImageRecyclerAdapter.OnClickListener {
                override fun toChoosePhoto() {
                    // Uses the same "complaint" prefix that onViewPrepared passes to
                    // ImageCache.deleteCacheFile.
                    mCachePrefix = "complaint"
                    choosePop()

                }

                override fun toDisplayBigImage(position: Int, imageItem: EvaluateImage) {
                    // Entries with neither a local uri nor a key are not previewed.
                    if (imageItem.fileUri != null || imageItem.image_url_key != null) {
                        val intent = Intent(
                            ExpressApplication.instance().applicationContext,
                            ImageDisplayActivity::class.java
                        )
                        intent.putExtra(
                            "extra_image_items",
                            imageAdapter.getImageList().map {
                                val entity = ImageItem()
                                // The viewer gets every image, each with its local file path when
                                // present and its key otherwise; position picks the one shown
                                // first.
                                entity.path = it.fileUri?.path ?: it.image_url_key
                                entity
                            } as Serializable)
                        intent.putExtra("selected_image_position", position)
                        intent.putExtra("extra_from_items", true)
                        intent.putExtra("isDisplay", true)
                        startActivity(intent)
                    }
                }
            })
        }

        //返回
        _title_complaint.back.clickWithTrigger {
            _mActivity.finish()
        }
    }

    /**
     * 观察数据变化
     */
    private fun observer() {
        // Both tag results open the same TypeSelectionAlert; the two lists differ only in which
        // request filled them.
        mViewModel.suggestTagResult.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                _mActivity.alert(TypeSelectionAlert(this@ComplaintFragment, _mActivity, data))
            }
        })
        mViewModel.suggestReportTagResult.observe(this, ResultObserver {
            it.onSuccess { _, _, data ->
                _mActivity.alert(TypeSelectionAlert(this@ComplaintFragment, _mActivity, data))
            }
        })
        // Success thanks the user and closes the activity; the onResponse block closes the loading
        // dialog started by submit.
        mViewModel.suggestResult.observe(this, ResultObserver {
            it.onSuccess { _, _, _ ->
                val string = resources.getString(R.string.thanks_you_complaint)
                userToast(string)
                _mActivity.finish()
            }.onResponse {
                loadingDialog?.dismiss()
            }
        })
    }

    /**
     * 上传图片
     */
    private suspend fun uploadImage(
        imageItem: EvaluateImage, data: ImagePreItem
    ): Boolean {
        // An image with no local uri fails here, which makes uploadImagePro return false and stops
        // the whole submit, even if the image already has a key.
        if (imageItem.fileUri == null) {
            return false
        }
        return withContext(coroutineContext + Dispatchers.Default) {
            // Stores the key from the upload-key request on the image; the submit loop reads
            // image_url_key right after this returns.
            imageItem.image_url_key = data.key
            true
        }
    }

    /**
     * 先获取图片上传 key，再上传图片
     */
    suspend fun uploadImagePro(
        imageItem: EvaluateImage
    ): Boolean {
        var flag = false
        var resultEntity: ImagePreItem? = null
        // The base url comes from fetchCallUrl(true, "php"), with the default fetchCallUrl() used
        // when that is null; a new Retrofit instance is built on every call.
        val url = AppUrls.fetchCallUrl(true, "php")
        // The requested file name is a fixed prefix plus the current time in milliseconds, e.g.
        // Android_Evaluate_123456.jpg.
        Retrofit.Builder()
            .client(HttpClientProvider.getClientInstance())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(url ?: AppUrls.fetchCallUrl())
            .build().create(SuggestionService::class.java).getOssKey("Android_Evaluate_" + System.currentTimeMillis() + ".jpg")
            .singleResult<ImagePreItem>()
            .onSuccess { _, _, data ->
                resultEntity = data
            }

        // If the key request did not succeed, resultEntity stays null and the method returns
        // false.
        resultEntity?.let {
            flag = uploadImage(imageItem, it)
        }
        return flag
    }

    /**
     * 判断是否为单号，只包含字母及数字
     */
    fun isPno(passport: String): Boolean {
        // One or more ASCII letters or digits from start to end: "AB12" matches, while "AB-12" and
        // "" do not.
        val pattern = "^[A-Za-z0-9]+$".toRegex()
        return passport.matches(pattern)
    }

    /**
     * A photo arrives as a local uri with no key yet; the key is assigned during submit.
     */
    override fun takePhotoResult(uri: Uri) {
        (imageListView.adapter as? ImageRecyclerAdapter)?.setItemImage(
            EvaluateImage(uri, null, null)
        )
    }
}
