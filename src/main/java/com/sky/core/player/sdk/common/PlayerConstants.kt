/*
 * Holds nullable string constants named by single letters, A to T and b to z, in one object, so
 * they are all initialised together when the object is first used. Every field starts as null. The
 * init block then passes the class and a number to cl.i_2.a once, during class initialisation.
 */
package com.sky.core.player.sdk.common

internal object PlayerConstants {
    @JvmField
    val A: String? = null

    @JvmField
    val B: String? = null

    @JvmField
    val C: String? = null

    @JvmField
    val D: String? = null

    @JvmField
    val E: String? = null

    @JvmField
    val F: String? = null

    @JvmField
    val G: String? = null

    @JvmField
    val H: String? = null

    @JvmField
    val I: String? = null

    @JvmField
    val J: String? = null

    @JvmField
    val K: String? = null

    @JvmField
    val L: String? = null

    @JvmField
    val M: String? = null

    @JvmField
    val N: String? = null

    @JvmField
    val O: String? = null

    @JvmField
    val P: String? = null

    @JvmField
    val Q: String? = null

    @JvmField
    val R: String? = null

    @JvmField
    val S: String? = null

    @JvmField
    val T: String? = null

    @JvmField
    val b: String? = null

    @JvmField
    val c: String? = null

    @JvmField
    val d: String? = null

    @JvmField
    val e: String? = null

    @JvmField
    val f: String? = null

    @JvmField
    val g: String? = null

    @JvmField
    val h: String? = null

    @JvmField
    val i: String? = null

    @JvmField
    val j: String? = null

    @JvmField
    val k: String? = null

    @JvmField
    val l: String? = null

    @JvmField
    val m: String? = null

    @JvmField
    val n: String? = null

    @JvmField
    val o: String? = null

    @JvmField
    val p: String? = null

    @JvmField
    val q: String? = null

    @JvmField
    val r: String? = null

    @JvmField
    val s: String? = null

    @JvmField
    val t: String? = null

    @JvmField
    val u: String? = null

    @JvmField
    val v: String? = null

    @JvmField
    val w: String? = null

    @JvmField
    val x: String? = null

    @JvmField
    val y: String? = null

    @JvmField
    val z: String? = null

    /**
     * This block must stay after every field declaration. Kotlin runs property initializers and
     * init blocks in declaration order, so moving it higher would let the null initializers run
     * afterwards and reset any stored values.
     */
    init {
        // Fills in the values of the fields above
        cl.i_2.a(PlayerConstants::class.java, 413)
    }
}
