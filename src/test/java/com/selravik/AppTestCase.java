package com.selravik;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selravik.data.PreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tipsbackend.TipsBackend;

/**
 * Runs each test on a new application: the preferences singleton is dropped, and the tips backend
 * stand-in runs once on a free port over a data file that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static Path dataFile;
    static HttpServer backend;

    @Before
    public void newApplication() throws Exception {
        // The singleton lives in a static field. Clearing it makes each test start from the
        // default preferences, such as a first run and a free user.
        Field instance = PreferenceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The backend starts only once. Later tests just rewrite the data file it serves.
        if (dataFile == null) {
            dataFile = Files.createTempDirectory("tipsbackend").resolve("tips.json");
            Files.createDirectory(dataFile.resolveSibling("logo"));
            // Copied under the name "us" so that tipsters whose logo is "us" get an image.
            Files.copy(Paths.get("stubs/tipsbackend/logo/us_tipster.png"), dataFile.resolveSibling("logo/us.png"));
            // Port 0 lets the system pick a free port. The port actually bound is read back on the
            // next line.
            backend = TipsBackend.start(dataFile, 0);
            // The app finds the backend through this property.
            System.setProperty("tipsbackend.url", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
        }
    }

    /** Writes the backend's data: its tipsters, and its tables of tips as "table": [tips]. */
    static void backendData(String tipsters, String tables) throws Exception {
        // For example, tables "\"t\": [..]" give {"tipsters": [...], "tips": {"t": [..]}}.
        Files.writeString(dataFile, "{\"tipsters\": [" + tipsters + "], \"tips\": {" + tables + "}}");
    }

    static String tip(String slipName, String date, double odd, int premium, int result) {
        // The home team is "Home " plus the slip name, so rows can be matched to their slip by
        // text.
        return "{\"slipName\": \"" + slipName + "\", \"home_team\": \"Home " + slipName + "\", \"away_team\": \"Away\", \"date\": \""
                + date + "\", \"source\": \"Form\", \"odd\": " + odd + ", \"tip\": \"1\", \"premium\": " + premium + ", \"result\": " + result + "}";
    }

    /** Lets the main looper run until the condition holds, as the backend answers. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
