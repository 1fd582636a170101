/*
 * Forwards every call unchanged to MoneyFormatter. The same helpers are offered three ways: as
 * MoneyUtils static methods for Java, as top-level functions, and as Number or String extensions.
 */
package com.velmebex.express.utils

import money.MoneyFormatter

/**
 * The money helpers some screens call by this name; the rules are MoneyFormatter's.
 */
object MoneyUtils {

    @JvmStatic
    fun getMoneyText(cents: Number): String = MoneyFormatter.getMoneyText(cents)

    @JvmStatic
    fun getCodText(cents: Number): String = MoneyFormatter.getCodText(cents)

    @JvmStatic
    fun getWeightText(grams: Number): String = MoneyFormatter.getWeightText(grams)

    @JvmStatic
    fun getNumNormal(cents: Number): Long = MoneyFormatter.getNumNormal(cents)

    @JvmStatic
    fun codComPare(amount: String, max: String): Boolean = MoneyFormatter.codComPare(amount, max)
}

/**
 * The same as MoneyUtils.getMoneyText, for Kotlin callers who leave out the object prefix.
 */
fun getMoneyText(cents: Number): String = MoneyFormatter.getMoneyText(cents)

/**
 * The top-level getMoneyText above also compiles to a static getMoneyText(Number) in this file's
 * class. The JvmName moneyTextOf keeps the two JVM signatures from clashing.
 */
@JvmName("moneyTextOf")
fun Number.getMoneyText(): String = MoneyFormatter.getMoneyText(this)

fun getCodText(cents: Number): String = MoneyFormatter.getCodText(cents)

/**
 * The JvmName codTextOf avoids the same clash with the top-level getCodText.
 */
@JvmName("codTextOf")
fun Number.getCodText(): String = MoneyFormatter.getCodText(this)

fun Number.getCodTextInt(): String = MoneyFormatter.getCodTextInt(this)

fun String.getFeeText(): String = MoneyFormatter.getFeeText(this)

fun multiply(amount: String): Int = MoneyFormatter.multiply(amount)

fun codComPare(amount: String, max: String): Boolean = MoneyFormatter.codComPare(amount, max)

fun Number.getWeightText(): String = MoneyFormatter.getWeightText(this)

fun Number.getWeightTextLong(): String = MoneyFormatter.getWeightTextLong(this)

fun Number.getStandardDate(): String = MoneyFormatter.getStandardDate(this)

fun getYYMMDDTime(seconds: Number): String = MoneyFormatter.getYYMMDDTime(seconds)

fun stampToDate(millis: Long): String = MoneyFormatter.stampToDate(millis)
