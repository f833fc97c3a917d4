/*
 * Checks through Phone that the scan screen replaces the splash at three seconds, and that leaving
 * the splash early starts nothing.
 */
package interpro.production.hibeacon.setup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void afterThreeSecondsTheScanScreenReplacesTheSplash() {
        Phone phone = new Phone(true, true);
        SplashActivity splash = phone.launch(SplashActivity.class);

        // Still the splash at 2900 ms; 100 ms more reaches three seconds.
        assertSame(splash, phone.pass(Duration.ofMillis(2900)));
        assertFalse(splash.isFinishing());

        assertTrue(phone.pass(Duration.ofMillis(100)) instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        Phone phone = new Phone(true, true);
        phone.launch(SplashActivity.class).onBackPressed();
        // Pops the finished splash, leaving no screen, so null three seconds later means nothing
        // was started.
        phone.pass(Duration.ZERO);
        assertNull(phone.pass(Duration.ofSeconds(3)));
    }
}
