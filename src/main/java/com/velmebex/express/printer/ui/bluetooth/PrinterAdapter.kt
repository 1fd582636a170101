package com.velmebex.express.printer.ui.bluetooth

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmebex.express.printer.receiver.BluetoothPrinter

/** The printers found so far, one row each by name; tapping a row picks that printer. */
class PrinterAdapter(private val onPicked: (BluetoothPrinter) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val printers = mutableListOf<BluetoothPrinter>()

    /** A printer found again (same address) is not listed twice. */
    fun addData(printer: BluetoothPrinter) {
        if (printers.any { it.address == printer.address }) return
        printers.add(printer)
        notifyItemInserted(printers.size - 1)
    }

    override fun getItemCount(): Int = printers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val printer = printers[position]
        (holder.itemView as TextView).text = printer.name
        holder.itemView.setOnClickListener { onPicked(printer) }
    }
}
