package com.velmebex.express.address_lib

import java.io.File

/** A source of the address library: where to download it, and how to read its rows. */
interface AddressLibInterface {
    /** 1 and the download address when there is a newer library, 0 after a refusal, 2 otherwise. */
    suspend fun downloadConfig(): Pair<Int, String>

    /** The zones of a downloaded library file. */
    suspend fun ergodicData(file: File): List<AddressTableItem>
}
