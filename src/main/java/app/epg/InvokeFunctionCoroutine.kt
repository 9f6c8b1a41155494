package app.epg

import kotlinx.coroutines.CoroutineScope

// Coroutine block that runs the given function once.
fun invokeFunctionCoroutine(function: () -> Unit): suspend CoroutineScope.() -> Unit = {
    function()
}
