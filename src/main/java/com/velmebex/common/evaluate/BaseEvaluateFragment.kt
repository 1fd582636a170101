/*
 * Shows a rating dialog for a courier, where the user picks a star level, toggles a complaint
 * switch, selects labels, types text and attaches photos, or a read-only view of an evaluation
 * already submitted. onCreateDialog inflates rootView and calls onViewPrepared, which reads the
 * arguments, requests the label sets and then wires the listeners, so every other method depends
 * on that inflation having run first. The star count, the complaint switch and the
 * isAbnormal/isPickup flags together pick which label list the tag adapter shows, and
 * getSelectedLabelList repeats the same choice to map the selected positions back to label ids. On
 * submit, toEvaluate uploads each photo that has no object key yet, one at a time through
 * uploadImagePro and uploadImage, re-entering itself after each upload, and then posts the
 * evaluation body.
 */
package com.velmebex.common.evaluate

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.contentValuesOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.DeliveryEvaluateBody
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.common.evaluate.data.EvaluateInfoData
import com.velmebex.common.evaluate.data.EvaluateLabelData
import com.velmebex.common.evaluate.data.ImagePreItem
import com.velmebex.common.evaluate.data.LabelItemData
import com.velmebex.core.app.AppUrls
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.net.HttpClientProvider
import com.velmebex.core.net.extensions.awaitFlashResponse
import com.velmebex.enterpriseuser.record.OrderListData
import com.velmebex.enterpriseuser.record.RecordItemData
import com.velmebex.express.base.image.ImageCacheUtils
import com.velmebex.express.base.image.TakePictureContract
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.my.R
import com.velmebex.tools.images.ImageUploader
import com.velmebex.utils.clickWithTrigger
import com.velmebex.utils.safeDismiss
import com.velmebex.widget.dialog.LoadingDialog
import com.velmebex.widget.flowlayout.FlowLayout
import com.velmebex.widget.flowlayout.TagAdapter
import com.velmebex.widget.flowlayout.TagFlowLayout
import com.velmebex.widget.input.ClearImageEditText
import com.velmebex.widget.titlebar.TitleBar
import com.hedgehog.ratingbar.RatingBar
import com.lzy.imagepicker.bean.ImageItem
import density.DensityUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import com.lzy.imagepicker.ImagePicker
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions
import com.velmebex.express.my.R.id as ViewIds
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import toast.ToastUtils
import java.io.File
import java.lang.ref.SoftReference
import java.util.LinkedHashSet

/**
 * 评价界面
 * 供派件和揽件使用
 */
@RuntimePermissions
open class BaseEvaluateFragment :
    DialogFragment() {

    /**
     * Fallback source for the courier name and avatar in the header; orderListData wins when both
     * are present.
     */
    var recordItemData: RecordItemData? = null

    /**
     * Receives the "position" argument after a successful submit.
     */
    var callBack: CommitSuccess? = null

    /**
     * Mirrors the complaint switch; when true, the bad label lists are shown for any star count
     * and the submit button is disabled by judgeSubmitEnable.
     */
    var isComplaints = false

    /**
     * Set from orderListData.state (6, 7 or 8) and chooses the abnormal_bad label list ahead of
     * the pickup or delivery lists.
     */
    var isAbnormal = false
    /**
     * Label sets for every mode; stays null until loaded, and while it is null the tag list, the
     * switch handler and judgeSubmitEnable do nothing.
     */
    internal var labelData: EvaluateLabelData? = null

    /**
     * Dismissed in onDismiss; the submit flow uses the dialog passed as a parameter instead.
     */
    var loadingDialog: LoadingDialog? = null

    /**
     * Last star count applied by setTips (0 until then); it drives both the shown label list and
     * the star level sent on submit.
     */
    protected var mStarNum = 0

    /**
     * Key sent in the submit body; replaced only by a non-empty SUBMIT_KEY argument.
     */
    var mOrderOrPnoKey = ""

    /**
     * Prefix for new photo file names; it is set to CACHE_PREFIX only when the add-photo cell is
     * tapped, so before that names begin with an underscore.
     */
    protected var mCachePrefix = ""

    var orderListData: OrderListData? = null

    /**
     * Assigned in onCreateDialog; as a lateinit property it throws if any view lookup runs before
     * that.
     */
    open lateinit var rootView: View

    /**
     * Read from the STATE argument; when true the KIT_CANCELED label type is requested regardless
     * of the other flags.
     */
    var state = false

    /**
     * Held softly so the photo-source popup can be reclaimed under memory pressure; choosePop
     * rebuilds it when the reference is cleared.
     */
    private var softReferenceSelect: SoftReference<PopupWindow>? = null

    /**
     * Picks receipt_* labels when true and pie_* labels when false.
     */
    protected var isPickup = true

    /**
     * When false (view-only), the tags get a different background and star changes no longer
     * update tips or the submit state.
     */
    protected var isEvaluate = true

    /**
     * 拍照的启动器
     */
    private val mTakePictureLauncher = registerForActivityResult(TakePictureContract()) { uri ->
        uri?.let { lifecycleScope.launchWhenCreated { takePictureResult(it,this@BaseEvaluateFragment) } }
    }

    /**
     * 打开相册的启动器
     */
    private val mChooseAlbumLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Only a successful pick with a data Uri is handed on, and the handling waits until
            // the fragment is at least CREATED.
            if (it.resultCode == Activity.RESULT_OK) {
                it?.data?.data?.let { uri ->
                    lifecycleScope.launchWhenCreated {
                        chooseAlbumResult(uri,this@BaseEvaluateFragment)
                    }
                }
            }
        }

    /**
     * Tag items are cast to LabelItemData, so every list passed to setData must hold
     * LabelItemData.
     */
    var adapter: TagAdapter<Any>? = object : TagAdapter<Any>(ArrayList()) {
        override fun getView(parent: FlowLayout, position: Int, t: Any): View {
            val tv = LayoutInflater.from(parent.context).inflate(
                R.layout.view_tag_layout,
                null
            ) as TextView
            if (!isEvaluate) {
                tv.setBackgroundResource(R.drawable.shape_tag_corner)
            }
            tv.text = (t as LabelItemData).name
            return tv
        }
    }.apply {
        // Selection callbacks are deferred until the fragment is resumed, so tag taps never run
        // their handlers while it is paused.
        setCallBack(object : TagAdapter.CallBack {
            override fun onSelect(i: Int) {
                lifecycleScope.launchWhenResumed { onSelectTags(this@BaseEvaluateFragment) }
            }

            override fun onDisSelect(i: Int) {
                lifecycleScope.launchWhenResumed { onDisSelectTags(this@BaseEvaluateFragment) }
            }
        })
    }

    /**
     * Bundle.getFloat returns 0 when the key is missing, so with any arguments present this always
     * runs; a star of 0 matches no branch in setTips, leaving labels unchanged and mStarNum at 0.
     */
    internal fun getChooseStarNumber() {
        val star = arguments?.getFloat("chooseStarNumber")
        star?.let {
            rootView.findViewById<RatingBar>(ViewIds.chooseStar)?.setStar(star)
            setTips(star)
            judgeSubmitEnable()
            rootView.findViewById<TitleBar>(ViewIds.titleBar).tvTitle.setText(R.string.evaluate_courier)
            rootView.visibility = View.VISIBLE
        }
    }

    private fun getLabelList() {
        // Priority is state, then isAbnormal, then isPickup; for example state false, isAbnormal
        // false and isPickup false requests PIE.
        val type = if (state) KIT_CANCELED else if (isAbnormal) ABNORMAL else if (isPickup) RECEIPT else PIE
        lifecycleScope.launchWhenCreated {
            loadLabelList(type,this@BaseEvaluateFragment)
        }
    }

    /**
     * Builds the popup at full screen width and 160 dp high; initCommon also shows it, so the
     * first choosePop call both creates and displays it.
     */
    private fun initChoosePop() {
        val contentView = LayoutInflater.from(activity).inflate(R.layout.pop_choose, null)
        val selectPop = PopupWindow(
            contentView,
            resources.displayMetrics.widthPixels,
            DensityUtils.getDp(160)
        )
        softReferenceSelect = SoftReference(selectPop)
        initCommon(selectPop, contentView)
        contentView.findViewById<Button>(R.id.btn_take_photo).setOnClickListener {
            // On API 33 and above the variants that need the READ_MEDIA permissions are used
            // instead of the WRITE_EXTERNAL_STORAGE ones; the PermissionsDispatcher wrappers ask
            // for the @NeedsPermission list before calling the method.
            if (Build.VERSION.SDK_INT >= 33)
                takePhotoNewWithPermissionCheck()
            else
                takePhotoWithPermissionCheck()
            selectPop.dismiss()
        }

        contentView.findViewById<Button>(R.id.btn_choose_album).setOnClickListener {
            if (Build.VERSION.SDK_INT >= 33)
                chooseAlbumNewWithPermissionCheck()
            else
                chooseAlbumWithPermissionCheck()
            selectPop.dismiss()
        }
    }

    /**
     * A focusable, outside-touchable popup with a background drawable closes on a tap outside it,
     * and the cancel button closes it as well.
     */
    private fun initCommon(popupWindow: PopupWindow, contentView: View) {
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_bg))
        showPop(popupWindow)
        popupWindow.setOnDismissListener { }
        val btnCancel = contentView.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener { popupWindow.dismiss() }
    }

    private fun initListener() {
        // Closing the title bar dismisses the dialog, which also removes the fragment in
        // onDismiss.
        rootView.findViewById<TitleBar>(ViewIds.titleBar).back.setOnClickListener {
            dismiss()
        }
        rootView.findViewById<RatingBar>(ViewIds.chooseStar).setOnRatingChangeListener(
            RatingBar.OnRatingChangeListener { RatingCount ->
                val view = rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText)
                // Ratings of 4 and above get the positive hint; anything lower gets the other one.
                view.hint = resources.getString(
                    if (RatingCount >= 4) {
                        R.string.evaluate_hint_1
                    } else {
                        R.string.evaluate_hint_2
                    }
                )
                if (isEvaluate) {
                    setTips(RatingCount)
                    judgeSubmitEnable()
                }
            })

        // The shared ImagePicker needs an image loader before the preview screen can draw the
        // items passed to it.
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())

        val mEvaluateImageAdapter =
            rootView.findViewById<RecyclerView>(ViewIds.imageListView).adapter

        // Relies on onViewPrepared having installed an ImageRecyclerAdapter before this runs; with
        // any other adapter no photo click handling is attached.
        if (mEvaluateImageAdapter is ImageRecyclerAdapter) {
            mEvaluateImageAdapter.setOnclickListener(object : ImageRecyclerAdapter.OnClickListener {
                override fun toChoosePhoto() {
                    mCachePrefix = CACHE_PREFIX
                    choosePop()
                }

                override fun toDisplayBigImage(position: Int, imageItem: EvaluateImage) {
                    // Empty cells with neither a local Uri nor an uploaded URL do not open the
                    // preview.
                    if (imageItem.fileUri != null || imageItem.image_url_key != null) {
                        val intent = Intent(
                            ExpressApplication.instance().applicationContext,
                            ImageDisplayActivity::class.java
                        )
                        val listImages = mEvaluateImageAdapter.getImageList()
                        val chooseImages = ArrayList<ImageItem>()

                        for (mEvaluateImage in listImages) {
                            val chooseImage = ImageItem()
                            // Local photos are previewed by their file path and uploaded ones by
                            // their remote URL; all images are passed so the preview can page from
                            // the tapped position.
                            chooseImage.path = mEvaluateImage.fileUri?.path
                                ?: mEvaluateImage.image_url_key
                            chooseImages.add(chooseImage)
                        }
                        intent.putExtra("extra_image_items", chooseImages)
                        intent.putExtra("selected_image_position", position)
                        intent.putExtra("extra_from_items", true)
                        intent.putExtra("isDisplay", true)
                        startActivity(intent)
                    }
                }
            })
        }

        rootView.findViewById<TextView>(ViewIds.submitEvaluate).clickWithTrigger(2000L) {
            // The non-cancelable loading dialog stays up until the submit or upload path dismisses
            // it on success or failure.
            val dialog = LoadingDialog(requireActivity())
            dialog.setCancelable(false)
            dialog.show()
            toEvaluate(dialog)
        }

        // Turning complaints on swaps in the bad list for the current mode, and turning them off
        // runs setTips with the stored star count to bring back the star-based list.
        rootView.findViewById<Switch>(ViewIds._switch).setOnCheckedChangeListener { _, isChecked ->
            isComplaints = isChecked
            labelData?.let {
                if (isComplaints) {
                    if (isAbnormal) adapter?.setData(it.abnormal_bad)
                    else {
                        if (isPickup) {
                            adapter?.setData(it.receipt_bad)
                        } else {
                            adapter?.setData(it.pie_bad)
                        }
                    }
                } else
                    setTips(mStarNum.toFloat())
            }
            judgeSubmitEnable()
        }
        orderListData?.let {
            // For states 6, 7 and 8 the switch is forced on and locked, making these orders always
            // complaints; other states leave it free.
            if (it.state == 6 || it.state == 7 || it.state == 8) {
                isAbnormal = true
                rootView.findViewById<Switch>(ViewIds._switch).let { s ->
                    s.isChecked = true
                    s.isEnabled = false
                }
                isComplaints = true
            } else {
                isAbnormal = false
                rootView.findViewById<Switch>(ViewIds._switch).isEnabled = true
            }
        }
    }

    /**
     * Submit is enabled exactly when the complaint switch is off, and only once labelData has
     * loaded.
     */
    internal fun judgeSubmitEnable() {
        labelData?.let { rootView.findViewById<TextView>(ViewIds.submitEvaluate).isEnabled = !isComplaints }
    }

    private fun openCameraRequireDialog() {
        requireActivity().alert(
            getString(R.string.needCameraPermission),
            resources.getString(R.string.warning)
        ) {
            positiveButton(getString(R.string.confirm)) { }
        }.show()
    }

    /**
     * Sets the label list and the satisfaction text from a star value, truncating decimals, so 4.5
     * is treated as 4; for a non-abnormal pickup with complaints off, 4 shows receipt_good and the
     * satisfaction text.
     */
    @SuppressLint("SetTextI18n")
    private fun setTips(RatingCont: Float) {
        // Skips all work if the host activity is gone, finishing or detached, since the views and
        // resources might no longer be usable.
        if (activity != null && !activity!!.isFinishing) {
            if (isDetached) return
            val starNum = RatingCont.toInt()
            when (starNum) {
                1, 2, 3 -> labelData?.let {
                    if (isAbnormal)
                        adapter?.setData(it.abnormal_bad)
                    else {
                        if (isPickup)
                            adapter?.setData(it.receipt_bad)
                        else
                            adapter?.setData(it.pie_bad)
                    }
                }
                // For 4 or 5 stars the good lists are shown only when it is neither abnormal nor a
                // complaint; 1 to 3 stars always show a bad list.
                4, 5 -> labelData?.let {
                    if (isAbnormal) {
                        adapter?.setData(it.abnormal_bad)
                    } else {
                        if (isPickup)
                            if (isComplaints) {
                                adapter?.setData(it.receipt_bad)
                            } else {
                                adapter?.setData(it.receipt_good)
                            }
                        else {
                            if (isComplaints) {
                                adapter?.setData(it.pie_bad)
                            } else {
                                adapter?.setData(it.pie_good)
                            }
                        }
                    }
                }
            }
            // Values outside 1 to 5, such as 0, leave the text unchanged.
            when (starNum) {
                1 -> rootView.findViewById<TextView>(ViewIds.evaluateLabelText)?.text =
                    resources.getString(R.string.veryNotSatisfied)
                2 -> rootView.findViewById<TextView>(ViewIds.evaluateLabelText)?.text =
                    resources.getString(R.string.notSatisfied)
                3 -> rootView.findViewById<TextView>(ViewIds.evaluateLabelText)?.text =
                    resources.getString(R.string.ordinary)
                4 -> rootView.findViewById<TextView>(ViewIds.evaluateLabelText).text =
                    resources.getString(R.string.satisfaction)
                5 -> rootView.findViewById<TextView>(ViewIds.evaluateLabelText)?.text =
                    resources.getString(R.string.greatSatisfaction)
            }

            // The tag layout is told to redraw from the adapter's new data.
            mStarNum = starNum
            rootView.findViewById<TagFlowLayout>(ViewIds.TagChoose)?.onChanged()
        }
    }

    /**
     * Same state rule as initListener, applied before the label request so getLabelList picks the
     * right type.
     */
    private fun setWhichStatus() {
        orderListData?.let {
            isAbnormal = it.state == 6 || it.state == 7 || it.state == 8
        }
    }

    private fun showPop(selectPop: PopupWindow) {
        selectPop.showAtLocation(
            rootView.findViewById<ConstraintLayout>(ViewIds.root),
            Gravity.BOTTOM,
            0,
            0
        )
    }

    /**
     * Runs on a background thread; on success it records the object key and URL on the image and
     * calls toEvaluate again to handle the next image or submit.
     */
    private fun uploadImage(loading: LoadingDialog, image: EvaluateImage, item: ImagePreItem) {
        doAsync {
            try {
                val imgUrl =
                    ImageUploader.uploadFileUnRotate(
                        ExpressApplication.instance(),
                        item.endpoint,
                        item.access_key_id,
                        item.signature,
                        item.bucket_name,
                        item.object_key,
                        image.fileUri!!, item.date, true
                    )
                if (imgUrl != null) {
                    image.image_object_key = item.object_key
                    image.image_url_key = item.object_url
                    toEvaluate(loading)
                } else {
                    // Failure paths return to the UI thread to close the loading dialog and show a
                    // toast, and only while the activity is alive.
                    activity?.takeIf { !it.isFinishing }?.runOnUiThread {
                        loading.dismiss()
                        ToastUtils.userToast(
                            this@BaseEvaluateFragment,
                            R.string.failed
                        )

                    }
                }
            } catch (e: Exception) {
                activity?.takeIf { !it.isFinishing }?.runOnUiThread {
                    loading.dismiss()
                    ToastUtils.userToast(
                        this@BaseEvaluateFragment,
                        R.string.failed
                    )
                }
            }
        }
    }

    /**
     * Opens the system picker for images in external media, with results going to
     * mChooseAlbumLauncher.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun chooseAlbum() {
        mChooseAlbumLauncher.launch(
            Intent(Intent.ACTION_PICK, null).setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*"
            )
        )
    }

    /**
     * API 33 and above counterpart of chooseAlbum, with the same intent but the READ_MEDIA
     * permissions.
     */
    @NeedsPermission(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO)
    fun chooseAlbumNew() {
        mChooseAlbumLauncher.launch(
            Intent(Intent.ACTION_PICK, null)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        )
    }

    fun choosePop() {
        // Toggles the popup: it is built and shown on first use or after its soft reference was
        // cleared, then alternately hidden and shown.
        if (softReferenceSelect == null) {
            initChoosePop()
        } else {
            // A freshly built popup is already showing, so returning here keeps it from being
            // toggled straight back off.
            if (softReferenceSelect!!.get() == null) {
                initChoosePop()
                return
            }
            val selectPop = softReferenceSelect!!.get()!!
            if (selectPop.isShowing) {
                selectPop.dismiss()
            } else {
                showPop(selectPop)
            }
        }
    }

    /**
     * 展示已提交的评价内容
     */
    protected fun displayEvaluateInfo(data: EvaluateInfoData) {
        // Fills the dialog in read-only mode with a submitted evaluation; it returns early when
        // the fragment is not attached because it touches views and resources.
        if (isDetached || !isAdded) return
        val labeList: MutableList<LabelItemData> = mutableListOf()
        val labelCustomIndexContainer: MutableSet<Int> = LinkedHashSet()
        var index = 0
        // Labels are rebuilt from names with id -1 and every index is marked selected, so two
        // names give items 0 and 1 both highlighted.
        data.categories_names?.forEach {
            labeList.add(LabelItemData(-1, it))
            labelCustomIndexContainer.add(index)
            index += 1
        }

        adapter?.setData(labeList.toList())

        // With no labels the tag area is hidden instead of being redrawn empty.
        if (labeList.isEmpty()) {
            rootView.findViewById<TagFlowLayout>(ViewIds.TagChoose).visibility = View.GONE
        } else {
            rootView.findViewById<TagFlowLayout>(ViewIds.TagChoose).onChanged()
        }

        // Same header fill as onViewPrepared, preferring orderListData over recordItemData.
        orderListData?.let {
            rootView.findViewById<TextView>(ViewIds._staff_info).text =
                it.staff_info_name + " (" + it.staff_info_id + ')'

            Glide.with(this)
                .load(it.avatar_path)
                .centerCrop()
                .placeholder(R.drawable.default_avatar_placeholder)
                .apply(
                    RequestOptions.bitmapTransform(
                        CircleCrop()
                    )
                )
                .into(rootView.findViewById<ImageView>(ViewIds._icon))

        } ?: recordItemData?.let { it ->
            rootView.findViewById<TextView>(ViewIds._staff_info).text = it.staff_info_name+
                " (" + it.staff_info_id + ')'
            Glide.with(this)
                .load(it.avatar_path)
                .centerCrop()
                .placeholder(R.drawable.default_avatar_placeholder)
                .apply(
                    RequestOptions.bitmapTransform(
                        CircleCrop()
                    )
                )
                .into(rootView.findViewById<ImageView>(ViewIds._icon))
        }

        rootView.findViewById<TextView>(ViewIds._hint_text)
            .setText(getString(R.string.you_have_complained_about_the_courier))
        // Selection is applied after the data, then the tag layout is set to display-only mode.
        adapter?.setSelectedList(labelCustomIndexContainer)
        rootView.findViewById<TagFlowLayout>(ViewIds.TagChoose).setDisplay(false)
        rootView.findViewById<RatingBar>(ViewIds.chooseStar).setStar(data.star_level)
        // This call may replace the adapter data set above with a star-based list whenever
        // labelData is already loaded and the star is 1 to 5.
        setTips(data.star_level.toFloat())
        rootView.findViewById<TextView>(ViewIds._hint_text).visibility =
            if (data.complaints) View.VISIBLE else View.GONE
        rootView.findViewById<Switch>(ViewIds._switch).visibility = View.GONE
        // Turns off star taps so the shown rating cannot be changed.
        rootView.findViewById<RatingBar>(ViewIds.chooseStar)!!.setmClickable(false)
        rootView.findViewById<TitleBar>(ViewIds.titleBar).tvTitle.setText(R.string.seeEvaluate)
        if (TextUtils.isEmpty(data.description)) {
            rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText).visibility =
                View.GONE
        } else {
            rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText).setText(data.description)
            rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText).isFocusable = false
            rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText).isFocusableInTouchMode = false
        }
        // Submitted images carry only remote keys and URLs, with no local Uri.
        val staticImages = mutableListOf<EvaluateImage>()
        val imageDtos = data.image_dtos
        imageDtos.forEach {
            staticImages.add(EvaluateImage(null, it.object_key, it.object_url))
        }
        if (staticImages.isEmpty()) {
            rootView.findViewById<RecyclerView>(ViewIds.imageListView).visibility = View.GONE
        } else {
            (rootView.findViewById<RecyclerView>(ViewIds.imageListView).adapter as? ImageRecyclerAdapter?).also {
                if (it != null) {
                    val list = ArrayList<EvaluateImage>()
                    list.addAll(staticImages)
                    it.displayImage(list)
                }
            }
        }
        rootView.findViewById<TextView>(ViewIds.submitEvaluate).visibility = View.GONE
        rootView.findViewById<ConstraintLayout>(ViewIds.root).visibility = View.VISIBLE
    }

    /**
     * Empty hook for subclasses that load a submitted evaluation.
     */
    open fun getEvaluateInfo() {}

    /**
     * 获取用户选择的标签Id列表
     */
    protected fun getSelectedLabelList(): ArrayList<Int> {
        // Returns an empty list if labels are not loaded or mStarNum is 0, since no candidate list
        // is chosen then.
        val resultIds = arrayListOf<Int>()
        labelData?.let { labelData ->
            val candidateList = arrayListOf<LabelItemData>()
            // Must match the branch logic in setTips so that tag positions line up with the list
            // being shown.
            when (mStarNum) {
                1, 2, 3 -> labelData.let {
                    if (isAbnormal) candidateList.addAll(it.abnormal_bad)
                    else {
                        if (isPickup)
                            candidateList.addAll(it.receipt_bad)
                        else
                            candidateList.addAll(it.pie_bad)
                    }
                }
                4, 5 -> labelData.let {
                    if (isAbnormal)
                        candidateList.addAll(it.abnormal_bad)
                    else {
                        if (isPickup)
                            if (isComplaints) candidateList.addAll(it.receipt_bad)
                            else candidateList.addAll(it.receipt_good)
                        else {
                            if (isComplaints) candidateList.addAll(it.pie_bad)
                            else candidateList.addAll(it.pie_good)
                        }
                    }
                }
            }
            val selected = rootView.findViewById<TagFlowLayout>(ViewIds.TagChoose).selectedList

            // Positions become ids; for example with candidates A, B, C and positions 0 and 2
            // selected, the result holds the ids of A and C.
            candidateList.indices.forEach {
                if (selected.contains(it))
                    resultIds.add(candidateList[it].id)
            }
        }
        return resultIds
    }

    /**
     * Camera denied once: explains why the camera permission is needed.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun onCameraPermissionDenied() {
        openCameraRequireDialog()
    }

    /**
     * Camera permanently denied: shows a separate hint, as the system will not ask again.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun onCameraPermissionNeverAsk() {
        requireActivity().alert(
            getString(R.string.startCameraPermissionHint),
            resources.getString(R.string.warning)
        ) {
            positiveButton(getString(R.string.confirm)) { }
        }.show()
    }

    /**
     * The no-title dialog style is set here because it must be in place before the dialog is
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth)
        // Clears cached files under the same prefix that new photo names use.
        ImageCacheUtils.deleteCacheFile(CACHE_PREFIX)
    }

    /**
     * Inflates rootView and prepares it before building the dialog, so rootView is ready before
     * any later lifecycle call.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_evaluate, null)
        onViewPrepared()
        return requireActivity().alert { customView = rootView }.build() as Dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        loadingDialog?.dismiss()
        // Removes the fragment after dismissal; commitAllowingStateLoss avoids an exception when
        // this happens after the state was saved.
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results to the PermissionsDispatcher handler so the @NeedsPermission,
        // @OnPermissionDenied and @OnNeverAskAgain methods get called.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Makes the dialog window full screen with a transparent background and bottom gravity once it
     * exists.
     */
    override fun onStart() {
        super.onStart()
        val dlg = dialog
        if (dlg != null && dlg.window != null) {
            dlg.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dlg.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window!!.attributes?.gravity = Gravity.BOTTOM
            // Setting the attributes again applies the gravity change to the window.
            dlg.window!!.attributes = dlg.window!!.attributes
        }
    }

    open fun onViewPrepared() {
        // Arguments are read before any view setup because the flags and header data decide what
        // the views show.
        val submitKey = arguments?.getString(SUBMIT_KEY)
        state = arguments?.getBoolean(STATE, false) ?: false

        arguments?.apply {
            orderListData = getSerializable("OrderListData") as OrderListData?
            recordItemData = getSerializable("RecordItemData") as RecordItemData?
        }
        // The header shows "name (id)" with a circular avatar, taken from orderListData, or from
        // recordItemData when that is null.
        orderListData?.let {
            rootView.findViewById<TextView>(ViewIds._staff_info).text =
                it.staff_info_name + " (" + it.staff_info_id + ')'
            Glide.with(this)
                .load(it.avatar_path)
                .centerCrop()
                .placeholder(R.drawable.default_avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(rootView.findViewById<ImageView>(ViewIds._icon))

        } ?: recordItemData?.let {
            rootView.findViewById<TextView>(ViewIds._staff_info).text =
                it.staff_info_name + " (" + it.staff_info_id + ')'
            Glide.with(this)
                .load(it.avatar_path)
                .centerCrop()
                .placeholder(R.drawable.default_avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(rootView.findViewById<ImageView>(ViewIds._icon))
        }
        // A missing or empty key leaves the previous mOrderOrPnoKey in place.
        if (!submitKey.isNullOrEmpty()) mOrderOrPnoKey = submitKey

        // Must come before getLabelList, which reads isAbnormal when choosing the label type.
        setWhichStatus()

        getLabelList()


        rootView.findViewById<TagFlowLayout>(R.id.TagChoose).setAdapter(adapter)
        // Must be installed before initListener, which attaches click handling only when this
        // adapter is an ImageRecyclerAdapter.
        rootView.findViewById<RecyclerView>(ViewIds.imageListView)!!.adapter = ImageRecyclerAdapter()
        rootView.findViewById<RecyclerView>(ViewIds.imageListView)!!.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        initListener()
    }

    /**
     * Storage permanently denied: tells the user the album or photo action cannot proceed.
     */
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun onWriteStoragePermissionNeverAsk() {
        requireActivity().alert(getString(R.string.reject_tip), resources.getString(R.string.warning)) {
            positiveButton(getString(R.string.confirm)) { }
        }.show()
    }

    /**
     * Does nothing once detached; otherwise it dismisses, shows a toast and reports the "position"
     * argument (0 if absent) to callBack.
     */
    protected fun submitSuccess() {
        if (context == null) return
        dismiss()
        ToastUtils.userToast(this, R.string.commit_success)

        val bundle = arguments
        if (bundle != null && callBack != null) {
            // Bundle.getInt returns 0 when "position" is missing.
            val pos = bundle.getInt("position")
            callBack!!.commit(pos)
        }
    }

    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    fun takePhoto() {
        // Creates a MediaStore entry first and passes its Uri to the camera, so the photo is
        // written into the shared image collection under a name such as "evaluate_" followed by
        // the current milliseconds and ".jpg".
        val values = contentValuesOf()
        val fileName = "${mCachePrefix}_${System.currentTimeMillis()}.jpg"
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        // API 29 and above place the file by relative path; older versions give an absolute path
        // in the public Pictures folder through the DATA column.
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures")
        } else {
            @Suppress("DEPRECATION")
            val path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            values.put(MediaStore.Images.Media.DATA, File(path, fileName).absolutePath)
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
        val uri = requireActivity().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        )

        mTakePictureLauncher.launch(uri)
    }

    /**
     * API 33 and above counterpart of takePhoto with the READ_MEDIA permissions instead of
     * WRITE_EXTERNAL_STORAGE; the body is the same.
     */
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_MEDIA_AUDIO
    )
    fun takePhotoNew() {
        val values = contentValuesOf()
        val fileName = "${mCachePrefix}_${System.currentTimeMillis()}.jpg"
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures")
        } else {
            @Suppress("DEPRECATION")
            val path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            values.put(MediaStore.Images.Media.DATA, File(path, fileName).absolutePath)
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
        val uri = requireActivity().contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
        )

        mTakePictureLauncher.launch(uri)
    }

    /**
     * Submits in stages: each call uploads at most one image and returns, and the upload re-enters
     * here, so three new images mean four calls, the last one posting the body.
     */
    open fun toEvaluate(loadingDialog: LoadingDialog) {
        val imagSubmit = arrayListOf<String>()
        (rootView.findViewById<RecyclerView>(ViewIds.imageListView).adapter as? ImageRecyclerAdapter?)?.let { adapter ->
            adapter.getImageList()?.let {
                for (im in it) {
                    // The first image without an object key starts an upload and ends this call;
                    // images already uploaded only add their keys.
                    if (im.image_object_key == null) {
                        uploadImagePro(loadingDialog, im)
                        return
                    } else {
                        imagSubmit.add(im.image_object_key!!)
                    }
                }
            }
        }

        // Runs once all images have object keys; the loading dialog is closed whatever the result,
        // and only a response code of 1 counts as success.
        lifecycleScope.launchWhenCreated {
            val response = Retrofit.Builder()
                .client(HttpClientProvider.getClientInstance())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(AppUrls.fetchCallUrl())
                .build()
                .create(EvaluateService::class.java)
                .pickupEvaluate(
                    DeliveryEvaluateBody(mStarNum,
                        rootView.findViewById<ClearImageEditText>(ViewIds.inputEvaluateText).text
                            .toString().trim(), mOrderOrPnoKey, getSelectedLabelList(),
                        imagSubmit, isComplaints)
                ).awaitFlashResponse()
            loadingDialog.safeDismiss()
            if (response?.code == 1) {
                submitSuccess()
            }
        }

    }

    /**
     * Asks the server for upload parameters for a timestamped file name, then uploads with them;
     * the loading dialog is closed on a non-1 code, on missing data or on any exception.
     */
    protected fun uploadImagePro(loading: LoadingDialog, imageItem: EvaluateImage) {
        lifecycleScope.launchWhenCreated {
            try {
                val response = Retrofit.Builder()
                    .client(HttpClientProvider.getClientInstance())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(AppUrls.fetchCallUrl())
                    .build()
                    .create(EvaluateService::class.java)
                    .evaluateImagePre("${"Android_Evaluate"}_${System.currentTimeMillis()}.jpg")
                    .awaitFlashResponse(true, true, true)

                if (response?.code == 1) {
                    // Missing data closes the dialog instead of uploading, which stops the staged
                    // submit.
                    response.data?.let { uploadImage(loading, imageItem, it) } ?: loading.dismiss()
                } else {
                    loading.dismiss()
                }

            } catch (e: Throwable) {
                loading.dismiss()
            }
        }
    }

    /**
     * RECEIPT, PIE, ABNORMAL and KIT_CANCELED are the label types passed to loadLabelList; STATE
     * and SUBMIT_KEY are argument keys.
     */
    companion object {
        /**
         * Shared by photo file names and the cache cleanup in onCreate.
         */
        private const val CACHE_PREFIX = "evaluate"

        const val RECEIPT = "RECEIPT"
        const val PIE = "PIE"
        const val ABNORMAL = "ABNORMAL"
        const val KIT_CANCELED = "KIT_CANCELED"
        const val STATE = "state"
        const val SUBMIT_KEY = "submitKey"
    }
}
