/*
 * Wraps each profile-related ApiService call in a try/catch so callers receive a KNResult: a
 * Success carrying the response or its unwrapped data, or a Failure carrying a message string.
 * Every caught exception goes through handleError. handleError maps an unreachable host to a
 * localized network-error text and an HTTP error to the message parsed from the server's JSON
 * error body. Anything else becomes a localized unknown-error text. The Context is used only to
 * read those two string resources.
 */
package kg.kenguru.profile.repository

import android.content.Context

import com.squareup.moshi.Moshi

import java.net.UnknownHostException

import kg.kenguru.core.account.AccountManager
import kg.kenguru.core.domain.Failure
import kg.kenguru.core.domain.KNResult
import kg.kenguru.core.domain.Success
import kg.kenguru.model.Lottery
import kg.kenguru.model.LotteryResponse
import kg.kenguru.model.PrimaryResponse
import kg.kenguru.model.Profile
import kg.kenguru.model.ProfileItem
import kg.kenguru.network.ApiService
import kg.kenguru.network.KGError
import kg.kenguru.profile.R

import okhttp3.MultipartBody

import retrofit2.HttpException
import retrofit2.Response

class ProfileRepository(
    private val context: Context,
    private val accountManager: AccountManager,
    val apiService: ApiService
) {

    suspend fun getProfile(): KNResult<Profile, String> {
        return try {
            val response: ProfileItem = apiService.getProfile()
            // Only the data field of the ProfileItem envelope reaches the caller; the rest of the
            // wrapper is dropped.
            Success(response.data)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun payBoxSuccess(id: String, pbx: String): KNResult<Response<Void>, String> {
        return try {
            // The pbx value travels in the request body under the key "paybox_id", while id is
            // passed as a separate argument.
            val map = mapOf("paybox_id" to pbx)
            val response: Response<Void> =
                apiService.payboxSuccess(id = id, order = map)
            // The raw Response is wrapped as is, so callers must inspect its status themselves;
            // only a thrown exception becomes a Failure here.
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun payBoxFailure(id: String): KNResult<Response<Void>, String> {
        return try {
            val response: Response<Void> =
                apiService.payboxFailure(id = id)
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun uploadProfilePhoto(file: MultipartBody.Part): KNResult<Response<Void>, String> {
        return try {
            val response: Response<Void> = apiService.saveProfileImage(file)
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun saveProfile(profile: Profile): KNResult<ProfileItem, String> {
        return try {
            val response: ProfileItem = apiService.saveProfile(profile)
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun becomePartnerDriver(
        fio: String,
        phone: String,
        email: String
    ): KNResult<PrimaryResponse, String> {
        return try {
            // Keys are the field names the body is sent with, so renaming a parameter here does
            // not change the request.
            val map = mapOf(
                "phone" to phone,
                "fio" to fio,
                "email" to email,
            )
            val response: PrimaryResponse =
                apiService.becomePartnerDriver(body = map)
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    suspend fun becomePartnerStore(
        fio: String,
        phone: String,
        email: String,
        address: String,
        name: String
    ): KNResult<PrimaryResponse, String> {
        return try {
            val map = mapOf(
                "phone" to phone,
                "fio" to fio,
                "email" to email,
                "address" to address,
                "name" to name,
            )
            val response: PrimaryResponse =
                apiService.becomePartnerStore(body = map)
            Success(response)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }


    /**
     * Returns Failure only, so each public method can use it directly as the catch branch of its
     * KNResult.
     */
    private fun handleError(exception: Throwable): Failure<String> {
        return when (exception) {
            is UnknownHostException -> Failure(networkErrorText())
            is HttpException -> {
                // Stays empty unless a parsed error carries error_info with a message, so a
                // Failure with an empty string is possible.
                var message: String = ""
                // With no Response attached, error is null and the empty message is kept.
                val error = exception.response()?.let {
                    try{
                        val moshi = Moshi.Builder().build()
                        val jsonAdapter = moshi.adapter(KGError::class.java)

                        // A missing error body is parsed as "{}" instead of failing on null input.
                        val errorBody = it.errorBody()?.string() ?: "{}"
                        jsonAdapter.fromJson(errorBody)
                    } catch (ex: Exception){
                        null
                    }
                }
                if (error != null) {
                    message = error.error_info?.message ?: ""
                }
                // The explicit return exits handleError straight from inside the when branch.
                return Failure(message)
            }
            else -> Failure(unknownErrorText())
        }
    }


    suspend fun getLottery(): KNResult<List<Lottery>, String> {
        return try {
            val data: LotteryResponse = apiService.getLottery()
            // Unwraps the list of lotteries from the LotteryResponse envelope.
            Success(data.data)
        } catch (exception: Exception) {
            handleError(exception)
        }
    }

    /**
     * The text is resolved on each call, so it follows the context's current resources.
     */
    private fun unknownErrorText(): String = context.getString(R.string.unknown_error)

    private fun networkErrorText(): String = context.getString(R.string.network_error)

}
