/*
 * Shows the levels of the chapter held in MainActivity.chapter_number as a list and sends the
 * player to QuestionFragment when one is tapped. A tap stores the 1-based level in
 * MainActivity.level and calls checkProgress, which either asks before restarting a level whose
 * progress is 20 or goes straight on. Before opening questions it makes sure the stored last
 * answer ID is at least the level's first ID. Building the view also unlocks a chapter achievement
 * when chapter progress is 80 and submits the leaderboard score when the games client is
 * connected.
 */
package com.garvavia.ictpathshala;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.games.Games;

import helper.SQLiteHelper;

public class LevelFragment extends Fragment {

    /**
     * Created in onCreateView, so checkProgress must only run after the view has been built.
     */
    SQLiteHelper sqLiteHelper;
    /**
     * Created with the view and released in onDestroyView.
     */
    MediaPlayer mp;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level, container, false);

        MainActivity.page = "level";

        // chapter_number is 1-based, so chapter 1 reads element 0 of the array.
        getActivity().setTitle(getResources().getStringArray(R.array.chapter_number)[MainActivity.chapter_number - 1]);

        sqLiteHelper = new SQLiteHelper(getContext());

        //Get levels, level numbers from resources
        final String[] levels = getResources().getStringArray(R.array.levels);
        String[] numbers = getResources().getStringArray(R.array.numbers);
        mp = MediaPlayer.create(getContext(), R.raw.tap);

        //Initializing listview
        ListView listView = view.findViewById(R.id.levelsList);

        //Setting adapter
        listView.setAdapter(new LevelAdapter(getContext(), levels, numbers));

        //Setting item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sound plays unless the "soundOn" preference has been stored as false.
                if (MainActivity.mPrefs.getBoolean("soundOn", true)) {
                    MainActivity.playSoundTap(getContext());
                }
                // List positions start at 0, so position 2 becomes level 3.
                MainActivity.level = position + 1; //set level number
                checkProgress(MainActivity.chapter_number, MainActivity.level, position);
            }
        });

        // Unlock achievement
        if (MainActivity.getClient().isConnected() && (sqLiteHelper.getChapterProgress(MainActivity.chapter_number) == 80)) {
            switch (MainActivity.chapter_number) {
                case 1:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_basic_knowledge));
                    break;
                case 2:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_communication_expert));
                    break;
                case 3:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_play_with_numbers));
                    break;
                case 4:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_idea_on_html));
                    break;
                case 5:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_programming_wizard));
                    break;
                case 6:
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_query_writer));
                    break;
            }
        }
        // Submit score to leaderboard
        if (MainActivity.getClient().isConnected()) {
            // Runs on every creation of this view while connected, so the current score is
            // submitted again each time.
            Games.Leaderboards.submitScore(MainActivity.getClient(), getString(R.string.leaderboard_leaderboard), sqLiteHelper.getLeaderboardScore());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player made with the view is released with it.
        if (mp != null) {
            mp.release();
        }
    }

    /**
     * The level argument is 1-based and position is the same level 0-based.
     */
    public void checkProgress(final int chapter, final int level, final int position) {
        if (sqLiteHelper.getLevelProgress(chapter, level) == 20) { //Confirm for replay the level
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("\u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09c1\u09b0\u09c1");
            builder.setMessage("\u09b2\u09c7\u09ad\u09c7\u09b2\u099f\u09bf \u09aa\u09c1\u09a8\u09b0\u09be\u09df \u09b6\u09c1\u09b0\u09c1 \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8?");

            //if player wants to play again
            builder.setPositiveButton("\u09b9\u09cd\u09af\u09be\u0981", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //reset value
                    sqLiteHelper.makeProgressZero(chapter, level);
                    // Restarting clears the level's progress and sets its count back to 1 before
                    // play begins.
                    sqLiteHelper.updateCount(chapter, level, 1);
                    sqLiteHelper.setLastID(MainActivity.chapter_number, position + 1, 1); //set last right answer = 1

                    int lastRightID = sqLiteHelper.getLastID(MainActivity.chapter_number, position + 1);
                    // Each level covers 20 answer IDs, so its first ID is position * 20 + 1:
                    // position 0 gives 1, position 2 gives 41.
                    int previousRightID = position * 20 + 1;

                    // After the reset to 1 this raises the last ID to the level's first ID, e.g.
                    // 41 for position 2; for position 0 both values are 1 and nothing changes.
                    if (previousRightID > lastRightID) {
                        // updating last right answer ID
                        sqLiteHelper.setLastID(MainActivity.chapter_number, position + 1, previousRightID);
                    }
                    // Unlock achievement
                    if (MainActivity.getClient().isConnected()) {
                        Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_start_again));
                    }

                    // go to play
                    MainActivity.page = "question";
                    // The page marker is set before the fragment swap so other code sees
                    // "question" while QuestionFragment loads.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new QuestionFragment()).commit();
                }
            });
            //if player does nt want to play again
            builder.setNegativeButton("\u09a8\u09be", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Declining leaves the player on the level list.
                    MainActivity.page = "level";
                }
            });

            //set buttons' text size
            AlertDialog alertDialog = builder.create();
            // Dialog buttons exist only once the dialog is shown, so their text size is set in the
            // show listener.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setTextSize(18);
                    button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    button.setTextSize(18);
                }
            });

            //show dialog
            alertDialog.show();

        } else {
            // The stored last ID is only ever raised here, never lowered, so a level in progress
            // resumes from where it stopped.
            int lastRightID = sqLiteHelper.getLastID(MainActivity.chapter_number, position + 1);
            int previousRightID = position * 20 + 1;

            // For example, at position 1 a stored ID of 5 is raised to 21, while a stored 30 is
            // kept.
            if (previousRightID > lastRightID) {
                // updating last right answer ID
                sqLiteHelper.setLastID(MainActivity.chapter_number, position + 1, previousRightID);
            }
            //go to question fragment
            MainActivity.page = "question";
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new QuestionFragment()).commit();
        }
    }
}
