/*
 * Provides forty-four string constants that are set all at once when KeySetC is first touched,
 * because its init block passes the class object and the number 100 to StringDecoder.decodeFields.
 * Readers use the public lateinit vars directly, and the singleton's initialization finishes
 * before the first read completes.
 */
package app.keys

import strings.StringDecoder

/**
 * Initialization happens once per class loader, on the first access to any member.
 */
object KeySetC {
    /**
     * Every field is public and mutable, so a value written elsewhere after initialization
     * replaces the decoded one for all readers.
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
    lateinit var constantLowerB: String
    lateinit var constantLowerC: String
    lateinit var constantLowerD: String
    lateinit var constantLowerE: String
    lateinit var constantLowerF: String
    lateinit var constantLowerG: String
    lateinit var constantLowerH: String
    lateinit var constantLowerI: String
    lateinit var constantLowerJ: String
    lateinit var constantLowerK: String
    lateinit var constantLowerL: String
    lateinit var constantLowerM: String
    lateinit var constantLowerN: String
    lateinit var constantLowerO: String
    lateinit var constantLowerP: String
    lateinit var constantLowerQ: String
    lateinit var constantLowerR: String
    lateinit var constantLowerS: String
    lateinit var constantLowerT: String
    lateinit var constantLowerU: String
    lateinit var constantLowerV: String
    lateinit var constantLowerW: String
    lateinit var constantLowerX: String
    lateinit var constantLowerY: String
    lateinit var constantLowerZ: String

    init {
        // assigns the decoded values to the fields above
        StringDecoder.decodeFields(KeySetC::class.java, 100)
    }
}
