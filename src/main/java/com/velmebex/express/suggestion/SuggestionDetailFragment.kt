/*
 * Shows one suggestion read-only: its time, type, content and reply text, plus two horizontal
 * image strips, one for the suggestion's own images and one for the reply's. The opener must
 * assign detail before the view is prepared. onViewPrepared then fills the text fields and hands
 * the item to loadSuggestionData and setReplyAdapter, which each build an ImageRecyclerAdapter
 * from a list of URL strings. Tapping an image in either strip opens ImageDisplayActivity with
 * that strip's whole list and the tapped index.
 */
package com.velmebex.express.suggestion

import com.velmebex.core.fragment.BaseFragment
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.common.ImageDisplayActivity
import com.velmebex.common.evaluate.adapter.ImageRecyclerAdapter
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.core.app.ExpressApplication
import com.velmebex.express.image.GlideImageLoader
import com.velmebex.express.my.R
import com.lzy.imagepicker.bean.ImageItem
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_suggestion_detail.*
import com.lzy.imagepicker.ImagePicker

@AndroidEntryPoint(BaseFragment::class)
class SuggestionDetailFragment : Hilt_SuggestionDetailFragment() {
    /**
     * If this is still null when the view is prepared, every field keeps its layout default and
     * neither adapter is created.
     */
    var detail: SuggestionItem? = null
    /**
     * Both adapters are assigned only when detail is non-null, and their click listeners read them
     * back to build the viewer's list.
     */
    private lateinit var mReplyAdapter: ImageRecyclerAdapter
    private lateinit var mSuggestionAdapter: ImageRecyclerAdapter

    override fun getLayoutRes(): Int {
        return R.layout.fragment_suggestion_detail
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {

        titleBar.back.setOnClickListener {
            pop()
        }
        imageListView.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        v_fragment_suggestion_detail_reply_rv.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Sets the loader on the shared ImagePicker singleton, so later users of ImagePicker in
        // the process get this loader too.
        ImagePicker.getInstance().setImageLoader(GlideImageLoader())
        detail?.let {
            _time.text = it.create_time
            _type.text = it.type_info
            _content.text = it.content
            // The reply sits in an edit field that is then disabled, which keeps the screen
            // read-only.
            editText.setText(it.reply)
            editText.isEnabled = false
            loadSuggestionData(it)
            setReplyAdapter(it)

        }
    }

    private fun loadSuggestionData(item: SuggestionItem) {
        mSuggestionAdapter = ImageRecyclerAdapter()
        imageListView.adapter = mSuggestionAdapter
        val data = ArrayList<EvaluateImage>()
        // Each URL string becomes an EvaluateImage with a Uri parsed from it that also keeps the
        // raw string. A null img list hides both the strip and textView13, while a non-null empty
        // list leaves them visible with no images.
        item.img?.let {
            for (imgUrl in it) {
                data.add(EvaluateImage(Uri.parse(imgUrl), null, imgUrl))
            }
            mSuggestionAdapter.displayImage(data)
        } ?: let {
            imageListView.visibility = View.GONE
            textView13.visibility = View.GONE
        }
        mSuggestionAdapter.setOnclickListener(object : ImageRecyclerAdapter.OnClickListener {
            override fun toChoosePhoto() {

            }

            override fun toDisplayBigImage(position: Int, imageItem: EvaluateImage) {
                // An image without a fileUri is ignored here, whereas the reply strip also accepts
                // one that has only an image_url_key.
                imageItem.fileUri ?: return
                // The application context only names the target component; the launch itself goes
                // through the fragment's startActivity.
                val intent = Intent(ExpressApplication.instance().applicationContext, ImageDisplayActivity::class.java)
                // The whole list is passed so the viewer can page through it, starting at the
                // tapped position. Each path prefers the full fileUri over image_url_key.
                val items = mSuggestionAdapter.getImageList().map {
                    ImageItem().apply {
                        path = it.fileUri?.toString() ?: it.image_url_key
                    }
                }
                // The reply strip sends the same four keys and values, so a change here must be
                // mirrored there.
                intent.putExtra("extra_image_items", ArrayList(items))
                intent.putExtra("selected_image_position", position)
                intent.putExtra("extra_from_items", true)
                intent.putExtra("isDisplay", true)
                startActivity(intent)

            }
        })

    }

    private fun setReplyAdapter(item: SuggestionItem) {
        mReplyAdapter = ImageRecyclerAdapter()
        v_fragment_suggestion_detail_reply_rv.adapter = mReplyAdapter
        val data = arrayListOf<EvaluateImage>()
        item.reply_img?.let {
            for (imgUrl in it) {
                data.add(EvaluateImage(Uri.parse(imgUrl), null, imgUrl))
            }
            mReplyAdapter.displayImage(data)
        } ?: let {
            // Only the reply strip is hidden when reply_img is null; no label is hidden with it.
            v_fragment_suggestion_detail_reply_rv.visibility = View.GONE
        }
        mReplyAdapter.setOnclickListener(object : ImageRecyclerAdapter.OnClickListener {
            override fun toChoosePhoto() {

            }

            override fun toDisplayBigImage(position: Int, imageItem: EvaluateImage) {
                // Opens the viewer when either field is set. For example, an item with a null
                // fileUri but a key still opens, and its path falls back to that key.
                if (imageItem.fileUri != null || imageItem.image_url_key != null) {
                    val intent = Intent(ExpressApplication.instance().applicationContext, ImageDisplayActivity::class.java)
                    val items = mReplyAdapter.getImageList().map {
                        ImageItem().apply {
                            path = it.fileUri?.toString() ?: it.image_url_key
                        }
                    }
                    intent.putExtra("extra_image_items", ArrayList(items))
                    intent.putExtra("selected_image_position", position)
                    intent.putExtra("extra_from_items", true)
                    intent.putExtra("isDisplay", true)
                    startActivity(intent)
                }
            }
        })
    }

}
