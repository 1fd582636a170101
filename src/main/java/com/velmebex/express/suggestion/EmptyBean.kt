package com.velmebex.express.suggestion

/**
 * A row of the empty feedback list; it carries nothing, the empty layout is static.
 */
class EmptyBean
