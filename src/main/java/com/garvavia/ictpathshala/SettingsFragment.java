/*
 * Settings screen with four rows: sound toggle, progress reset, database reload and Play Games
 * sign-in or sign-out. onCreateView records the previous page in MainActivity, routes every row's
 * click to this fragment's onClick, and sets icons and labels from the sound preference and the
 * client's connection. onClick dispatches on the clicked view's ID. Reset and reload each ask for
 * confirmation in a dialog, and reload first checks that a network is connected. Each confirmed
 * action ends by replacing the fragment in fragment_container.
 */
package com.garvavia.ictpathshala;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import helper.SQLiteHelper;
import helper.TinyDB;

public class SettingsFragment extends Fragment implements View.OnClickListener{
    SQLiteHelper sqLiteHelper;
    TinyDB tinyDB;
    ImageView soundIcon;
    TextView soundText;

    ImageView signIcon;
    TextView signText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        sqLiteHelper = new SQLiteHelper(getContext());
        tinyDB = new TinyDB(getContext());
        // wasIn must be read from page before page is overwritten; swapping the two lines would
        // store "settings" in both.
        MainActivity.wasIn = MainActivity.page;
        MainActivity.page = "settings";
        getActivity().setTitle("সেটিংস");
        LinearLayout sound = rootView.findViewById(R.id.sound);
        LinearLayout clearProgress = rootView.findViewById(R.id.clearProgress);
        LinearLayout syncDatabase = rootView.findViewById(R.id.syncDatabase);
        LinearLayout googleplay = rootView.findViewById(R.id.googleplay);

        sound.setOnClickListener(this);
        clearProgress.setOnClickListener(this);
        syncDatabase.setOnClickListener(this);
        googleplay.setOnClickListener(this);

        soundIcon = rootView.findViewById(R.id.soundicon);
        soundText = rootView.findViewById(R.id.soundtext);

        signIcon = rootView.findViewById(R.id.signIcon);
        signText = rootView.findViewById(R.id.signText);

        // The label reflects the connection only as it is when the view is created; onClick
        // updates it after sign-in or sign-out.
        if (MainActivity.getClient().isConnected()) {
            signIcon.setImageResource(R.drawable.sign_out);
            signText.setText("সাইন আউট");
        }
        else {
            signIcon.setImageResource(R.drawable.sign_in);
            signText.setText("সাইন ইন");
        }


        // The default of true means sound counts as on when the key was never written.
        if(MainActivity.mPrefs.getBoolean("soundOn", true)){
            soundIcon.setImageResource(R.drawable.ic_volume_on);
            soundText.setText("সাউন্ড অন");
        }
        else{
            soundIcon.setImageResource(R.drawable.ic_volume_off);
            soundText.setText("সাউন্ড অফ");

        }


        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Each case plays the back sound only if sound is on. The sound case plays it only after
        // switching sound on, so the toggle is heard only when sound becomes enabled.
        switch (v.getId()){
            case R.id.clearProgress:
                if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                    MainActivity.playSoundBack(getContext());
                }
                clearProgress();
                break;

            case R.id.sound:
                if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                    soundIcon.setImageResource(R.drawable.ic_volume_off);
                    soundText.setText("সাউন্ড অফ");
                    MainActivity.editor.putBoolean("soundOn", false);
                    MainActivity.editor.apply();
                }
                else{
                    soundIcon.setImageResource(R.drawable.ic_volume_on);
                    soundText.setText("সাউন্ড অন");
                    MainActivity.editor.putBoolean("soundOn", true);
                    MainActivity.editor.apply();
                    MainActivity.playSoundBack(getContext());
                }
                break;

            case R.id.syncDatabase:
                if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                    MainActivity.playSoundBack(getContext());
                }
                if(isNetworkAvailable()) {
                    syncDatabase();
                } else {
                    internetRequired();
                }
                break;

            case R.id.googleplay:
                if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                    MainActivity.playSoundBack(getContext());
                }
                // When connected, the click signs out and the label flips at once. Otherwise it
                // tries to sign in.
                if (MainActivity.getClient().isConnected()) {
                    MainActivity.signOut();
                    signIcon.setImageResource(R.drawable.sign_in);
                    signText.setText("সাইন ইন");
                }
                else {
                    MainActivity.connectedFrom=0;
                    MainActivity.signIn();
                    // The label switches only if signIn() has connected the client.
                    if (MainActivity.getClient().isConnected()) {
                        signIcon.setImageResource(R.drawable.sign_out);
                        signText.setText("সাইন আউট");
                    }
                }
                break;
        }
    }

    /**
     * Asks for confirmation. On yes it clears the progressTable flag, rebuilds the progress table,
     * empties TinyDB, shows a toast and opens ChapterFragment. On no nothing is changed.
     */
    private void clearProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


        builder.setTitle("রিসেট প্রোগ্রেস");
        builder.setMessage("প্রোগ্রেস রিসেট করতে চান?");
        builder.setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The flag is cleared before the progress table is rebuilt, which ends before the
                // chapter list reads it.
                Runnable generate_database = new Runnable() {

                    @Override
                    public void run() {

                        MainActivity.editor.putBoolean("progressTable", false);
                        MainActivity.editor.apply();

                        sqLiteHelper.makeProgressTable();

                    }
                };

                // run() is called directly, so no thread is started and the rebuild finishes
                // inside this click handler before the next lines run.
                generate_database.run();
                // This empties the whole TinyDB store, including every saved wrong-answer queue.
                tinyDB.clear();


                Toast.makeText(getContext(),"প্রোগ্রেস রিসেট সম্পন্ন", Toast.LENGTH_SHORT).show();
                // The chapter list is opened only after both the table rebuild and the TinyDB
                // clear have completed.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new ChapterFragment()).commit();

            }
        });

        builder.setNegativeButton("না", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alert = builder.create();
        // getButton returns null until the dialog is shown, so button text sizes are set in the
        // show listener.
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
            }
        });
        alert.show();
    }


    /**
     * Reached only when isNetworkAvailable returned true. On yes, startReload is applied before
     * the transaction, so it is already in the in-memory preferences when GenerateDatabaseFragment
     * is created.
     */
    private void syncDatabase() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


        builder.setTitle("রিলোড ডাটাবেস");
        builder.setMessage("ডাটাবেস রিলোড করতে চান?");
        builder.setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                MainActivity.editor.putBoolean("startReload", true);
                MainActivity.editor.apply();

                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new GenerateDatabaseFragment()).commit();

            }
        });

        builder.setNegativeButton("না", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog alert = builder.create();
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(18);
            }
        });
        alert.show();
    }

    /**
     * A one-button notice: dismissing it changes nothing, and the user has to click the reload row
     * again.
     */
    private void internetRequired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


        builder.setTitle("ইন্টারনেট নেই");
        builder.setMessage("ইন্টারনেট সংযোগ চালু করে আবার চেষ্টা করুন।");
        builder.setPositiveButton("ওকে", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });


        AlertDialog alert = builder.create();
        alert.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            }
        });
        alert.show();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which counts as
     * unavailable. Otherwise the result is whether that network reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
