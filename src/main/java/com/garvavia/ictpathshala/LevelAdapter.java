/*
 * Turns level names into exactly four rows for the chapter held in MainActivity's static
 * chapter_number, each with a progress bar, a remaining-question text and a tick. Row i reads the
 * SQLite progress for level i + 1, counted as answered questions out of 20, and scales it by 5
 * onto a bar whose maximum is 100.
 */
package com.garvavia.ictpathshala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import helper.HorizontalProgressView;
import helper.SQLiteHelper;

import static com.garvavia.ictpathshala.MainActivity.chapter_number;

public class LevelAdapter extends BaseAdapter {

    SQLiteHelper sqLiteHelper;
    Context context;
    String[] levelNumbers;
    String[] levelNames;

    /**
     * levels fills levelNames and numbers fills levelNumbers, so the argument order differs from
     * the field order.
     */
    public LevelAdapter(Context applicationContext, String[] levels, String[] numbers) {
        this.context = applicationContext;
        this.levelNumbers = numbers;
        this.levelNames = levels;
        this.sqLiteHelper = new SQLiteHelper(context);
    }

    /**
     * The row count is fixed at 4 whatever the array lengths are, so levelNames needs at least
     * four entries.
     */
    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.level_list_layout, null);
        // In this layout, the view with id chapter_number holds the level title, not a number.
        holder.number =  rowView.findViewById(R.id.chapter_number);
        holder.progressText = rowView.findViewById(R.id.progress);
        holder.progress = rowView.findViewById(R.id.progressBar);
        holder.tick = rowView.findViewById(R.id.tick);
        holder.progress.setMax(100);
        int levelProgress = sqLiteHelper.getLevelProgress(chapter_number, i + 1);
        // Scaling by 5 maps 20 answered questions to the full 100; 7 answered gives 35.
        holder.progress.animateView(0,levelProgress * 5);
        holder.number.setText(levelNames[i]);//set the text of each level title
        // diff is the number of unanswered questions. At 20 answered it is 0, which shows the
        // completion text and the tick. At 7 answered it shows 13 followed by the fixed suffix and
        // hides the tick. INVISIBLE keeps the tick's space in the layout.
        int diff = 20 - levelProgress;
        if(diff == 0){
            holder.progressText.setText("সকল প্রশ্নের উত্তর দেয়া হয়েছে");
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.progressText.setText(String.valueOf(20 - levelProgress) + " টি প্রশ্ন বাকি রয়েছে");
            holder.tick.setVisibility(View.INVISIBLE);
        }
        return rowView;
    }

    public class Holder {
        TextView number,progressText;
        ImageView tick;
        HorizontalProgressView progress;
    }
}
