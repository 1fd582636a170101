package com.velmebex.express.placeorder

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Lists the settlement types of each product relation, one row per type, and hands the tapped
 * row's relation and its (relation index, settlement type index) to onSelected.
 */
class SettlementTypeDialog(
    private val activity: Activity,
    private val relations: List<Relation>?,
    private val onSelected: (Relation, Pair<Int, Int>) -> Unit
) {
    fun show() {
        val rows = ArrayList<Pair<Int, Int>>()
        relations?.forEachIndexed { i, relation ->
            relation.settlementType.indices.forEach { j -> rows.add(i to j) }
        }
        val texts = rows.map { (i, j) -> relations!![i].settlementType[j].settlementTypeText ?: "" }
        AlertDialog.Builder(activity)
            .setItems(texts.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                val index = rows[which]
                onSelected(relations!![index.first], index)
            }
            .show()
    }
}
