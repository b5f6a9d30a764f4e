/*
 * Tests how the app loads its configuration from the Realtime Database and what the welcome screen
 * does with the result, under Robolectric. Each test starts signed out. A test can point the
 * database at its own JSON, written to a temporary file and named by the firebase.database.file
 * property. The property is cleared after each test, so later tests fall back to the default data.
 * load calls FirebaseService.loadConfigData for Hungarian directly, drains the main looper where
 * the answer is posted, and reports which listener callback fired; the other tests launch the app
 * and check the loading dialog and the shared FirebaseConfig.
 */
package com.dorrevel.dorrevel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorrevel.dorrevel.Activities.OnBoardActivity;
import com.dorrevel.dorrevel.Config.FirebaseConfig;
import com.dorrevel.dorrevel.Service.FirebaseService;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoadTest {

    /**
     * Single quotes keep these strings readable; useDatabase turns them into double quotes before
     * writing the file.
     */
    static final String ENTRY = "{'action_path':'/a','is_active':true,'identifier':'a','displaytext_identifier':'t_a'}";
    /**
     * A minimal configuration that loads: both URLs, one complete menu entry, and a Hungarian
     * table holding that entry's title key.
     */
    static final String CONFIG = "{'configuration':{'baseUrl':'https://b.example','frontendBaseUrl':'https://f.example',"
            + "'menuItems':[" + ENTRY + "],'translations':{'hu':{'t_a':'A'}}}}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
    }

    @After
    public void stubData() {
        System.clearProperty("firebase.database.file");
    }

    private void useDatabase(String json) throws Exception {
        File file = folder.newFile();
        // Every single quote becomes a double quote, so test JSON cannot contain an apostrophe
        // inside a value.
        Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private String load(String json) throws Exception {
        useDatabase(json);
        // One-element array so the anonymous listener can record its outcome; it stays null if no
        // callback runs.
        final String[] result = new String[1];
        FirebaseService.loadConfigData("hu", new FirebaseService.IFirebaseListener() {
            public void onLoadCompleted() { result[0] = "completed"; }
            public void onLoadCancelled(String reason) { result[0] = "cancelled: " + reason; }
            public void onLoadFailed() { result[0] = "failed"; }
        });
        // The database answer is posted to the main looper, so no callback fires until the looper
        // is idled here.
        shadowOf(getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void startLoadsTheConfigurationBehindTheLoadingScreen() throws Exception {
        Activity onBoard = Launch.launch();

        FirebaseConfig config = FirebaseConfig.getSharedInstance();
        assertEquals("https://portal.example/app", config.getBaseUrl());
        assertEquals(4, config.getMenuItems().size());
        assertEquals("Üdvözöljük!", config.getTranslation("welcome_title"));
        // A key with no translation gives the literal n/a, not null.
        assertEquals("n/a", config.getTranslation("no_such_text"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(onBoard.isFinishing());
    }

    @Test
    public void returningToTheWelcomeScreenLeavesTheLoadingScreenDown() {
        ActivityController<OnBoardActivity> onBoard = Robolectric.buildActivity(OnBoardActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        onBoard.stop().restart().resume();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void invalidConfigurationKeepsTheLoadingScreen() throws Exception {
        // Renaming the key leaves the configuration without a baseUrl, which must stop the app
        // from leaving the loading screen.
        useDatabase(CONFIG.replace("'baseUrl'", "'otherUrl'"));
        Activity onBoard = Launch.launch();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(onBoard).getNextStartedActivity());
    }

    @Test
    public void incompleteMenuEntryIsSkipped() throws Exception {
        // The replace inserts a second entry, with identifier renamed to id, before the closing
        // bracket; of the two entries only one is complete, the load still completes, and only
        // that entry is kept.
        assertEquals("completed", load(CONFIG.replace("]", "," + ENTRY.replace("'identifier'", "'id'") + "]")));
        assertEquals(1, FirebaseConfig.getSharedInstance().getMenuItems().size());
    }

    @Test
    public void missingUrlLanguageOrCompleteEntryFails() throws Exception {
        // Each input drops one thing: the frontend URL, the hu table (renamed to en while hu is
        // loaded), or is_active of the only entry, which leaves no complete entry.
        assertEquals("failed", load(CONFIG.replace("'frontendBaseUrl'", "'url'")));
        assertEquals("failed", load(CONFIG.replace("'hu'", "'en'")));
        assertEquals("failed", load(CONFIG.replace("'is_active'", "'active'")));
    }

    @Test
    public void failedReadIsCancelledWithDetails() throws Exception {
        // Malformed JSON makes the read fail, and the cancel reason carries the exception's text,
        // which names JSON.
        String result = load("{not json");
        assertTrue(result, result.startsWith("cancelled: ") && result.contains("JSON"));
    }
}
