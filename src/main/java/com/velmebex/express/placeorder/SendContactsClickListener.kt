package com.velmebex.express.placeorder

/**
 * The tap on the sender card of the alter screen (ReceiverAlterFillFragment): the sender of an
 * existing order cannot be changed, so the card opens nothing.
 */
object SendContactsClickListener : () -> Unit {
    override fun invoke() {}
}
