/*
 * Lets the user choose a background for a quote image, then opens EditImageActivity with the
 * shared text, the image location and a right-to-left flag. onCreateDialog reads the mode from the
 * "ACTION" argument. The backgrounds mode loads every background from VecizeBgImageService into a
 * three-column grid and shows a gallery card; the two ready-made modes keep two columns with an
 * empty list, and any other value uses one column. A background comes either from the grid through
 * the OK button, or from the system picker through onActivityResult. While attached, the fragment
 * observes the service and redraws the grid on each update.
 */
package com.ixvinor.okuma.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.burhanrashid52.imageeditor.EditImageActivity;
import com.ixvinor.okuma.App;
import com.ixvinor.okuma.Observer;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.adapter.VecizeBackgroundRVAdapter;
import com.ixvinor.okuma.model.VecizeBackground;
import com.ixvinor.okuma.service.VecizeBgImageService;

import java.util.ArrayList;
import java.util.List;

public class VecizeBackgroundPickDialogFragment extends DialogFragment implements Observer {

    VecizeBackgroundRVAdapter vecizeBgRVAdapter;
    /**
     * Values compared with the "ACTION" argument to choose the grid's columns and contents.
     */
    public static int MODE_HAZIRVECIZELER_AR = 77;
    public static int MODE_HAZIRVECIZELER_EN = 78;
    public static int MODE_VECIZEBACKGROUNDS = 79;

    CardView pickGalleryCV;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int PICK_REQUEST = 53;
    /**
     * Text and direction flag read from the arguments and passed unchanged to the editor.
     */
    String sharedText;

    boolean isSharedTextRTL;
    int mode;
    List<VecizeBackground> bgList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers on attach and unregisters on detach; update() needs an attached activity,
        // since it posts to its UI thread.
        VecizeBgImageService.getInstance().registerObserver(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_vecizebgpick, null);

        pickGalleryCV = dialogView.findViewById(R.id.pickFromGallery);

        mode = getArguments().getInt("ACTION");
        // An empty text and left-to-right apply when the arguments omit these keys.
        sharedText = getArguments().getString("sharedText","");
        isSharedTextRTL = getArguments().getBoolean("isSharedTextRTL",false);
        // Starts empty; only the backgrounds mode below replaces it, so the other modes give the
        // adapter an empty list.
        bgList = new ArrayList<VecizeBackground>();

        int spanCount = 2;

        if (mode == MODE_HAZIRVECIZELER_AR || mode == MODE_HAZIRVECIZELER_EN) {
            // Ready-made quotes keep two columns
        } else if (mode == MODE_VECIZEBACKGROUNDS) {
            spanCount = 3;
            builder.setTitle(R.string.choosebg);
            // Load all available backgrounds
            bgList = VecizeBgImageService.getInstance().getAllVecizeBackgrounds();

            // Only this mode makes the gallery card visible.
            pickGalleryCV.setVisibility(View.VISIBLE);
        } else {
            spanCount = 1;
        }

        RecyclerView vecizeBgRV = dialogView.findViewById(R.id.vecizeBackgroundRV);
        vecizeBgRV.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));

        vecizeBgRVAdapter = new VecizeBackgroundRVAdapter(bgList, getActivity());
        vecizeBgRV.setAdapter(vecizeBgRVAdapter);

        vecizeBgRV.setNestedScrollingEnabled(false);


        pickGalleryCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Started from the fragment, so this fragment's onActivityResult receives the
                // result under PICK_REQUEST.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_REQUEST);
            }
        });

        // Inflate and set the layout for the dialog
        builder.setView(dialogView)
                .setPositiveButton(R.string.tamam, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // An index of -1 means nothing is selected; the button then just closes
                        // the dialog without opening the editor.
                        if (vecizeBgRVAdapter.getSelectedIndex()!=-1) {
                            // Open the editor with the chosen background
                            openEditImageIntent(sharedText, vecizeBgRVAdapter.getSelectedVecizeBackground().getFullUrl(),isSharedTextRTL);
                        }
                    }

                })
                .setNegativeButton(R.string.iptalet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VecizeBackgroundPickDialogFragment.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    public void openEditImageIntent(String sharedText,String bg_uri,boolean isSharedTextRTL) {
        // The image location is the background's full URL for grid picks, or a content Uri string
        // for gallery picks; the editor reads it under "imageUrl" along with the text and the
        // direction flag.
        Intent i = new Intent(App.getContext(), EditImageActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("imageUrl", bg_uri);
        i.putExtra("vecizeText", sharedText);
        i.putExtra("isSharedTextRTL", isSharedTextRTL);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Detects request codes
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_REQUEST) {

            //Photo uri
            Uri selectedImage = data.getData();

            // Reached only for a successful pick under PICK_REQUEST; the picked image's Uri goes
            // to the editor as a string.
            openEditImageIntent(sharedText, selectedImage.toString(),isSharedTextRTL);

        }
    }

    @Override
    public void update() {
        // Redraws the grid from the list the adapter holds; the adapter exists only after
        // onCreateDialog has run.
        getActivity().runOnUiThread(() -> vecizeBgRVAdapter.notifyDataSetChanged());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VecizeBgImageService.getInstance().removeObserver(this);
    }

    @Override
    public void onError(String message) {
    }

}
