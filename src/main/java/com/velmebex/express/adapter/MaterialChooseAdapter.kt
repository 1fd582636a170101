/*
 * Lists selectable materials, each with a check box and a plus/minus counter, and keeps a running
 * total price. Check and counter events edit the num field of the row objects in place. They then
 * call totolMoneyChange, which rebuilds totalMoney from rows with num above zero and notifies the
 * listener. Callers read the outcome through totalMoney, getMaterialChoosedList and isChoosed.
 */
package com.velmebex.express.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.my.R as R2
import com.bumptech.glide.Glide
import com.velmebex.express.service.MaterialData
import com.velmebex.express.utils.getCodText
import com.velmebex.widget.addorsub.NewNumberAddSubView

class MaterialChooseAdapter(materials: ArrayList<MaterialData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the adapter's own list, so later changes to the constructor's list don't add or drop
     * rows. The MaterialData objects are shared, so num edits show through to the caller.
     */
    private val materials = ArrayList<MaterialData>()
    /**
     * Holds the sum of num times price over chosen rows, and is valid only after totolMoneyChange
     * has run.
     */
    var totalMoney: Long = 0
    private var numberChangeListener: OnTotalMoneyChangeListener? = null

    init {
        this.materials.addAll(materials)
    }

    fun getMaterialsList(): ArrayList<MaterialData> {
        return this.materials
    }

    /**
     * A row counts as chosen when num is above zero; for example, nums 0, 2, 1 select the last two
     * rows.
     */
    fun getMaterialChoosedList(): ArrayList<MaterialData> {
        var list = arrayListOf<MaterialData>()
        for (material in this.materials) {
            if (material.num > 0) {
                list.add(material)
            }
        }
        return list
    }


    inner class MaterialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return materials.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MaterialViewHolder).apply {
            if (!materials[position].urls.isNullOrEmpty()) {
                Glide.with(itemView.context)
                    .load(materials[position].urls!![0])
                    .into(itemView.findViewById<ImageView>(R2.id.boxView))
            } else {
                Glide.with(itemView.context)
                    .load(R2.drawable.packing_default)
                    .into(itemView.findViewById<ImageView>(R2.id.boxView))
            }

            itemView.findViewById<CheckBox>(R2.id.materialCheck)
                .setOnCheckedChangeListener { button, checked ->
                    if(checked){
                        if(materials[position].num == 0){
                            materials[position].num = 1
                            totolMoneyChange()
                            itemView.findViewById<NewNumberAddSubView>(R2.id.materialNumber).setValue(1)
                        }
                    }else{
                        materials[position].num
                        // Unchecking clears the count to 0, both in the data and in the counter,
                        // then recomputes the total.
                        materials[position].num = 0
                        itemView.findViewById<NewNumberAddSubView>(R2.id.materialNumber).setValue(0)
                        totolMoneyChange()
                    }

                }

            // Empty click handler on the number view
            itemView.findViewById<NewNumberAddSubView>(R2.id.materialNumber).setOnClickListener { }
            itemView.findViewById<NewNumberAddSubView>(R2.id.materialNumber)
                .setValue(materials[position].num)
            itemView.findViewById<TextView>(R2.id.materialPrice).text =
                "RM" + getCodText(materials[position].price)
            itemView.findViewById<TextView>(R2.id.materialSize).text =
                materials[position].specification
            // The check listener is already attached, so this assignment can fire it on a recycled
            // view. For num above zero the checked branch leaves num alone. For num 0 the
            // unchecked branch resets it to 0 and recomputes the total.
            itemView.findViewById<CheckBox>(R2.id.materialCheck).isChecked =
                if(materials[position].num <= 0) false else true

            itemView.findViewById<NewNumberAddSubView>(R2.id.materialNumber)
                .setOnButtonClickListener(object : NewNumberAddSubView.OnButtonClickListener {
                    // All three counter callbacks store the new value, recompute the total and
                    // redraw every row so the check boxes follow the count.
                    override fun onButtonAddClick(v: View, value: Int) {
                        getMaterialsList()[position].num = value

                        totolMoneyChange()
                        notifyDataSetChanged()
                    }

                    override fun onButtonSubClick(v: View, value: Int) {
                        getMaterialsList()[position].num = value

                        totolMoneyChange()
                        notifyDataSetChanged()
                    }

                    override fun viewChange(v: View, value: Int) {
                        getMaterialsList()[position].num = value
                        totolMoneyChange()
                        notifyDataSetChanged()
                    }
                })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MaterialViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R2.layout.item_material_layout, parent, false)
        )
    }

    fun setNumberChangeListener(changerListener: OnTotalMoneyChangeListener) {
        numberChangeListener = changerListener
    }

    fun totolMoneyChange() {
        totalMoney = 0
        for (material in getMaterialChoosedList()) {
            // Example: num 2 at price 150 plus num 1 at price 300 gives 600.
            totalMoney += (material.num * material.price)
            Log.e("---------okhttp1", "$totalMoney--${material.num}---${material.price}")
        }
        Log.e("---------okhttp", "$totalMoney")
        // The listener is called after the total is set, so it can read totalMoney directly.
        numberChangeListener?.onTotalMoneyChange()
    }

    /**
     * True when at least one row has num above zero; an empty list gives false.
     */
    public val isChoosed: Boolean
        get() {
            var result = false

            this.materials.forEach {
                if (it.num > 0) {
                    result = true
                }
            }

            return result
        }


    interface OnTotalMoneyChangeListener {
        fun onTotalMoneyChange()
    }
}
