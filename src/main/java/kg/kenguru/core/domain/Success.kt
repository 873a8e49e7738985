/*
 * Success branch of KNResult; Nothing as the error type lets it fit any KNResult.
 */
package kg.kenguru.core.domain

class Success<out S>(val data: S) : KNResult<S, Nothing>()
