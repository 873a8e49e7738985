/*
 * Koin module that wires the network layer. It provides one shared Moshi, the TokenRefresher and
 * KGAuthenticator singletons, and a factory that builds ApiService from the server URL, account
 * manager, Moshi and authenticator.
 */
package kg.kenguru.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kg.kenguru.core.KOIN_SERVER_URL
import kg.kenguru.core.account.AccountManager
import kg.kenguru.network.moshi.nullSafe.BooleanNullSafeAdapter
import kg.kenguru.network.moshi.nullSafe.DoubleNullSafeAdapter
import kg.kenguru.network.moshi.nullSafe.IntNullSafeAdapter
import kg.kenguru.network.moshi.nullSafe.LongNullSafeAdapter
import kg.kenguru.network.moshi.nullSafe.StringNullSafeAdapter
import org.koin.core.qualifier.named
import org.koin.dsl.module
import java.util.Date

val networkModule = module {

    // The type adapters are added before KotlinJsonAdapterFactory, so Moshi tries them first for
    // Date and the listed primitive types.
    single<Moshi> {
        Moshi.Builder()
                .add(Date::class.java, Rfc3339DateJsonAdapter())
                .add(Double::class.java, DoubleNullSafeAdapter())
                .add(String::class.java, StringNullSafeAdapter())
                .add(Int::class.java, IntNullSafeAdapter())
                .add(Long::class.java, LongNullSafeAdapter())
                .add(Boolean::class.java, BooleanNullSafeAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
    }

    // Its constructor arguments resolve by type to the TokenRefresher below and an AccountManager
    // from elsewhere in the graph. Koin resolves them when the instance is first created, so
    // declaration order here does not matter.
    single<KGAuthenticator> { KGAuthenticator(get(), get()) }
    single<TokenRefresher> { TokenRefresher(get()) }

    // Each injection builds a new ApiService through ApiFactory, while Moshi and the authenticator
    // remain shared singletons.
    factory<ApiService> {
        ApiFactory(
                get<String>(named(KOIN_SERVER_URL)),
                get<AccountManager>(),
                get<Moshi>(),
                get<KGAuthenticator>()
        ).createService()
    }

}
