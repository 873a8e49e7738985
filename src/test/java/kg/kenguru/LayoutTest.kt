package kg.kenguru

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LayoutTest {
    @Test
    fun activityLayoutInflates() {
        val ctx = RuntimeEnvironment.getApplication()
        val view = LayoutInflater.from(ctx).inflate(R.layout.activity, null)
        assertTrue(view.findViewById<FrameLayout>(R.id.main_container) != null)
    }
}
