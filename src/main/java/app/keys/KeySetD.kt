/*
 * Ten string constants are assigned on first access to KeySetD by StringDecoder.decodeFields,
 * which receives the class object and the number 524.
 */
package app.keys

import strings.StringDecoder

object KeySetD {
    /**
     * Lateinit fields that stay unset throw when read.
     */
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

    init {
        // assigns the decoded values to the fields above
        StringDecoder.decodeFields(KeySetD::class.java, 524)
    }
}
