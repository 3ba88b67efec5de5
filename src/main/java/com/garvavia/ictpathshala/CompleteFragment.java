/*
 * Celebration screen. On creation it plays the success sound when soundOn is true, pulses the
 * trophy image, and checks all six chapters, unlocking a Play Games achievement for each whose
 * stored progress equals 80 while the games client is connected. Both buttons play the back sound
 * and show the interstitial ad if one is loaded, then navigate. Next level returns to
 * LevelFragment. Play again resets the current level's progress and question position in SQLite
 * before it opens QuestionFragment. The level and chapter are read from MainActivity's static
 * level and chapter_number.
 */
package com.garvavia.ictpathshala;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.games.Games;

import helper.SQLiteHelper;

import static com.garvavia.ictpathshala.MainActivity.chapter_number;
import static com.garvavia.ictpathshala.MainActivity.getClient;
import static com.garvavia.ictpathshala.MainActivity.level;
import static com.garvavia.ictpathshala.MainActivity.mInterstitialAd;
import static com.garvavia.ictpathshala.MainActivity.mPrefs;
import static com.garvavia.ictpathshala.MainActivity.playSoundBack;
import static com.garvavia.ictpathshala.MainActivity.playSoundSuccess;

public class CompleteFragment extends Fragment {

    SQLiteHelper sqLiteHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete, container, false);
        if(mPrefs.getBoolean("soundOn",true)){
            playSoundSuccess(getContext());
        }
        sqLiteHelper = new SQLiteHelper(getContext());
        Button playNext = view.findViewById(R.id.nextLevel);
        Button playAgain = view.findViewById(R.id.playAgain);
        ImageView trophy = view.findViewById(R.id.trophy);
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.pulse);
        trophy.startAnimation(animation);
        playNext.setOnClickListener(new View.OnClickListener() {//if clicked on next level Button
            @Override
            public void onClick(View view) {
                if(mPrefs.getBoolean("soundOn",true)) {
                    playSoundBack(getContext());
                }
                // The ad check does not hold up navigation: with no ad loaded the fragment is
                // replaced at once, and with one loaded the replace still commits right after
                // show().
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new LevelFragment())
                        .commit();//replace the top fragment with level fragment
            }
        });
        playAgain.setOnClickListener(new View.OnClickListener() {//if clicked on playAgain button on complete fragment
            @Override
            public void onClick(View view) {
                if(mPrefs.getBoolean("soundOn",true)) {
                    playSoundBack(getContext());
                }
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                // previousLevel is passed as level - 1, so the previousLevel + 1 expressions
                // inside playAgain land back on the current level.
                playAgain(chapter_number,level,level - 1);
            }
        });
        // Chapters run from 1 to 6 to match the cases below. The check runs on every creation, so
        // an achievement that is already unlocked is requested again.
        for (int i = 1; i <= 6; i++){
            if (getClient().isConnected() && sqLiteHelper.getChapterProgress(i) == 80) {
                switch (i) {
                    case 1:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_basic_knowledge));
                        break;
                    case 2:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_communication_expert));
                        break;
                    case 3:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_play_with_numbers));
                        break;
                    case 4:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_idea_on_html));
                        break;
                    case 5:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_programming_wizard));
                        break;
                    case 6:
                        Games.Achievements.unlock(getClient(), getString(R.string.achievement_query_writer));
                        break;
                }
            }
        }
        return view;
    }

    /**
     * Expects previousLevel to equal currentLevel - 1, as the play-again button passes it. The
     * reset level's first question position becomes previousLevel * 20 + 1, where 20 matches the
     * per-level question count that LevelAdapter uses.
     */
    public void playAgain(int chapterNumber, int currentLevel, int previousLevel) {
        //update the progress of that level and make its progress 0
        sqLiteHelper.makeProgressZero(chapterNumber, currentLevel);
        sqLiteHelper.updateCount(chapterNumber, currentLevel, 1);
        //set the position of last opened question of the level to 1
        sqLiteHelper.setLastID(chapter_number, previousLevel + 1, 1);
        //if current starting id is greater than level's last question position just update it
        if (previousLevel * 20 + 1 > sqLiteHelper.getLastID(chapter_number, previousLevel + 1)) {
            sqLiteHelper.setLastID(chapter_number, previousLevel + 1, previousLevel * 20 + 1);
        }
        // When the client is disconnected, the start-again achievement is skipped but the replay
        // still goes ahead.
        if (getClient().isConnected()) {
            Games.Achievements.unlock(getClient(), getString(R.string.achievement_start_again));
        }
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new QuestionFragment())
                .commit();
    }
}
