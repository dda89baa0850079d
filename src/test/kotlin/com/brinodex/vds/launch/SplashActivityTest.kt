/*
 * Launches SplashActivity in a landscape 1920 by 1080 configuration and checks that both mode
 * buttons are visible. It then checks that tapping Demo queues a MainActivity intent with Mode set
 * to Demo and finishes the splash.
 */
package com.brinodex.vds.launch

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
class SplashActivityTest {
    @Test
    fun splashOffersDemoAndRealAndDemoStartsTheScopeScreenInDemoMode() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.btn_demo).visibility)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.btn_real).visibility)

        splash.findViewById<View>(R.id.btn_demo).performClick()
        // The tap only queues the intent on the application; MainActivity itself is never created
        // here.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("Demo", intent.getStringExtra("Mode"))
        assertTrue(splash.isFinishing)
    }
}
