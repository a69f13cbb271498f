/*
 * Holds a placeholder that is null and calls i_2 once on first load.
 */
package app.ads

import cl.i_2

public object Defaults {
    @JvmStatic
    public val placeholder: String? = null

    init {
        i_2.a(Defaults::class.java, 313)
    }
}
