/*
 * Base class for the Robolectric tests. Before each test it resets MainActivity's statics, records
 * every MediaPlayer created and points SQLiteHelper's six chapter URLs at a local MockWebServer
 * that answers from the chapters map. Subclasses drive the real screens through helpers that tap
 * rows, options, buttons and drawer items. After each action these helpers idle the main looper,
 * so committed fragment transactions take effect before the next check. await polls for background
 * work such as the download.
 */
package com.garvavia.ictpathshala;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import helper.SQLiteHelper;

/**
 * Starts the app as Android does, with the chapter JSON served from 127.0.0.1. Question id n of a
 * chapter reads "Qn" and its right option is n % 4 + 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Maps request paths such as "/2" to bodies; a test may replace an entry before a download to
     * serve a different body.
     */
    final Map<String, String> chapters = new HashMap<>();
    final MockWebServer server = new MockWebServer();
    /**
     * Filled by the create listener set in setUp; played() scans it.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Built only after the URLs below are set.
     */
    SQLiteHelper db;
    MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // Static fields outlive an activity and persist across tests in the same JVM, so resetting
        // them keeps one test's navigation state from steering the next.
        MainActivity.chapter = null;
        MainActivity.chapter_number = 0;
        MainActivity.level = 0;
        MainActivity.page = null;
        MainActivity.wasIn = null;
        MainActivity.learning = false;
        MainActivity.wrongAnswers = new ArrayList<>();
        // Gives every source a default media info, so MediaPlayer.create can build players for the
        // raw sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Chapter one gets 80 questions, so its levels that start at 21 and 41 have questions;
        // chapters two to six get only question 1.
        chapters.put("/1", chapterJson(80));
        for (int n = 2; n <= 6; n++) {
            chapters.put("/" + n, chapterJson(1));
        }
        // Keeps MockWebServer's per-request logging out of the test output.
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Looked up when each request arrives, so a map change made mid-test affects the
                // next download.
                return new MockResponse().setBody(chapters.get(request.getPath()));
            }
        });
        // Port 0 takes any free port; the server must be started before url() can report it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Set before any activity starts, because the first open downloads from these URLs.
        SQLiteHelper.CHAPTER_ONE_URL = server.url("/1").toString();
        SQLiteHelper.CHAPTER_TWO_URL = server.url("/2").toString();
        SQLiteHelper.CHAPTER_THREE_URL = server.url("/3").toString();
        SQLiteHelper.CHAPTER_FOUR_URL = server.url("/4").toString();
        SQLiteHelper.CHAPTER_FIVE_URL = server.url("/5").toString();
        SQLiteHelper.CHAPTER_SIX_URL = server.url("/6").toString();
        db = new SQLiteHelper(context);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    static String chapterJson(int questions) {
        StringBuilder json = new StringBuilder("[");
        for (int id = 1; id <= questions; id++) {
            // Example: id 2 gives question "Q2", answer "3" and options A2 to D2; only ids after
            // the first get a leading comma.
            json.append(id > 1 ? "," : "").append(String.format("{\"question\":\"Q%d\",\"answer\":\"%d\","
                    + "\"object\":{\"option1\":\"A%d\",\"option2\":\"B%d\",\"option3\":\"C%d\",\"option4\":\"D%d\"}}",
                    id, id % 4 + 1, id, id, id, id));
        }
        return json.append("]").toString();
    }

    /** Starts MainActivity and waits for the chapter list, after the download on a first open. */
    MainActivity start() {
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> screen() instanceof ChapterFragment);
        return activity;
    }

    /** Idles the main thread until the condition holds, while background work goes on. */
    void await(BooleanSupplier condition) {
        // 500 tries with a 10 ms pause give about five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs work posted to the main thread, such as results handed back by the download.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(10_000_000);
        }
        throw new AssertionError("timed out");
    }

    /** Counts right answers in the chapter's level straight in the progress table. */
    void answered(int chapter, int level, int questions) {
        for (int i = 0; i < questions; i++) {
            // Each call records one right answer, so answered(1, 1, 20) fills level one of chapter
            // one.
            db.updateProgress(chapter, level);
        }
    }

    Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    <T extends View> T find(int id) {
        return screen().getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    void tapRow(int listId, int position) {
        ListView list = find(listId);
        // Passes no row view; the position doubles as the item id.
        list.performItemClick(null, position, position);
        screen();
    }

    /** Opens the questions of the chapter and level (1-based) from the chapter list. */
    void openLevel(int chapter, int level) {
        tapRow(R.id.chaptersList, chapter - 1);
        tapRow(R.id.levelsList, level - 1);
    }

    int questionId() {
        // Drops the leading "Q": "Q21" gives 21.
        return Integer.parseInt(text(R.id.question).substring(1));
    }

    /** Chooses the right or a wrong option of the question that shows. */
    void answer(boolean right) {
        // Example: id 2 has right option 3, and the wrong pick is 3 % 4 + 1 = 4; id 3 has right
        // option 4, and the wrong pick wraps to 1. Options are 1-based, children 0-based.
        int correct = questionId() % 4 + 1;
        RadioGroup options = find(R.id.radioGroup);
        options.getChildAt((right ? correct : correct % 4 + 1) - 1).performClick();
        screen();
    }

    void click(int id) {
        find(id).performClick();
        screen();
    }

    void drawer(int item) {
        // Goes through the drawer's selection listener as a tap on that item would.
        MainActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        screen();
    }

    AlertDialog dialog() {
        // The most recent dialog shown, which may be an earlier one if nothing new opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen();
    }

    boolean played(int sound) {
        for (ShadowMediaPlayer player : players) {
            // A player counts once it has been started, has finished or has been released.
            if (player.getSourceResId() == sound && EnumSet.of(ShadowMediaPlayer.State.STARTED,
                    ShadowMediaPlayer.State.PLAYBACK_COMPLETED, ShadowMediaPlayer.State.END).contains(player.getState())) {
                return true;
            }
        }
        return false;
    }

    void assertScreen(Class<? extends Fragment> expected) {
        // The failure message names the screen actually showing.
        assertTrue(screen().toString(), expected.isInstance(screen()));
    }
}
