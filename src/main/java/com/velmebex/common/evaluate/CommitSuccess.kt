package com.velmebex.common.evaluate

/** Told by an evaluation dialog that its evaluation was submitted, with the list position it was opened for. */
interface CommitSuccess {
    fun commit(position: Int?)
}
