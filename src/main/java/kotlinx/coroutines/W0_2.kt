package kotlinx.coroutines

/**
 * Renamed SupervisorJob factory.
 */
object W0_2 {

    fun b(): CompletableJob = SupervisorJob()
}
