/*
 * Runs each user-facing job end to end on the real activity: first-open download and retry, the
 * chapter and level lists, answering with review, the completion screen, settings, sounds,
 * game-service calls and back navigation. Each test uses the AppTest fixtures and helpers and
 * checks results in the views, the preferences, the TinyDB queues, the SQLite tables and the
 * "Games" log tag.
 */
package com.garvavia.ictpathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import helper.HorizontalProgressView;
import helper.TinyDB;

/** One test a job of ../shared/JOBS.md, used through the app's screens. */
public class JobsTest extends AppTest {

    @Test
    public void startDownloadsOnFirstOpenThenShowsChaptersWithDrawer() {
        start();
        // The first open downloads behind a ProgressDialog, one request per chapter.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(6, server.getRequestCount());

        // A second start in the same test finds the first open done, so no more requests are made.
        start();
        assertEquals(6, server.getRequestCount());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(MainActivity.navigationView.getMenu().getItem(0).isChecked());
        drawer(R.id.nav_settings);
        assertScreen(SettingsFragment.class);
        drawer(R.id.nav_chapters);
        assertScreen(ChapterFragment.class);
    }

    @Test
    public void downloadStoresEachChapterAndOffersARetryWhenOneFails() {
        // Renaming option4 to option5 makes chapter two unusable, so the download ends on the
        // offline screen with both flags still set.
        chapters.put("/2", chapterJson(2).replace("\"option4\":\"D2\"", "\"option5\":\"D2\""));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> screen() instanceof OfflineFragment);
        assertTrue(MainActivity.mPrefs.getBoolean("startReload", false));
        assertTrue(MainActivity.mPrefs.getBoolean("firstOpen", true));

        // With chapter two served correctly again, the retry stores every chapter and clears both
        // flags.
        chapters.put("/2", chapterJson(2));
        click(R.id.tryAgain);
        await(() -> screen() instanceof ChapterFragment);
        assertEquals("Q80", db.getNextQuestion(80, "chapter_one").get("question"));
        assertEquals("C80", db.getNextQuestion(80, "chapter_one").get("option3"));
        // Only 80 questions were served, so id 81 comes back empty.
        assertTrue(db.getNextQuestion(81, "chapter_one").isEmpty());
        assertEquals("Q2", db.getNextQuestion(2, "chapter_two").get("question"));
        assertEquals("Q1", db.getNextQuestion(1, "chapter_six").get("question"));
        assertFalse(MainActivity.mPrefs.getBoolean("startReload", true));
        assertFalse(MainActivity.mPrefs.getBoolean("firstOpen", true));
    }

    @Test
    public void offlineScreenTriesAgainWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved here so the network can be restored before the retry.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline: the offline screen shows at once and no request
        // is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertScreen(OfflineFragment.class);
        assertEquals(0, server.getRequestCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(R.id.tryAgain);
        await(() -> screen() instanceof ChapterFragment);
        assertEquals("Q1", db.getNextQuestion(1, "chapter_one").get("question"));
    }

    @Test
    public void chapterListShowsProgressOutOf80AndOpensLevels() {
        start();
        // Three right answers in chapter two's level four show on row index 1 as 3 out of a
        // maximum of 80.
        answered(2, 4, 3);
        ListView list = find(R.id.chaptersList);
        ListAdapter rows = list.getAdapter();
        assertEquals(6, rows.getCount());
        View row = rows.getView(1, null, list);
        // Advances the main looper's clock by one second before the bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HorizontalProgressView bar = row.findViewById(R.id.progressBar);
        assertEquals(80, bar.getMax(), 0);
        assertEquals(3, bar.getProgress(), 0);
        assertEquals("কমিউনিকেশন সিস্টেমস ও নেটওয়ার্কিং", ((TextView) row.findViewById(R.id.chapter_name)).getText());

        tapRow(R.id.chaptersList, 1);
        assertScreen(LevelFragment.class);
        assertEquals("chapter_two", MainActivity.chapter);
        assertEquals("দ্বিতীয় অধ্যায়", activity.getTitle());
    }

    @Test
    public void levelListShowsWhatIsLeftAndReplaysAFinishedLevelAfterAsking() {
        start();
        // Twenty right answers finish level one, so it gets the tick; level two has none, so all
        // 20 of its questions are left.
        answered(1, 1, 20);
        db.setLastID(1, 1, 15);
        tapRow(R.id.chaptersList, 0);
        ListView list = find(R.id.levelsList);
        View done = list.getAdapter().getView(0, null, list);
        View open = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tick).getVisibility());
        assertEquals(View.INVISIBLE, open.findViewById(R.id.tick).getVisibility());
        assertEquals("20 টি প্রশ্ন বাকি রয়েছে", ((TextView) open.findViewById(R.id.progress)).getText());

        // An untouched level two opens at its first question, 21.
        tapRow(R.id.levelsList, 1);
        assertEquals(21, questionId());

        activity.onBackPressed();
        // Tapping the finished level asks first; confirming starts again at question 1 with
        // progress zero, even though its last id was 15.
        tapRow(R.id.levelsList, 0);
        assertScreen(LevelFragment.class);
        confirm();
        assertEquals(1, questionId());
        assertEquals(0, db.getLevelProgress(1, 1));
    }

    @Test
    public void questionsCountRightAnswersAndReviewTheWrongOnes() {
        start();
        openLevel(1, 1);
        // Question 1's right option is B1; question 2 is then answered wrong and queued under
        // "11", which is chapter 1 followed by level 1.
        answer(true);
        assertEquals(View.VISIBLE, find(R.id.answer).getVisibility());
        assertEquals("সঠিক উত্তর", text(R.id.title));
        assertEquals("B1", text(R.id.correctAnswer));
        click(R.id.next);
        answer(false);
        assertEquals("সঠিক উত্তর: C2", text(R.id.correctAnswer));
        assertEquals("[2]", new TinyDB(context).getListInt("11").toString());
        for (int id = 3; id <= 20; id++) {
            click(R.id.next);
            assertEquals(id, questionId());
            answer(true);
        }
        // Questions 1 and 3 to 20 were right: 19 of 20.
        assertEquals(19, db.getLevelProgress(1, 1));
        // Past question 20, the queued question 2 returns under the review title, and a right
        // answer brings the level to 20 and shows CompleteFragment.
        click(R.id.next);
        assertEquals(2, questionId());
        assertEquals("পুনরায় পরীক্ষা", text(R.id.title));
        answer(true);
        assertScreen(CompleteFragment.class);
        assertEquals(20, db.getLevelProgress(1, 1));
    }

    @Test
    public void completeScreenLeadsToTheNextLevelOrPlaysAgain() {
        start();
        // Nineteen right answers in level two, so a single right answer completes it.
        answered(1, 2, 19);
        openLevel(1, 2);
        answer(true);
        assertScreen(CompleteFragment.class);
        ImageView trophy = find(R.id.trophy);
        assertNotNull(trophy.getAnimation());
        assertTrue(played(R.raw.success));
        click(R.id.nextLevel);
        assertScreen(LevelFragment.class);

        // Level and count are set by hand and CompleteFragment is shown directly, so Play Again is
        // checked without finishing the level again.
        MainActivity.level = 2;
        db.updateCount(1, 2, 21);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new CompleteFragment()).commit();
        click(R.id.playAgain);
        assertScreen(QuestionFragment.class);
        // Play Again starts at level two's first question with its progress cleared and its count
        // back to 1.
        assertEquals(21, questionId());
        assertEquals(0, db.getLevelProgress(1, 2));
        assertEquals(1, db.getCount(1, 2));
    }

    @Test
    public void settingsToggleSoundResetProgressReloadAndSignInOut() {
        start();
        // A seeded queue and one progress point let the reset be seen clearing both.
        new TinyDB(context).putListInt("11", new java.util.ArrayList<>(java.util.Arrays.asList(2, 5)));
        db.updateProgress(1, 1);
        drawer(R.id.nav_settings);
        ImageView soundIcon = find(R.id.soundicon);
        assertEquals(R.drawable.ic_volume_on, shadowOf(soundIcon.getDrawable()).getCreatedFromResId());
        click(R.id.sound);
        assertFalse(MainActivity.mPrefs.getBoolean("soundOn", true));
        assertEquals(R.drawable.ic_volume_off, shadowOf(soundIcon.getDrawable()).getCreatedFromResId());
        assertEquals("সাউন্ড অফ", text(R.id.soundtext));

        // The first tap signs out, so the client is already connected after start; the second tap
        // connects it again.
        click(R.id.googleplay);
        assertFalse(MainActivity.getClient().isConnected());
        assertEquals("সাইন ইন", text(R.id.signText));
        click(R.id.googleplay);
        assertTrue(MainActivity.getClient().isConnected());

        click(R.id.clearProgress);
        confirm();
        // The reset zeroes the score, empties the queue and sets progressTable, but leaves soundOn
        // false, then returns to the chapters.
        assertEquals(0, db.getLeaderboardScore());
        assertTrue(MainActivity.mPrefs.getBoolean("progressTable", false));
        assertTrue(new TinyDB(context).getListInt("11").isEmpty());
        assertFalse(MainActivity.mPrefs.getBoolean("soundOn", true));
        assertScreen(ChapterFragment.class);

        drawer(R.id.nav_settings);
        click(R.id.syncDatabase);
        confirm();
        await(() -> screen() instanceof ChapterFragment);
        // The reload fetches all six chapters again: 6 + 6 = 12 requests.
        assertEquals(12, server.getRequestCount());

        drawer(R.id.nav_settings);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the reload only shows a no-internet dialog and Settings stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.syncDatabase);
        assertEquals("ইন্টারনেট নেই", ((TextView) dialog().findViewById(R.id.alertTitle)).getText());
        assertScreen(SettingsFragment.class);
    }

    @Test
    public void soundsPlayWhileSoundIsOn() {
        start();
        openLevel(1, 1);
        // Tapping the chapter and level rows plays the tap sound.
        assertTrue(played(R.raw.tap));
        answer(true);
        assertTrue(played(R.raw.correct));
        click(R.id.next);
        answer(false);
        assertTrue(played(R.raw.wrong));
        drawer(R.id.nav_settings);
        // Turning sound off and then on again plays the back sound.
        click(R.id.sound);
        click(R.id.sound);
        assertTrue(played(R.raw.back));

        // Sound is left off, and the records are cleared so that only the next tap is checked.
        click(R.id.sound);
        players.clear();
        drawer(R.id.nav_chapters);
        tapRow(R.id.chaptersList, 0);
        assertFalse(played(R.raw.tap));
    }

    @Test
    public void gameServiceGetsAchievementsAndScoreOnlyWhenSignedIn() {
        start();
        for (int level = 1; level <= 4; level++) {
            // Four full levels make 80; zeroing level four leaves 60, which is submitted when that
            // level opens.
            answered(1, level, 20);
        }
        db.makeProgressZero(1, 4);
        openLevel(1, 4);
        assertTrue(gameLog().contains("submitScore leaderboard_leaderboard 60"));
        // Five right answers unlock the first achievement.
        for (int i = 0; i < 5; i++) {
            answer(true);
            click(R.id.next);
        }
        assertTrue(gameLog().contains("unlock achievement_getting_started"));
        // Fifteen more finish level four; after the last one the completion screen shows, so there
        // is no Next to tap.
        for (int i = 0; i < 15; i++) {
            answer(true);
            if (i < 14) {
                click(R.id.next);
            }
        }
        click(R.id.nextLevel);
        assertTrue(gameLog().contains("unlock achievement_basic_knowledge"));

        drawer(R.id.nav_settings);
        // Signing out here means the replay and the answer below must log nothing.
        click(R.id.googleplay);
        ShadowLog.clear();
        activity.onBackPressed();
        assertScreen(LevelFragment.class);
        tapRow(R.id.levelsList, 0);
        confirm();
        answer(true);
        assertEquals("", gameLog());
    }

    /**
     * Joins the messages logged under the "Games" tag, one per line.
     */
    private String gameLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void backWalksQuestionLevelsChaptersAndOut() {
        start();
        openLevel(1, 1);
        drawer(R.id.nav_settings);
        // Back from Settings returns to the question through wasIn, then goes to levels, then
        // chapters, and finally finishes the activity.
        activity.onBackPressed();
        assertScreen(QuestionFragment.class);
        activity.onBackPressed();
        assertScreen(LevelFragment.class);
        activity.onBackPressed();
        assertScreen(ChapterFragment.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
