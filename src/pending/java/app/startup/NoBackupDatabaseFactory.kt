/*
 * Builds a FrameworkOpenHelper from the configuration. It throws IllegalArgumentException when the
 * callback is null or the name is null or empty.
 */
package app.startup

import android.content.Context

import v2.OpenHelper
import v2.OpenHelperConfiguration
import v2.OpenHelperFactory

import w2.FrameworkOpenHelper

class NoBackupDatabaseFactory(val context: Context) : OpenHelperFactory {
    override fun create(configuration: OpenHelperConfiguration): OpenHelper {
        val callback = requireNotNull(configuration.callback) { "Must set a callback to create the configuration." }
        val name = configuration.name
        require(name != null && name.isNotEmpty()) {
            "Must set a non-null database name to a configuration that uses the no backup directory."
        }
        return FrameworkOpenHelper(context, name, callback, true, true)
    }
}
