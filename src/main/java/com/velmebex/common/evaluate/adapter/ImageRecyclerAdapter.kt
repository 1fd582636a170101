/*
 * Backs a RecyclerView of evaluation images that works in an editable mode or a read-only display
 * mode. In edit mode the list can end with an EvaluateImage(null, null, null) placeholder that
 * acts as an add slot, tracked by isAdded. setItemImage inserts before that slot and drops it once
 * the list holds three entries, and a delete brings it back. displayImage switches to display mode
 * with no slot and no delete buttons. Taps reach OnClickListener: the add slot asks to choose a
 * photo, and any other item asks to show a large image.
 */
package com.velmebex.common.evaluate.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmebex.common.evaluate.data.EvaluateImage
import com.velmebex.express.my.R

class ImageRecyclerAdapter : RecyclerView.Adapter<ImageRecyclerAdapter.ViewHolder>() {
   /**
    * True while the last entry of images is the add placeholder; it starts true because the list
    * starts with only that placeholder.
    */
   private var isAdded: Boolean = true
   /**
    * Only displayImage sets this, and nothing in this class sets it back to false.
    */
   private var isDisplay: Boolean = false
   private val images = arrayListOf(EvaluateImage(null, null, null))
   private var mClickListener: OnClickListener? = null

   fun displayImage(listData: List<EvaluateImage>) {
      isAdded = false
      isDisplay = true
      images.clear()
      images.addAll(listData)
      notifyDataSetChanged()
   }

   /** The same copy as getImageList(), read as a property. */
   val imageList: ArrayList<EvaluateImage>
      @JvmName("imageListCopy") get() = getImageList()

   /**
    * Returns a copy with the trailing placeholder removed when isAdded, so [a, b, placeholder]
    * gives [a, b].
    */
   fun getImageList(): ArrayList<EvaluateImage> {
      val list = ArrayList<EvaluateImage>()
      list.addAll(images)
      if (isAdded) {
         list.removeAt(list.size - 1)
      }
      return list
   }

   override fun getItemCount(): Int {
      return images.size
   }

   fun setItemImage(evaluateImage: EvaluateImage) {

      // Example: [placeholder] becomes [a, placeholder], then [a, b, placeholder]; a third image
      // removes index 2 and appends, giving [a, b, c] with no add slot.
      if (images.size == 3) {
         isAdded = false
         images.removeAt(2)
         images.add(evaluateImage)
      } else {
         images.add(images.size - 1, evaluateImage)
         isAdded = true
      }
      notifyDataSetChanged()
   }

   fun setOnclickListener(onClickListener: OnClickListener) {
      mClickListener = onClickListener
   }

   override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      // The else branch is reached only for the add slot (last entry, isAdded, not displaying),
      // which shows just the placeholder drawable; other rows load fileUri first and image_url_key
      // otherwise.
      if (isAdded && position < images.lastIndex || !isAdded || isDisplay) {
         if (images[position].fileUri != null) {
            Glide.with(holder.itemView.context)
               .load(images[position].fileUri)
               .placeholder(R.drawable.evaluate_image_placeholder)
               .into(holder.mImageView)
         } else {
            if (!images[position].image_url_key.isNullOrEmpty()) {
               Glide.with(holder.itemView.context)
                  .load(images[position].image_url_key)
                  .placeholder(R.drawable.evaluate_image_placeholder)
                  .into(holder.mImageView)
            }
         }
      } else {
         Glide.with(holder.itemView.context)
            .load("")
            .placeholder(R.drawable.evaluate_image_placeholder)
            .into(holder.mImageView)
      }
      // Delete is hidden in display mode and on the add slot.
      holder.deleteImage.visibility =
         if (isDisplay || (isAdded && images.lastIndex == position)) View.GONE else View.VISIBLE
      holder.deleteImage.setOnClickListener {
         // Uses the position captured at bind time, and the full rebind from notifyDataSetChanged
         // refreshes those captured positions. If the list was full, a new placeholder is appended
         // so the add slot returns.
         images.removeAt(position)
         if (!isAdded) {
            images.add(EvaluateImage(null, null, null))
         }
         isAdded = true
         notifyDataSetChanged()
      }
      holder.mImageView.setOnClickListener {
         // Only the add slot (last entry while isAdded and not in display mode) calls
         // toChoosePhoto; every other tap opens the image at that position.
         if (isDisplay || (!isAdded && (images.lastIndex == position))) {
            mClickListener?.toDisplayBigImage(position, images[position])
         } else {
            if ((isAdded && (images.size - 1 == position))) {
               mClickListener?.toChoosePhoto()
            } else {
               mClickListener?.toDisplayBigImage(position, images[position])
            }
         }
      }
   }

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val mView = LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
      return ViewHolder(mView)
   }

   class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      var mImageView: ImageView = itemView.findViewById(R.id.evaluateImage)
      var deleteImage: View = itemView.findViewById(R.id.deleteImage)
   }

   interface OnClickListener {
      fun toChoosePhoto()
      fun toDisplayBigImage(position: Int, image: EvaluateImage)
   }
}
