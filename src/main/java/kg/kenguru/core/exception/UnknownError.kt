/*
 * Unlike java.lang.UnknownError, this class extends Exception, so Exception handlers catch it.
 */
package kg.kenguru.core.exception

class UnknownError : Exception()
