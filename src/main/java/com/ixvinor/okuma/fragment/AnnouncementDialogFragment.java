/*
 * Builds a title-less announcement dialog that points to a YouTube channel. The OK button only
 * cancels the dialog. The "don't show again" button stores a true flag in the app's private
 * preferences. Tapping either of two views in the layout cancels the dialog and opens the
 * channel's playlist page through an ACTION_VIEW intent.
 */
package com.ixvinor.okuma.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvinor.okuma.R;

public class AnnouncementDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_announcement, null);
        builder.setView(dialogView)
                .setPositiveButton(R.string.tamam, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.birdahagosterme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The preference file name comes from a string resource, and the key is
                        // "dontShowYoutubeMsgAgain". apply() writes in the background. The
                        // AlertDialog closes itself after a button click, so nothing is cancelled
                        // here.
                        SharedPreferences sharedPreferences = AnnouncementDialogFragment.this.getActivity().getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("dontShowYoutubeMsgAgain", true);
                        editor.apply();
                    }
                });

        // One listener is shared by the ad text and the visit view, so both act the same way.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnouncementDialogFragment.this.getDialog().cancel();
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/samplechannel/playlists"));
                getActivity().startActivity(browseIntent);
            }
        };

        dialogView.findViewById(R.id.youtube_ad_text).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.youtubeziyaret).setOnClickListener(onClickListener);


        AlertDialog alertDialog = builder.create();
        // A window feature must be requested before the dialog's content is shown. It is set here,
        // before the dialog is returned and displayed.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return alertDialog;
    }
}
