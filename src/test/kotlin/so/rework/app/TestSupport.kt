/*
 * Test helpers. One installs a fixed English, US, light, MDPI resource environment so Compose
 * resources resolve without a display; the other polls a condition until a deadline.
 */
package so.rework.app

import org.jetbrains.compose.resources.DensityQualifier
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.RegionQualifier
import org.jetbrains.compose.resources.ResourceEnvironment
import org.jetbrains.compose.resources.ThemeQualifier
import org.junit.Assert.assertTrue

// Test support: lets compose resources read strings in a headless JVM, and waits for conditions.
object TestSupport {
    @OptIn(InternalResourceApi::class)
    fun useHeadlessResources() {
        // Looks the setter up by name on the file class and invokes it statically, passing
        // headlessEnvironment as a function reference.
        Class.forName("org.jetbrains.compose.resources.ResourceEnvironmentKt")
            .getMethod("setGetResourceEnvironment", kotlin.reflect.KFunction::class.java)
            .invoke(null, ::headlessEnvironment)
    }

    @OptIn(InternalResourceApi::class)
    fun headlessEnvironment(): ResourceEnvironment = ResourceEnvironment::class.java.getConstructor(
        LanguageQualifier::class.java, RegionQualifier::class.java, ThemeQualifier::class.java, DensityQualifier::class.java,
    ).newInstance(LanguageQualifier("en"), RegionQualifier("US"), ThemeQualifier.LIGHT, DensityQualifier.MDPI)

    /**
     * Polls every 20 ms until the condition holds or the timeout passes, then checks it once more,
     * so a condition that turns true right at the deadline still passes. The default timeout
     * allows about 250 polls.
     */
    fun waitUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("condition not met within $timeoutMillis ms", condition())
    }
}
