/*
 * Turns Retrofit failures into app error types. error() parses a failed response's error body as
 * KGError. mappingError() maps exceptions to NetworkError, ServerError, NotFoundError or
 * UnknownError, using the exception type and, for HttpException, the HTTP status.
 */
package kg.kenguru.network

import com.squareup.moshi.Moshi
import kg.kenguru.core.exception.NetworkError
import kg.kenguru.core.exception.NotFoundError
import kg.kenguru.core.exception.ServerError
import kg.kenguru.core.exception.UnknownError
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun <T> Response<T>.error(): KGError? {
    var e: KGError? = null
    try {
        val adapter = Moshi.Builder().build().adapter(KGError::class.java)
        // A missing error body is parsed as an empty JSON object, and any parse failure is
        // swallowed, leaving null as the result.
        e = adapter.fromJson(this.errorBody()?.string() ?: "{}")
    } catch (ignored: Exception) {
    }
    return e
}

fun Exception.mappingError(): Exception {
    return when (this) {
        is UnknownHostException -> {
            NetworkError()
        }
        is HttpException -> {
            // The 5xx check runs first. So 503 gives ServerError, 404 gives NotFoundError, and a
            // status below 400 gives UnknownError.
            when {
                this.isServerError() -> {
                    ServerError()
                }
                this.isNotFound() -> {
                    NotFoundError()
                }
                else -> {
                    UnknownError()
                }
            }
        }
        is SocketTimeoutException -> {
            // A timeout counts as a server error, not a network error.
            ServerError()
        }
        else -> {
            UnknownError()
        }
    }
}

fun <T> Response<T>.isServerError() = code() >= 500
fun HttpException.isServerError() = code() >= 500
/**
 * Matches every status from 400 through 499, so 401 or 422 also count.
 */
fun <T> Response<T>.isNotFound() = code() in (400..499)
fun HttpException.isNotFound() = code() in (400..499)
