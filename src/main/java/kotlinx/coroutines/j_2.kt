package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Renamed coroutine builders: d is launch, g is withContext.
 */
object j_2 {

    /**
     * launch: a null context means EmptyCoroutineContext and a null start means DEFAULT.
     */
    fun d(
        scope: CoroutineScope,
        context: CoroutineContext?,
        start: CoroutineStart?,
        block: suspend CoroutineScope.() -> Unit
    ): Job = scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    /**
     * withContext: runs block in context and returns its result.
     */
    suspend fun <T> g(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        withContext(context, block)
}
