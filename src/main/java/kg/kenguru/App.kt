/*
 * Sets up process-wide services once when the application starts: the map SDK key, the Fresco
 * image pipeline, a Timber tree, app-wide font replacement and the Koin dependency graph built
 * from the feature modules. Multidex is installed in attachBaseContext, which the platform calls
 * before onCreate, so classes in secondary dex files can be loaded before any of this setup runs.
 */
package kg.kenguru

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.yandex.mapkit.MapKitFactory
import kg.kenguru.auth.authModule
import kg.kenguru.cart.shoppingCartModule
import kg.kenguru.core.MAP_API_KEY
import kg.kenguru.domain.domainModule
import kg.kenguru.favorites.favouritesModule
import kg.kenguru.feed.ui.feedModule
import kg.kenguru.font.FontReplacer
import kg.kenguru.network.networkModule
import kg.kenguru.payment_methods.paymentMethodsModule
import kg.kenguru.profile.profileModule
import kg.kenguru.restaurant.placeModule
import kg.kenguru.search.ui.searchModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()

        // Set API key
        MapKitFactory.setApiKey(MAP_API_KEY)

        initFresco()
        initLogger()
        initCustomFont()

        // Dependency injection
        startKoin {
            // Registering the Application as the Koin Android context lets any module definition
            // ask for a Context without holding an Activity.
            androidContext(this@App)
            modules(
                listOf(
                    mainModule,
                    domainModule,
                    networkModule,
                    authModule,
                    feedModule,
                    placeModule,
                    profileModule,
                    favouritesModule,
                    shoppingCartModule,
                    paymentMethodsModule,
                    searchModule
                )
            )
        }
    }

    private fun initCustomFont() {
        FontReplacer.Build(applicationContext).apply {
            // Each argument is an asset font file name handed to FontReplacer; the medium slot is
            // given the bold file.
            setDefaultFont("Lato-Regular.ttf")
            setBlackFont("Lato-Black.ttf")
            setMediumFont("Lato-Bold.ttf")
            setLightFont("Lato-Light.ttf")
        }.applyFont()
    }

    private fun initFresco() {
        // With downsampling on, the pipeline decodes large images at a reduced size rather than
        // resizing full-size bitmaps, which lowers memory use.
        Fresco.initialize(
            this@App,
            ImagePipelineConfig
                .newBuilder(this@App)
                .setDownsampleEnabled(true)
                .build()
        )
    }

    private fun initLogger() {
        Timber.plant(CrashlyticsTree())
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs after super.attachBaseContext because it needs the base context to
        // be attached.
        MultiDex.install(this)
    }
}
