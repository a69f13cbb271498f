/*
 * Groups thirteen string constants that StringDecoder.decodeFields assigns, given the class object
 * and the number 432, when KeySetB is first accessed.
 */
package app.keys

import strings.StringDecoder

object KeySetB {
    /**
     * Any of these left unassigned throws UninitializedPropertyAccessException when read.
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
    lateinit var constantLowerL: String
    lateinit var constantLowerM: String
    lateinit var constantLowerN: String

    init {
        // assigns the decoded values to the fields above
        StringDecoder.decodeFields(KeySetB::class.java, 432)
    }
}
