/*
 * Shows one multiple-choice question for the chapter and level held in MainActivity's static
 * fields, then records the answer. onCreateView reads progress, answer count and the saved retry
 * queue. If the count is 20 or less it loads the next question by stored last ID; otherwise it
 * loads the head of the retry queue in review mode. Picking an option saves the new count and last
 * ID to SQLite, then rightAnswer or wrongAnswer restyles the header, shows the correct option and
 * updates progress, achievements and the TinyDB queue. The next button swaps in a fresh instance,
 * which rereads all of this state.
 */
package com.garvavia.ictpathshala;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.games.Games;

import helper.HorizontalProgressView;
import helper.SQLiteHelper;
import helper.TinyDB;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class QuestionFragment extends Fragment {

    private TextView questionText;
    private TextView questionLeft;
    private TextView answerText;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    private HorizontalProgressView progressBar;
    private RelativeLayout answerLayout;
    private RelativeLayout topPart;
    private TextView correctAnswer;
    private TextView title;
    private TextView info;
    private Button next;
    private RadioGroup radioGroup;

    private SQLiteHelper sqLiteHelper;

    private String question;
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private int answer;
    /**
     * Correct answers in this level, read from SQLite. Each one is worth 5 on the 0..100 bar, and
     * 20 ends the level.
     */
    private int progress;
    /**
     * Stored answer count for this level, read before the current answer. It is 20 or less for
     * ID-ordered questions; above 20 questions come from the retry queue.
     */
    private int count;
    /**
     * Row ID of the shown question. It is added to the retry queue on a wrong answer, and id+1 is
     * stored as the next last ID.
     */
    private int id;
    private TinyDB tinyDB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_question, container, false);
        sqLiteHelper = new SQLiteHelper(getContext());
        tinyDB = new TinyDB(getContext());
        progress = sqLiteHelper.getLevelProgress(MainActivity.chapter_number,
                MainActivity.level);

        count = sqLiteHelper.getCount(MainActivity.chapter_number, MainActivity.level);
        // The queue is stored under the chapter number joined with the level, e.g. chapter 3,
        // level 2 gives key "32". The in-memory queue of another level is dropped, and a stored
        // non-empty queue replaces it.
        MainActivity.wrongAnswers.clear();
        if (tinyDB.getListInt(MainActivity.chapter_number+""+MainActivity.level).size()!=0){
            MainActivity.wrongAnswers = tinyDB.getListInt(MainActivity.chapter_number+""+MainActivity.level);
        }

        initializeViews(rootView);
        // A count of 20 still takes this branch. Answering stores 21, so the next fragment goes to
        // the retry branch.
        if(count <= 20){
            MainActivity.learning = false;
            id = sqLiteHelper.getLastID(MainActivity.chapter_number, MainActivity.level);
            getNextQuestionFromSQLlite(id);

        }
        else {
            // Past 20 answers with nothing left to retry, no question is loaded, so the options are
            // hidden, and the dialog sends the user to Settings.
            if(MainActivity.wrongAnswers.size()==0){
                radioGroup.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());


                builder.setTitle("ডাটাবেস অসম্পুর্ন");
                builder.setMessage("সেটিংস থেকে ডাটাবেস রিলোড করুন");
                builder.setPositiveButton("ওকে", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.fragment_container, new SettingsFragment()).commit();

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
            else {
                MainActivity.learning = true;
                // Only the head is read here. It is removed when the user answers, so leaving
                // without answering keeps it queued.
                id = MainActivity.wrongAnswers.get(0);
                getNextQuestionFromSQLlite(id);
                topPart.setBackgroundColor(getResources().getColor(R.color.reviewBG));
                title.setTextColor(getResources().getColor(R.color.reviewText));
                info.setTextColor(getResources().getColor(R.color.reviewText));
                title.setText("পুনরায় পরীক্ষা");
                info.setText("উত্তরটি পূর্বে ভুল হয়েছিল");
            }

        }


        // If no question loaded, these fields are still null and the views show empty text.
        questionText.setText(question);
        radioButton1.setText(option1);
        radioButton2.setText(option2);
        radioButton3.setText(option3);
        radioButton4.setText(option4);

        // 20 correct answers at 5 each fill the 0..100 range exactly.
        progressBar.setMax(100);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new QuestionFragment repeats onCreateView from scratch, and that is how the
                // following question gets chosen.
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_right, R.anim.exit_left);
                fragmentTransaction.replace(R.id.fragment_container, new QuestionFragment());
                fragmentTransaction.commit();

            }

        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // indexOfChild is 0-based and answer is 1-based, hence the +1 below. For example,
                // the third button gives index 2, which matches answer 3. This relies on the four
                // buttons being the group's direct children in order.
                int radioButtonID = radioGroup.indexOfChild(rootView.findViewById(checkedId));
                // Count and last ID are saved before the answer is checked, so both right and
                // wrong answers advance the level.
                sqLiteHelper.updateCount(MainActivity.chapter_number, MainActivity.level, count+1);
                sqLiteHelper.setLastID(MainActivity.chapter_number, MainActivity.level, id+1);
                // In review mode the answered head is dropped and the queue saved. If the answer
                // is wrong, wrongAnswer appends the same id at the tail, so the question comes
                // round again.
                if(count > 20) {
                    if(MainActivity.wrongAnswers.size()!=0){
                        MainActivity.wrongAnswers.remove(0);
                        tinyDB.putListInt(MainActivity.chapter_number + "" + MainActivity.level, MainActivity.wrongAnswers);
                    }

                }

                if ((radioButtonID + 1) == answer) {
                    if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                        // At progress 19 this answer is the 20th correct one and rightAnswer
                        // replaces the screen with CompleteFragment, so no correct sound plays.
                        if(progress!=19){
                            MainActivity.playSoundCorrect(getContext());

                        }
                    }
                    rightAnswer();
                } else {
                    if(MainActivity.mPrefs.getBoolean("soundOn", true)){
                        MainActivity.playSoundWrong(getContext());
                    }
                    wrongAnswer();
                }
            }
        });


        return rootView;
    }

    /**
     * Stores one more correct answer, then either finishes the level or shows correct-answer
     * feedback. The local progress is incremented to match the store before checkAchievements
     * reads it.
     */
    private void rightAnswer() {

        sqLiteHelper.updateProgress(MainActivity.chapter_number, MainActivity.level);
        progress++;
        checkAchievements();

        if(MainActivity.learning){
            // Counts correct review answers. Because the guard is <=10, the value stops at 11.
            // apply() updates the in-memory preferences at once, so the read below sees the new
            // value and unlocks exactly when it becomes 10.
            if(MainActivity.mPrefs.getInt("learn", 0)<=10){
                MainActivity.editor.putInt("learn", MainActivity.mPrefs.getInt("learn", 0)+1);
                MainActivity.editor.apply();
                if(MainActivity.mPrefs.getInt("learn", 0)==10 && MainActivity.getClient().isConnected()) {
                    Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_learn_from_mistakes));
                }
            }
        }

        if(progress == 20){

            // count is still the value loaded in onCreateView, without this answer's increment.
            if(count == 20 && MainActivity.getClient().isConnected()){
                Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_accuracy));
            }

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new CompleteFragment()).commit();

        }
        else {
            // For example, progress 7 shows 13 questions left and animates the bar from 30 to 35.
            questionLeft.setText("আরও " + showNumberinBangla(20-progress) + " টি প্রশ্ন বাকি রয়েছে");
            progressBar.animateView(progress*5-5, progress*5);

            topPart.setBackgroundColor(getResources().getColor(R.color.correctBG));
            title.setTextColor(getResources().getColor(R.color.correctText));
            info.setTextColor(getResources().getColor(R.color.correctText));
            answerLayout.setVisibility(View.VISIBLE);
            title.setText("সঠিক উত্তর");
            info.setText("প্রশ্নটি আর করা হবেনা");

            // answer must be 1..4 so that answer-1 names one of the four radio children.
            RadioButton correct = (RadioButton)radioGroup.getChildAt(answer-1);
            correctAnswer.setText(correct.getText());
            radioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the shown id to the in-memory queue and saves it under the same chapter+level key.
     * The question then returns once sequential questions pass 20. Progress is unchanged, so the
     * bar is set to its current value without animation.
     */
    private void wrongAnswer() {
        MainActivity.wrongAnswers.add(id);
        tinyDB.putListInt(MainActivity.chapter_number + "" + MainActivity.level, MainActivity.wrongAnswers);
        questionLeft.setText("আরও " + showNumberinBangla(20-progress) + " টি প্রশ্ন বাকি রয়েছে");

        topPart.setBackgroundColor(getResources().getColor(R.color.wrongBG));
        title.setTextColor(getResources().getColor(R.color.wrongText));
        info.setTextColor(getResources().getColor(R.color.wrongText));
        answerLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress*5);
        title.setText("ভুল উত্তর");
        info.setText("প্রশ্নটি আবার করা হবে");

        RadioButton correct = (RadioButton)radioGroup.getChildAt(answer-1);
        correctAnswer.setText("সঠিক উত্তর: "+correct.getText());
        radioGroup.setVisibility(View.GONE);

    }

    private void initializeViews(View v) {
        questionText = v.findViewById(R.id.question);
        questionLeft = v.findViewById(R.id.questionLeft);
        answerText = v.findViewById(R.id.answerText);
        radioButton1 = v.findViewById(R.id.radio1);
        radioButton2 = v.findViewById(R.id.radio2);
        radioButton3 = v.findViewById(R.id.radio3);
        radioButton4 = v.findViewById(R.id.radio4);
        progressBar = v.findViewById(R.id.progress_1);
        answerLayout = v.findViewById(R.id.answer);
        topPart = v.findViewById(R.id.topPart);
        correctAnswer = v.findViewById(R.id.correctAnswer);
        title = v.findViewById(R.id.title);
        info = v.findViewById(R.id.info);
        next = v.findViewById(R.id.next);
        radioGroup = v.findViewById(R.id.radioGroup);

    }


    /**
     * Fills the question fields from one row. On any exception, each remaining field keeps its
     * previous value, which for a fresh fragment is null or 0, and as there is no answer to check,
     * the options are hidden and the user is asked to reload the database.
     */
    private void getNextQuestionFromSQLlite(int id) {

        HashMap<String, String> nextQuestion = sqLiteHelper.getNextQuestion(id, MainActivity.chapter);
        try{
            question = nextQuestion.get("question");
            // The answer is parsed before the options are read, so a missing or non-numeric answer
            // also leaves all four options unset.
            answer = Integer.parseInt(nextQuestion.get("answer"));
            option1 = nextQuestion.get("option1");
            option2 = nextQuestion.get("option2");
            option3 = nextQuestion.get("option3");
            option4 = nextQuestion.get("option4");

        }catch(Exception e){
            radioGroup.setVisibility(View.GONE);
            Toast.makeText(getContext(), "সেটিংস থেকে ডাটাবেস রিলোড করুন", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Runs only while the Play Games client is connected. It is called after progress is
     * incremented, so each unlock fires on the answer that reaches 5 or 20; other values do
     * nothing.
     */
    private void checkAchievements() {

        if (MainActivity.getClient().isConnected()) {
            if(progress==5){
                Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_getting_started));
            }
            else if(progress==20){
                Games.Achievements.unlock(MainActivity.getClient(), getString(R.string.achievement_the_beginning));
            }
        }


    }

    /**
     * Formats with the Bengali (Bangladesh) locale, so the count appears in that locale's digits
     * and grouping.
     */
    private String showNumberinBangla(int number){
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("bn", "BD"));
        return format.format(number);
    }
}
