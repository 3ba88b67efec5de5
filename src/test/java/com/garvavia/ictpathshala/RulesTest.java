/*
 * Checks the rules behind the jobs through the AppTest helpers and direct SQLiteHelper calls.
 * Count and last id advance on each answer. Review queues are kept per chapter and level in TinyDB
 * and survive a restart, and a wrong review answer goes to the tail. An empty queue or a missing
 * question asks for a reload, replays reset a level, and progress sums add up by chapter and
 * overall.
 */
package com.garvavia.ictpathshala;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import helper.TinyDB;

/** The rules that the jobs rest on: question order and review, replays, progress sums. */
public class RulesTest extends AppTest {

    @Test
    public void eachAnswerAdvancesCountAndLastIdAndTheReviewQueueIsPerLevelAndKept() {
        start();
        openLevel(1, 1);
        answer(false);
        // One answer, even a wrong one, moves both the count and the last id from 1 to 2.
        assertEquals(2, db.getCount(1, 1));
        assertEquals(2, db.getLastID(1, 1));

        activity.onBackPressed();
        tapRow(R.id.levelsList, 1);
        assertEquals(21, questionId());
        answer(false);
        // Level two's queue is kept under its own key, "12", apart from level one's.
        assertEquals("[21]", new TinyDB(context).getListInt("12").toString());

        // started again: the statics are gone, the stored queue is not
        MainActivity.wrongAnswers = new ArrayList<>();
        // A count of 21 puts level one past its 20 questions, so after a restart it opens on the
        // stored queue, which holds question 1.
        db.updateCount(1, 1, 21);
        start();
        openLevel(1, 1);
        assertEquals(1, questionId());
        assertEquals("পুনরায় পরীক্ষা", text(R.id.title));
    }

    @Test
    public void reviewSendsAWrongAnswerToTheTailAndAnEmptyQueueOrAMissingQuestionAsksForAReload() {
        start();
        db.updateCount(1, 1, 21);
        // Queue [3, 5]: a wrong answer to 3 moves it behind 5, and right answers to 5 and then 3
        // empty the queue.
        new TinyDB(context).putListInt("11", new ArrayList<>(Arrays.asList(3, 5)));
        openLevel(1, 1);
        assertEquals(3, questionId());
        answer(false);
        assertEquals("[5, 3]", new TinyDB(context).getListInt("11").toString());
        click(R.id.next);
        assertEquals(5, questionId());
        answer(true);
        click(R.id.next);
        assertEquals(3, questionId());
        answer(true);
        assertEquals("[]", new TinyDB(context).getListInt("11").toString());

        // With the queue empty, Next hides the options and asks for a reload; confirming opens
        // Settings.
        click(R.id.next);
        assertEquals("ডাটাবেস অসম্পুর্ন", ((TextView) dialog().findViewById(R.id.alertTitle)).getText());
        assertEquals(View.GONE, find(R.id.radioGroup).getVisibility());
        confirm();
        assertScreen(SettingsFragment.class);

        drawer(R.id.nav_chapters);
        // Chapter two has only question 1, so level two's question is missing and a toast asks for
        // a reload.
        openLevel(2, 2);
        assertEquals(View.GONE, find(R.id.radioGroup).getVisibility());
        assertEquals("সেটিংস থেকে ডাটাবেস রিলোড করুন", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelsStartAtTheirFirstQuestionUnlessFurtherAndReplaysReset() {
        start();
        // A last id of 25 is past level two's start of 21, so the level opens at 25.
        db.setLastID(1, 2, 25);
        answered(1, 3, 20);
        db.updateCount(1, 3, 22);
        tapRow(R.id.chaptersList, 0);
        tapRow(R.id.levelsList, 1);
        assertEquals(25, questionId());

        activity.onBackPressed();
        tapRow(R.id.levelsList, 2);
        // Declining the replay leaves the level list showing; confirming starts level three at 41
        // with progress cleared and count 1.
        dialog().getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertScreen(LevelFragment.class);
        tapRow(R.id.levelsList, 2);
        confirm();
        assertEquals(41, questionId());
        assertEquals(0, db.getLevelProgress(1, 3));
        assertEquals(1, db.getCount(1, 3));
    }

    @Test
    public void progressSumsCountTheirChapterOrEveryChapter() {
        start();
        answered(1, 1, 3);
        answered(1, 2, 2);
        answered(1, 4, 1);
        answered(2, 1, 5);
        // Chapter one adds 3 + 2 + 1 = 6 across its levels; the leaderboard adds every chapter: 6
        // + 5 = 11.
        assertEquals(6, db.getChapterProgress(1));
        assertEquals(5, db.getChapterProgress(2));
        assertEquals(11, db.getLeaderboardScore());
    }
}
