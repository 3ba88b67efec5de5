/*
 * Hosts one fragment container and keeps the navigation state (open chapter, level, current page
 * and the page before Settings) in public static fields, which the drawer listener and
 * onBackPressed read to choose the next screen. onCreate opens the preferences, builds the game
 * client and ad, wires the drawer, flags a first-open download through "startReload", and shows
 * the chapter list unless it is restoring. Every screen change goes through show(), and back
 * presses rebuild the previous screen from page rather than from a back stack. Static helpers
 * connect or disconnect the game client and play short raw sounds.
 */
package com.garvavia.ictpathshala;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

/**
 * The launcher activity. It holds the state that the fragments share, shows them in
 * R.id.fragment_container, and plays the app's sounds.
 */
public class MainActivity extends AppCompatActivity {

    // Table name and number of the open chapter, and the open level.
    public static String chapter;
    public static int chapter_number;
    public static int level;
    // The screen that shows ("chapter", "level", "question", "settings") and the one before
    // Settings.
    public static String page;
    public static String wasIn;
    public static int connectedFrom;
    public static boolean learning;
    public static ArrayList<Integer> wrongAnswers = new ArrayList<>();

    /**
     * Assigned in onCreate, so any static use before the first activity is created finds null.
     */
    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor editor;
    public static NavigationView navigationView;
    public static InterstitialAd mInterstitialAd;

    /**
     * Static and replaced on each onCreate, so getClient, connectApi, signIn and signOut act on
     * the client built by the newest activity.
     */
    private static GoogleApiClient client;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = getSharedPreferences("ICTPathshala", MODE_PRIVATE);
        editor = mPrefs.edit();
        setContentView(R.layout.activity_main);

        // A fresh client starts out disconnected; a connection made on an earlier activity's
        // client is not carried over.
        client = new GoogleApiClient.Builder(this).build();
        mInterstitialAd = new InterstitialAd(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added so the toggle icon matches the drawer's current open
        // or closed state.
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The drawer closes first so the newly chosen screen is not left hidden under it.
                drawerLayout.closeDrawer(GravityCompat.START);
                if (item.getItemId() == R.id.nav_settings) {
                    // Opening Settings from Settings would make it the screen to go back to.
                    if (!"settings".equals(page)) {
                        show(new SettingsFragment());
                    }
                } else {
                    // Any item other than Settings leads to the chapter list.
                    show(new ChapterFragment());
                }
                // Returning true marks the tapped item as selected in the drawer.
                return true;
            }
        });

        // On the very first open the questions must be downloaded before the chapters show.
        if (mPrefs.getBoolean("firstOpen", true)) {
            editor.putBoolean("startReload", true);
            // apply writes to disk later, but mPrefs sees the new value at once, so the chapter
            // list shown just below already reads startReload as true.
            editor.apply();
        }
        // After recreation the fragment manager restores the container's screen itself; showing
        // here would replace it with the chapter list.
        if (savedInstanceState == null) {
            show(new ChapterFragment());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button to open or close the drawer; every other item falls
        // through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Checked first: back with the drawer open only closes it and leaves the screen as it was.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if ("question".equals(page)) {
            show(new LevelFragment());
        } else if ("level".equals(page)) {
            show(new ChapterFragment());
        } else if ("settings".equals(page) && "question".equals(wasIn)) {
            // QuestionFragment doesn't name its page: its openers do.
            page = wasIn;
            show(new QuestionFragment());
        } else if ("settings".equals(page) && "level".equals(wasIn)) {
            show(new LevelFragment());
        } else if ("settings".equals(page)) {
            show(new ChapterFragment());
        } else {
            // On the chapter list, or when page is unset, default handling finishes the activity.
            super.onBackPressed();
        }
    }

    private void show(Fragment fragment) {
        // replace without addToBackStack leaves no screens on the system back stack, which is why
        // onBackPressed picks the previous screen from page. commit runs on a later main-loop
        // pass, not at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    public static GoogleApiClient getClient() {
        return client;
    }

    public static void connectApi() {
        client.connect();
    }

    /**
     * Does the same as connectApi.
     */
    public static void signIn() {
        client.connect();
    }

    public static void signOut() {
        client.disconnect();
    }

    public static void playSoundTap(Context context) {
        playSound(context, R.raw.tap);
    }

    public static void playSoundBack(Context context) {
        playSound(context, R.raw.back);
    }

    public static void playSoundSuccess(Context context) {
        playSound(context, R.raw.success);
    }

    public static void playSoundCorrect(Context context) {
        playSound(context, R.raw.correct);
    }

    public static void playSoundWrong(Context context) {
        playSound(context, R.raw.wrong);
    }

    /**
     * Plays a short sound from res/raw and releases the player when it is done. MediaPlayer.create
     * returns null when the sound can't be played.
     */
    private static void playSound(Context context, int sound) {
        MediaPlayer player = MediaPlayer.create(context, sound);
        if (player == null) {
            return;
        }
        // Each call makes its own player, so overlapping sounds do not cut each other off;
        // releasing on completion frees it.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
