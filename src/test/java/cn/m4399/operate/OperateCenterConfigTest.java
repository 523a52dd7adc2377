/*
 * Checks that the builder writes into one process-wide config that getConfig returns, that an
 * orientation or game type outside the accepted values leaves the earlier valid one in place, and
 * that a later build resets every field it does not set back to its default.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's configuration, built once for the process. */
@RunWith(RobolectricTestRunner.class)
public class OperateCenterConfigTest {

    @Test
    public void theBuilderFillsTheSharedConfigAndIgnoresUnknownValues() {
        Application app = RuntimeEnvironment.getApplication();
        // The shared config exists before any build and reports pop logo style 0.
        assertEquals(0, OperateCenterConfig.getConfig().getPopLogoStyle());
        // Orientation and game type are each set twice, and 99 and 7 come second, so they must be
        // dropped for the asserts below to hold.
        new OperateCenterConfig.Builder(app).setGameKey("12345").setGameName("Bricks").setGameChannel("store")
                .setDebugEnabled(true).setSupportExcess(true)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT).setOrientation(99)
                .setGameType(OperateCenterConfig.GAME_TYPE_CONSOLE).setGameType(7)
                .setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_FOUR).build();
        OperateCenterConfig config = OperateCenterConfig.getConfig();
        assertSame(app, config.getAppContext());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, config.getOrientation());
        assertTrue(config.isConsoleGame());
        assertTrue(config.isDebugEnabled());
        // POPLOGOSTYLE_FOUR is stored as 3; POPLOGOSTYLE_TWO below is stored as 1.
        assertEquals(3, config.getPopLogoStyle());
        // The orientation prints as 7, the value of SCREEN_ORIENTATION_SENSOR_PORTRAIT.
        assertEquals("OperateCenterConfig: {debug: true, orientation: 7, supportExcess: true, game key: 12345, "
                + "game name: Bricks, game channel: store, game type: 0", config.toString());

        // The earlier config reference sees this build, so it is the same object rewritten: the
        // key falls back to 40027, orientation to landscape and the game type to non-console.
        new OperateCenterConfig.Builder(app).setPopLogoStyle(OperateCenterConfig.PopLogoStyle.POPLOGOSTYLE_TWO).build();
        assertEquals("a new build replaces every value", "40027", config.getGameKey());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, config.getOrientation());
        assertFalse(config.isConsoleGame());
        assertEquals(1, config.getPopLogoStyle());
    }
}
