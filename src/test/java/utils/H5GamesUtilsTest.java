/*
 * Checks that H5GamesUtils.initGameConfig builds the game URL, storage path and resource paths
 * from the stub server's game config for channel lulin, and that md5 returns lowercase hex.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.AppDriver.app;
import static testsupport.AppDriver.freshInstall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5GamesUtilsTest {
    @Before
    public void setUp() {
        freshInstall();
    }

    @Test
    public void initGameConfigBuildsUrlsFromGameConfig() {
        assertTrue(H5GamesUtils.initGameConfig(app(), "lulin"));
        // Unlike MainActivity.GAME_URL, this URL ends with Game_Parameter=google.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("stub.port", 18086)
                + "/game/mir2/?channel=lulin&game_id=1001&Game_Parameter=google", H5GamesUtils.GAME_URL);
        assertEquals("game.mir2.", H5GamesUtils.STORAGE_PATH);
        assertEquals("http://127.0.0.1:" + Integer.getInteger("stub.port", 18086)
                + "/game/mir2/res/assets/x.png", H5GamesUtils.getResourcePath("x.png"));
        // The expected value is the 32-character lowercase hex digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", H5GamesUtils.md5("abc"));
    }
}
