/*
 * Sealed base that Success and Failure extend, with covariant success and error types.
 */
package kg.kenguru.core.domain

sealed class KNResult<out S, out E : Any>
