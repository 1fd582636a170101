/*
 * Lists packing materials with a checkbox, a quantity stepper and a price, and keeps a running
 * total of quantity times unit price across all rows. It copies the given materials into its own
 * list and writes quantities straight into those items when the user checks, unchecks or steps a
 * row. Each such change goes through totolMoneyChange, which adjusts the total and tells the
 * optional OnNumberChange listener. Callers read the result with getTotalMoney,
 * getMaterialChoosedList and isChoosed; stepper clicks rebind every row via notifyDataSetChanged.
 */
package com.velmebex.express.deliver.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.configuration.api.data.MaterialData
import com.velmebex.express.my.R
import com.velmebex.express.utils.MoneyUtils
import com.velmebex.widget.addorsub.NumberAddSubView

class MaterialRecyclerAdapter(
    materials: ArrayList<MaterialData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same MaterialData objects as the constructor argument, so quantity edits made here
     * are visible to anyone else holding those items.
     */
    val materialsList: ArrayList<MaterialData> = ArrayList()
    /**
     * Running sum of quantity × materialPrice over selected rows, kept in step only by the deltas
     * passed to totolMoneyChange.
     */
    private var totoalMoney = 0

    private var numberChangeListener: OnNumberChange? = null

    init {
        materialsList.addAll(materials)
    }

    override fun getItemCount(): Int = materialsList.size


    /**
     * Listeners are reinstalled on every bind and capture this position, so each callback edits
     * the item the row was last bound to.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ViewHolder
        // Tapping anywhere on the row flips the checkbox, which then runs the checked-change logic
        // below.
        holder.itemView.setOnClickListener {
            holder.itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked =
                !holder.itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked

        }
        holder.itemView.findViewById<CheckBox>(R.id.materialCheck)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // Checking a row with quantity 0 selects one unit; a row that already has a
                    // quantity keeps it and the total is untouched.
                    if (materialsList[position].materialNumber == 0) {
                        materialsList[position].materialNumber = 1
                        totolMoneyChange(materialsList[position].materialPrice)
                        holder.itemView.findViewById<NumberAddSubView>(R.id.materialNumber)
                            .setValue(1)
                    }
                } else {
                    // Holds the quantity, not a price, read before it is zeroed; e.g. quantity 3
                    // at price 200 lowers the total by 600.
                    val materialPrice = materialsList[position].materialNumber
                    materialsList[position].materialNumber = 0
                    holder.itemView.findViewById<NumberAddSubView>(R.id.materialNumber)
                        .setValue(0)
                    totolMoneyChange(
                        -(materialPrice * materialsList[position].materialPrice)
                    )
                }
            }
        holder.itemView.findViewById<NumberAddSubView>(R.id.materialNumber).setOnClickListener {

        }
        holder.itemView.findViewById<TextView>(R.id.materialName).text = materialsList[position].materialText
        holder.itemView.findViewById<NumberAddSubView>(R.id.materialNumber)
            .setValue(materialsList[position].materialNumber)
        holder.itemView.findViewById<TextView>(R.id.materialPrice).text =
            MoneyUtils.getCodText(materialsList[position].materialPrice)
        holder.itemView.findViewById<TextView>(R.id.materialSize).text = materialsList[position].materialSize
        // Checkbox state is derived from the stored quantity, so any row with quantity above 0
        // shows checked.
        holder.itemView.findViewById<CheckBox>(R.id.materialCheck).isChecked =
            materialsList[position].materialNumber > 0
        // Box image drawable resource for the material id
        when (materialsList[position].materialId) {
            24 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_102)
            25 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_103)
            10 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_105)
            11 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_106)
            12 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_12)
            13 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_13)
            14 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_14)
            15 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_15)
            16 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_16)
            17 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_17)
            18 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_18)
            19 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_19)
            0 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_0)
            1 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_1)
            2 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_2)
            3 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_3)
            4 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_4)
            5 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_5)
            6 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_6)
            7 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.material_box_7)
            8 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_101)
            9 -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_104)
            else -> holder.itemView.findViewById<ImageView>(R.id.boxView).setImageResource(R.drawable.fruit_box_default)
        }

        // The stepper passes its new value; the total moves by exactly one unit price per click,
        // e.g. 2→3 at price 300 adds 300.
        holder.itemView.findViewById<NumberAddSubView>(R.id.materialNumber)
            .setOnButtonClickListener(object : NumberAddSubView.OnButtonClickListener {
                override fun onButtonAddClick(view: View, value: Int) {
                    materialsList[position].materialNumber = value

                    totolMoneyChange(materialsList[position].materialPrice)
                    // Rebinding every row refreshes checkboxes, so a row stepped down to 0 shows
                    // unchecked.
                    notifyDataSetChanged()

                }

                override fun onButtonSubClick(view: View, value: Int) {
                    materialsList[position].materialNumber = value
                    totolMoneyChange(-materialsList[position].materialPrice)
                    notifyDataSetChanged()

                }
            })

        holder.itemView.findViewById<View>(R.id.item_material_num).setOnClickListener { v ->

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_material, parent, false))

    fun setNumberChangeListener(changerListener: OnNumberChange) {
        numberChangeListener = changerListener
    }

    fun getTotalMoney(): Int = totoalMoney

    /**
     * Overwrites the total without looking at item quantities, so the caller must pass a value
     * consistent with them.
     */
    fun setTotalMoney(totoalMoney: Int) {
        this.totoalMoney = totoalMoney
    }

    /**
     * Accepts positive or negative deltas; with no listener set, only the stored total changes.
     */
    fun totolMoneyChange(updateMoney: Int) {
        totoalMoney += updateMoney
        numberChangeListener?.onTotalMoneyChange()
    }


    /**
     * Returns a new list of the items whose quantity is above 0, in adapter order; it is empty
     * when nothing is selected.
     */
    fun getMaterialChoosedList() = ArrayList<MaterialData>().apply {
        for (item in materialsList) {
            if (item.materialNumber > 0) {
                add(item)
            }
        }
    }

    /**
     * Scans the whole list and reports true if any item has a quantity above 0; an empty list
     * gives false.
     */
    fun isChoosed(): Boolean {
        var isChoop = false
        for (item in materialsList) {
            if (item.materialNumber > 0) {
                isChoop = true
            }
        }
        return isChoop
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnNumberChange {
        fun onTotalMoneyChange()
    }

}
