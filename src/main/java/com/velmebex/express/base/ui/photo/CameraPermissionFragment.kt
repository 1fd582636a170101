package com.velmebex.express.base.ui.photo

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.activity.result.contract.ActivityResultContracts
import com.velmebex.express.base.image.TakePictureContract
import com.velmebex.express.my.R
import me.yokeyword.fragmentation.SupportFragment
import java.io.File
import org.jetbrains.anko.alert

/**
 * A page that lets the user add a photo: choosePop() offers the camera or the album (asking for the
 * camera permission first), and the photo taken or picked comes back in takePhotoResult. Photos
 * taken are stored under the name "<mCachePrefix>_<millis>.jpg". With showBtnInfo the choice also
 * offers the user's information (openUserInfo). The page's view is the layout
 * getLayoutRes() names; once it exists onViewPrepared runs.
 */
abstract class CameraPermissionFragment : SupportFragment() {

    protected abstract fun getLayoutRes(): Int

    protected open fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewPrepared(view, savedInstanceState)
    }

    /** The file-name prefix of the photos this page takes, set before choosePop(). */
    protected var mCachePrefix = ""

    /** The choice view choosePop() shows instead of the default one (same button ids), when set. */
    protected var mLayoutContentView: View? = null

    /** Whether choosePop() also offers the button (btn_info) that opens the user's information. */
    protected var showBtnInfo = false

    private val takePictureLauncher = registerForActivityResult(TakePictureContract()) { uri ->
        uri?.let { takePhotoResult(cachedFile(it)) }
    }

    private val chooseAlbumLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled pick, or one without a uri, is ignored.
            if (it.resultCode == Activity.RESULT_OK) {
                it.data?.data?.let { uri -> takePhotoResult(cachedFile(uri)) }
            }
        }

    private val cameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                takePhoto()
            } else {
                requireActivity().alert(getString(R.string.needCameraPermission), getString(R.string.warning)) {
                    positiveButton(getString(R.string.confirm)) { }
                }.show()
            }
        }

    /** Shows the camera / album choice at the bottom of the page. */
    fun choosePop() {
        val contentView = mLayoutContentView ?: LayoutInflater.from(requireActivity()).inflate(R.layout.pop_choose, null)
        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        contentView.findViewById<Button>(R.id.btn_take_photo).setOnClickListener {
            pop.dismiss()
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
        contentView.findViewById<Button>(R.id.btn_choose_album).setOnClickListener {
            pop.dismiss()
            chooseAlbumLauncher.launch(
                Intent(Intent.ACTION_PICK, null).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            )
        }
        contentView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { pop.dismiss() }
        contentView.findViewById<Button?>(R.id.btn_info)?.apply {
            visibility = if (showBtnInfo) View.VISIBLE else View.GONE
            setOnClickListener {
                pop.dismiss()
                openUserInfo()
            }
        }
        pop.showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
    }

    private fun takePhoto() {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${mCachePrefix}_${System.currentTimeMillis()}.jpg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Pictures")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
        takePictureLauncher.launch(
            requireActivity().contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        )
    }

    /** The photo at uri copied to "<mCachePrefix>_<millis>.jpg" in the cache folder, as a file address (its callers read its path). */
    private fun cachedFile(uri: Uri): Uri = Uri.fromFile(File(requireContext().cacheDir, "${mCachePrefix}_${System.currentTimeMillis()}.jpg").also { file ->
        requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
    })

    /** The photo the user took or picked. */
    open fun takePhotoResult(uri: Uri) {}

    /** The choice's "user information" button (shown with showBtnInfo) was tapped. */
    open fun openUserInfo() {}
}
