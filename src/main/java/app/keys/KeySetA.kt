/*
 * Holds string constants that are not written in source but are assigned when the object is first
 * initialized, by passing the class and the number 91 to StringDecoder.decodeFields. Every field
 * is a public lateinit var, so callers read them as plain properties on KeySetA. The singleton's
 * one-time initialization runs the init block before any read through the object can complete.
 */
package app.keys

import strings.StringDecoder

/**
 * As a Kotlin object, KeySetA is initialized on first access under the JVM's class-initialization
 * lock, so concurrent first readers see the decoder run only once.
 */
object KeySetA {
    /**
     * Reading any field that decodeFields left unassigned throws
     * UninitializedPropertyAccessException, and because each is a var, other code can reassign it
     * after initialization.
     */
    lateinit var constantA: String
    lateinit var constantB: String
    lateinit var constantC: String
    lateinit var constantD: String
    lateinit var constantE: String
    lateinit var constantF: String
    lateinit var constantG: String
    lateinit var constantH: String
    lateinit var constantI: String
    lateinit var constantJ: String
    lateinit var constantK: String
    lateinit var constantL: String
    lateinit var constantM: String
    lateinit var constantN: String
    lateinit var constantO: String
    lateinit var constantP: String
    lateinit var constantQ: String
    lateinit var constantR: String
    lateinit var constantS: String
    lateinit var constantT: String
    lateinit var constantU: String
    lateinit var constantV: String
    lateinit var constantW: String
    lateinit var constantX: String
    lateinit var constantY: String
    lateinit var constantZ: String
    lateinit var constantA0: String
    lateinit var constantLowerB: String
    lateinit var constantB0: String
    lateinit var constantLowerC: String
    lateinit var constantC0: String
    lateinit var constantLowerD: String
    lateinit var constantD0: String
    lateinit var constantLowerE: String
    lateinit var constantE0: String
    lateinit var constantLowerF: String
    lateinit var constantF0: String
    lateinit var constantLowerG: String
    lateinit var constantG0: String
    lateinit var constantLowerH: String
    lateinit var constantH0: String
    lateinit var constantLowerI: String
    lateinit var constantI0: String
    lateinit var constantLowerJ: String
    lateinit var constantJ0: String
    lateinit var constantLowerK: String
    lateinit var constantK0: String
    lateinit var constantLowerL: String
    lateinit var constantL0: String
    lateinit var constantLowerM: String
    lateinit var constantM0: String
    lateinit var constantLowerN: String
    lateinit var constantN0: String
    lateinit var constantLowerO: String
    lateinit var constantO0: String
    lateinit var constantLowerP: String
    lateinit var constantP0: String
    lateinit var constantLowerQ: String
    lateinit var constantQ0: String
    lateinit var constantLowerR: String
    lateinit var constantR0: String
    lateinit var constantLowerS: String
    lateinit var constantS0: String
    lateinit var constantLowerT: String
    lateinit var constantLowerU: String
    lateinit var constantLowerV: String
    lateinit var constantLowerW: String
    lateinit var constantLowerX: String
    lateinit var constantLowerY: String
    lateinit var constantLowerZ: String

    init {
        // assigns the decoded values to the fields above
        StringDecoder.decodeFields(KeySetA::class.java, 91)
    }
}
