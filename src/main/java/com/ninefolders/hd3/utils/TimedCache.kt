/*
 * Map from string keys to values with a fixed lifetime, backed by a ConcurrentHashMap: put stamps
 * each value with now plus expiryMillis, and get removes the value and hides it once that time has
 * passed.
 */
package com.ninefolders.hd3.utils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Values kept for a while: get gives a value only until it expires.
 */
class TimedCache<V>(private val expiryMillis: Long) {
    private val entries = ConcurrentHashMap<String, Pair<V, Long>>()

    fun get(key: String): V? {
        val (value, expires) = entries[key] ?: return null
        // The check is strictly greater, so a value read exactly at its expiry time counts as
        // expired: put at 1000 with expiry 500 is gone at 1500.
        if (expires > System.currentTimeMillis()) return value
        entries.remove(key)
        return null
    }

    fun put(key: String, value: V) {
        entries[key] = value to System.currentTimeMillis() + expiryMillis
    }

    companion object {
        fun <V> expiringEvery(duration: Long, unit: TimeUnit) = TimedCache<V>(unit.toMillis(duration))
    }
}
