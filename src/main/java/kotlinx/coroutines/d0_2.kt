package kotlinx.coroutines

/**
 * Renamed access to Dispatchers.IO.
 */
object d0_2 {

    fun b(): CoroutineDispatcher = Dispatchers.IO
}
