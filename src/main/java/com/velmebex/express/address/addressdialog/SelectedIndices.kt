package com.velmebex.express.address.addressdialog

/** The rows picked in the three levels of ThreeListItemSelector (INDEX_INVALID: none yet). */
object SelectedIndices {
    var firstListIndex = ThreeListItemSelector.INDEX_INVALID
    var secondListIndex = ThreeListItemSelector.INDEX_INVALID
    var thirdListIndex = ThreeListItemSelector.INDEX_INVALID
}
