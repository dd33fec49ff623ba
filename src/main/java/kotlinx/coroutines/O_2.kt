package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

/**
 * Renamed scope factories: b is MainScope(), a is CoroutineScope(context).
 */
object O_2 {

    fun a(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    fun b(): CoroutineScope = MainScope()
}
