/*
 * Holds one SMB share's normalized address, credentials and on/off flag, as loadConfig reads them.
 */
package app.recording

data class SmbConfig(
    val address: String,
    val username: String,
    val password: String,
    val enabled: Boolean
) {
    override fun toString(): String =
        "Config(address=$address, username=$username, password=$password, enabled=$enabled)"
}
