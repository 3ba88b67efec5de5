/*
 * Shows the chapter list, or first sends the user elsewhere. While the startReload preference is
 * true, it swaps itself for OfflineFragment when no network is up and for GenerateDatabaseFragment
 * when one is. On the normal path it builds the progress table if the progressTable flag is false
 * and fills the list from two parallel string arrays, with per-chapter progress read from SQLite.
 * It also starts the games client connection if it is down. A row tap writes the chosen chapter
 * into MainActivity's static fields chapter and chapter_number, which LevelAdapter and
 * CompleteFragment read, then replaces this fragment with LevelFragment.
 */
package com.garvavia.ictpathshala;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import helper.SQLiteHelper;

import static com.garvavia.ictpathshala.MainActivity.chapter;
import static com.garvavia.ictpathshala.MainActivity.chapter_number;
import static com.garvavia.ictpathshala.MainActivity.connectApi;
import static com.garvavia.ictpathshala.MainActivity.connectedFrom;
import static com.garvavia.ictpathshala.MainActivity.getClient;
import static com.garvavia.ictpathshala.MainActivity.mPrefs;
import static com.garvavia.ictpathshala.MainActivity.navigationView;
import static com.garvavia.ictpathshala.MainActivity.page;
import static com.garvavia.ictpathshala.MainActivity.playSoundTap;

public class ChapterFragment extends Fragment{

    SQLiteHelper sqLiteHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        // Both reload branches still return the inflated view with an empty list; commit()
        // schedules the replace instead of running it at once, so that view shows until the
        // transaction takes effect.
        if (mPrefs.getBoolean("startReload",false) && !isNetworkAvailable()){
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new OfflineFragment()).commit();
        } else if (mPrefs.getBoolean("startReload",false) && isNetworkAvailable()){
            // GenerateDatabaseFragment clears startReload only after a successful download, so
            // this branch is taken on every open until then.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new GenerateDatabaseFragment()).commit();
        } else {
            sqLiteHelper = new SQLiteHelper(getContext());
            getActivity().setTitle(R.string.app_name);
            // Index 0 of the drawer menu is checked so the drawer marks this screen as the current
            // one.
            navigationView.getMenu().getItem(0).setChecked(true);
            // The progress table is built once, only while the "progressTable" flag reads false,
            // and before the list below reads it.
            if (!mPrefs.getBoolean("progressTable",false)){
                // Calling run() directly runs makeProgressTable on the current thread before the
                // adapter is created, so the table exists when the adapter's getView queries
                // chapter progress.
                Runnable generate_table = new Runnable() {
                    @Override
                    public void run() {
                        sqLiteHelper.makeProgressTable();
                    }
                };
                generate_table.run();
            }
            page = "chapter";
            // The arrays are parallel: index k gives the number and name for chapter k + 1. The
            // adapter takes its row count from chaptersNumber alone.
            final String[] chaptersNumber = getResources().getStringArray(R.array.chapter_number);
            final String[] chaptersName = getResources().getStringArray(R.array.chapter_name);
            ChapterListAdapter chapterListAdapter =
                    new ChapterListAdapter(getContext(), chaptersNumber, chaptersName);
            ListView chapterListView = view.findViewById(R.id.chaptersList);
            chapterListView.setAdapter(chapterListAdapter);
            // connectedFrom is assigned before connectApi runs, so whatever connectApi reads from
            // it sees 0 for a connection started from this screen.
            if (!getClient().isConnected()){
                connectedFrom = 0;
                connectApi();
            }
            chapterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if(mPrefs.getBoolean("soundOn",true)){
                        playSoundTap(getContext());
                    }
                    // Worked case: tapping the third row gives i = 2, so case 3 sets chapter to
                    // "chapter_three" and chapter_number to 3. A position past the sixth row
                    // matches no case, which leaves both fields at their earlier values while
                    // LevelFragment still opens.
                    switch (i + 1) {
                        case 1:
                            chapter = "chapter_one";
                            chapter_number = 1;
                            break;
                        case 2:
                            chapter = "chapter_two";
                            chapter_number = 2;
                            break;
                        case 3:
                            chapter = "chapter_three";
                            chapter_number = 3;
                            break;
                        case 4:
                            chapter = "chapter_four";
                            chapter_number = 4;
                            break;
                        case 5:
                            chapter = "chapter_five";
                            chapter_number = 5;
                            break;
                        case 6:
                            chapter = "chapter_six";
                            chapter_number = 6;
                            break;
                    }
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new LevelFragment()).commit();
                }
            });
        }
        return view;
    }

    //check the internet connection
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the null check
        // turns that into false instead of a NullPointerException.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
