/*
 * Error branch of KNResult; Nothing as the success type lets it fit any KNResult.
 */
package kg.kenguru.core.domain

class Failure<out E : Any>(val error: E) : KNResult<Nothing, E>()
