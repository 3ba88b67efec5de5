/*
 * Turns two parallel string arrays into chapter rows, each showing a number, a title and a
 * progress bar animated from 0 to the chapter's stored progress. Row i reads the progress for
 * chapter i + 1 from SQLite, against a bar maximum of 80.
 */
package com.garvavia.ictpathshala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import helper.HorizontalProgressView;
import helper.SQLiteHelper;

public class ChapterListAdapter extends BaseAdapter{

    SQLiteHelper sqLiteHelper;
    private Context context;
    private String[] chapterNumber;
    private String[] chapterName;

    public ChapterListAdapter(Context context, String[] chapterNumber, String[] chapterName){
        //Constructor of this class
        this.context = context;
        this.chapterNumber = chapterNumber;
        this.chapterName = chapterName;
        this.sqLiteHelper = new SQLiteHelper(context);
    }
    /**
     * The row count comes only from chapterNumber, so chapterName must be at least as long or
     * getView throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getCount() {
        //return the length of chapter heading
        return chapterNumber.length;
    }

    @Override
    public Object getItem(int i) {
        //return the position as the item
        return i;
    }

    @Override
    public long getItemId(int i) {
        //return the long type of each position
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row from the layout and queries SQLite, so a row scrolled back
        // into view animates its bar from 0 again.
        Holder holder = new Holder();
        View rowView;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rowView = inflater.inflate(R.layout.chapters_listview_layout, null);
        holder.number =  rowView.findViewById(R.id.chapter_number);
        holder.name =  rowView.findViewById(R.id.chapter_name);
        holder.progress = rowView.findViewById(R.id.progressBar);
        // 80 is also the value CompleteFragment treats as a finished chapter; a stored progress of
        // 40 fills half the bar.
        holder.progress.setMax(80);
        int chapterProgress = sqLiteHelper.getChapterProgress(i + 1);
        holder.progress.animateView(0,chapterProgress);
        holder.number.setText(chapterNumber[i]);//set the text of each chapter number
        holder.name.setText(chapterName[i]);//set the text of each chapter title
        return rowView;
    }

    public class Holder {
        TextView name;
        TextView number;
        HorizontalProgressView progress;
    }
}
