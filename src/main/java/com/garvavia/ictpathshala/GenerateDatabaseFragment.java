package com.garvavia.ictpathshala;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import helper.SQLiteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.garvavia.ictpathshala.MainActivity.editor;

/**
 * Downloads the questions for all six chapters, stores them in SQLite, then clears the reload
 * flags and returns to the chapter list, or to the offline screen if the download failed.
 */
public class GenerateDatabaseFragment extends Fragment {

    private SQLiteHelper sqLiteHelper;
    private ArrayList<HashMap<String,String>> questionsList1;
    private ArrayList<HashMap<String,String>> questionsList2;
    private ArrayList<HashMap<String,String>> questionsList3;
    private ArrayList<HashMap<String,String>> questionsList4;
    private ArrayList<HashMap<String,String>> questionsList5;
    private ArrayList<HashMap<String,String>> questionsList6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_main, container, false);
        questionsList1 = new ArrayList<>();
        questionsList2 = new ArrayList<>();
        questionsList3 = new ArrayList<>();
        questionsList4 = new ArrayList<>();
        questionsList5 = new ArrayList<>();
        questionsList6 = new ArrayList<>();

        sqLiteHelper = new SQLiteHelper(getContext());
        // The network is checked again here. Without it the screen falls back to the offline
        // fragment and nothing is deleted.
        if (isNetworkAvailable()){
            prepareListData();
        } else {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new OfflineFragment()).commit();
        }
        return view;
    }

    private void insertQuestionsToSQLite(ArrayList<HashMap<String,String>> qlist, String chapter){
        int qListSize = qlist.size();
        for (int x=0; x < qListSize; x++){
            HashMap<String,String> hashMapObj = qlist.get(x);
            sqLiteHelper.insertEntryQuestions(hashMapObj, chapter);
        }
    }

    /**
     * One client is shared by all six chapter requests.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * This call blocks until the whole body is read. Android rejects network calls on the main
     * thread, so it runs only from doInBackground.
     */
    String requestAllData(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        return client.newCall(request).execute().body().string();
    }

    /**
     * Each element needs "question", "answer" and a nested "object" holding option1 to option4.
     * Rows are inserted only after the whole array parses. If any element fails, nothing from that
     * chapter is stored and the failure is thrown on as an IOException.
     */
    public void jsonArrayToInsetData(String jString, String chapter, ArrayList<HashMap<String,String>> questionsList) throws IOException {
        try {
            JSONArray jArray = new JSONArray(jString);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = (JSONObject) jArray.get(i);
                String tmpQuestion = object.getString("question");
                String tmpAnswer = object.getString("answer");
                JSONObject options = object.getJSONObject("object");
                String tmpOption1 = options.getString("option1");
                String tmpOption2 = options.getString("option2");
                String tmpOption3 = options.getString("option3");
                String tmpOption4 = options.getString("option4");
                HashMap<String, String> question = new HashMap<String, String>();
                question.put("question", tmpQuestion);
                question.put("answer", tmpAnswer);
                question.put("option1", tmpOption1);
                question.put("option2", tmpOption2);
                question.put("option3", tmpOption3);
                question.put("option4", tmpOption4);
                questionsList.add(question);
            }
            insertQuestionsToSQLite(questionsList, chapter);
        }catch (Exception e){
            throw new IOException(e);
        }
    }

    //will prepare the list data from the downloaded json
    private void prepareListData(){
        //delete all the data from sqlite first
        sqLiteHelper.deleteTable();
        // The table is emptied before the task starts, so the inserts land in an empty table.
        new DownloadTask().execute("");
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            // The dialog can't be dismissed, so the user waits until onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("অপেক্ষা করুন...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // All six responses are fetched before any parsing. An IOException on any request
                // skips the parsing of every chapter, and one on any parse skips the chapters
                // after it.
                String resposeC0 = requestAllData(SQLiteHelper.CHAPTER_ONE_URL);
                String resposeC1 = requestAllData(SQLiteHelper.CHAPTER_TWO_URL);
                String resposeC2 = requestAllData(SQLiteHelper.CHAPTER_THREE_URL);
                String resposeC3 = requestAllData(SQLiteHelper.CHAPTER_FOUR_URL);
                String resposeC4 = requestAllData(SQLiteHelper.CHAPTER_FIVE_URL);
                String resposeC5 = requestAllData(SQLiteHelper.CHAPTER_SIX_URL);
                jsonArrayToInsetData(resposeC0, "chapter_one", questionsList1);
                jsonArrayToInsetData(resposeC1, "chapter_two", questionsList2);
                jsonArrayToInsetData(resposeC2, "chapter_three", questionsList3);
                jsonArrayToInsetData(resposeC3, "chapter_four", questionsList4);
                jsonArrayToInsetData(resposeC4, "chapter_five", questionsList5);
                jsonArrayToInsetData(resposeC5, "chapter_six", questionsList6);
            } catch (IOException ex) {
                ex.printStackTrace();
                // Null tells onPostExecute that the download failed.
                return null;
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // After a failure the flags stay set, so the download runs again, and the offline
            // screen offers to try again. ChapterFragment routes back here while startReload
            // reads true.
            if (s == null) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new OfflineFragment()).commit();
                return;
            }
            editor.putBoolean("firstOpen", false);
            editor.putBoolean("startReload", false);
            // Apply the edits!
            editor.apply();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ChapterFragment()).commit();
        }
    }
}
