/*
 * Lists the languages of one audiobook, taken from the host DownloadFilesActivity's
 * filteredAudioBooks. The fragment registers with that activity as an observer, and each update()
 * call redraws the list from the same data. The title comes from the "bookName" argument. The host
 * must be a DownloadFilesActivity and the arguments must include "bookName".
 */
package com.ixvinor.okuma.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.okuma.Observer;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.DownloadFilesActivity;
import com.ixvinor.okuma.adapter.AudioBookLanguagesRVAdapter;
import com.ixvinor.okuma.model.AudioBook;

import java.util.List;

public class AudioBookLanguagesDialogFragment extends DialogFragment implements Observer {
    List<AudioBook> audioBooks;
    AudioBookLanguagesRVAdapter audioBookLanguagesRVAdapter;
    RecyclerView audioBookLanguagesRV;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_listaudiobook_languages, null);
        // Only the reference is copied, so the adapter shows the activity's own list. Changes the
        // activity makes to it appear after the next update().
        audioBooks = ((DownloadFilesActivity)getActivity()).filteredAudioBooks;
        audioBookLanguagesRV = (RecyclerView)dialogView.findViewById(R.id.audioBookLanguagesRV);
        ((DownloadFilesActivity) getActivity()).registerObserver(this);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        audioBookLanguagesRV.setLayoutManager(llm);

        audioBookLanguagesRVAdapter = new AudioBookLanguagesRVAdapter(audioBooks, getActivity());
        audioBookLanguagesRV.setAdapter(audioBookLanguagesRVAdapter);

        builder.setView(dialogView);
        // getArguments() returns null when no arguments were set, and that would throw here.
        builder.setTitle(getArguments().getString("bookName"));
        return builder.create();
    }

    @Override
    public void update() {
        // The adapter is redrawn from the list it already holds. No data is fetched here.
        audioBookLanguagesRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        // A closed dialog leaves the activity's observers, so later downloads no longer update it.
        ((DownloadFilesActivity) getActivity()).removeObserver(this);
        super.onDetach();
    }

    @Override
    public void onError(String errorString) {

    }
}
