/*
 * Shows a list of Word items as cards, each with its full word in upper case. showDefinitionDialog
 * opens an AlertDialog from the adapter's own context, titled with the given title in upper case
 * and showing the message as given. That context must be able to show a dialog, such as an
 * Activity.
 */
package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.model.Word;

import java.util.List;

public class WordRVAdapter  extends RecyclerView.Adapter<WordRVAdapter.WordViewHolder> {

    List<Word> wordList;
    Context context;
    public static class WordViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView fullWord;
        public WordViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.wordCV);
            fullWord = (TextView)itemView.findViewById(R.id.fullWord);
        }
    }

    @Override
    public int getItemCount(){
        return wordList.size();
    }

    public WordRVAdapter(List<Word> wordList, Context context){
        this.wordList = wordList;
        this.context = context;
    }
    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_word, parent, false);
        WordViewHolder pvh = new WordViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        final Word word = wordList.get(position);

        // toUpperCase with no Locale uses the device's default locale. Under a Turkish locale, for
        // example, "i" becomes "İ".
        holder.fullWord.setText(word.fullWord.toUpperCase());
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The title must not be null, because it is upper-cased before use.
     */
    public void showDefinitionDialog(String title,String message){

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        builder.setMessage(message)
               .setTitle(title.toUpperCase());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
