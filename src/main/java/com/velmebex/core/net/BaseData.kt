package com.velmebex.core.net

/**
 * Data of an answer that carries nothing the caller reads.
 */
class BaseData
