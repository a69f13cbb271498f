/*
 * Notified when a database table changes; the row id may be null.
 */
package com.sky.core.player.sdk.downloads

interface DatabaseChangeListener {
    fun onChanged(db: String, table: String, id: String?)
}
