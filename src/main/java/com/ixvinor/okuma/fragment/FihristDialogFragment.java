/*
 * Shows a dialog for moving around a book: a page slider with a jump button, and a tree of
 * table-of-contents entries loaded for the book id given in the arguments. onCreateDialog reads
 * the arguments, wires the slider and button to the host reading activity, builds the tree, gives
 * every node a FihristTreeItemHolder, then opens levels 0 and 1. When the host activity has a
 * current entry, highlightNode marks the path down to the entry covering that page and keeps its
 * deepest node so that node's view can be focused. The remaining helpers open a node's chain of
 * ancestors, or scroll a ScrollView to a nested child by adding up offsets.
 */
package com.ixvinor.okuma.fragment;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.adapter.FihristTreeItemHolder;
import com.ixvinor.okuma.model.FihristItem;
import com.ixvinor.okuma.service.FihristService;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class FihristDialogFragment extends DialogFragment {

    /**
     * Host reading activity, set by casting getActivity() in onCreateDialog, so the dialog only
     * works when shown from BookMergedWebReadActivity; any other host fails the cast.
     */
    BookMergedWebReadActivity parentActivity;
    IndicatorSeekBar pageNumPicker;
    Button jumpPageButton;


    TreeNode fihristRoot;
    AndroidTreeView tView;

    /**
     * Deepest node marked by highlightNode; it stays null when no entry starts at or before the
     * target page.
     */
    TreeNode lastVisitedNode;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.dialog_fihrist, null);

        parentActivity = (BookMergedWebReadActivity) getActivity();

        String bookId = getArguments().getString("bookId");
        int bookPageCount = getArguments().getInt("bookPageCount");
        // Bundle.getInt yields 0 when a key is absent, and the slider setup below lifts that to
        // page 1.
        int bookCurrentPage = getArguments().getInt("bookCurrentPage");

        jumpPageButton = dialogView.findViewById(R.id.jumpPageButton);
        jumpPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the page the slider shows, closes the dialog, then reports the same page
                // number in a toast.
                parentActivity.loadWebViewsByPage(pageNumPicker.getProgress());

                getDialog().cancel();
                Toast.makeText(parentActivity,getString(R.string.sayfa) + " " + pageNumPicker.getProgress(),Toast.LENGTH_LONG).show();
            }
        });
        pageNumPicker = dialogView.findViewById(R.id.pageNumPicker);
        pageNumPicker.setIndicatorTextFormat(getString(R.string.sayfa) + " ${PROGRESS}");
        pageNumPicker.setMax(bookPageCount);
        pageNumPicker.setMin(1);
        // Math.max lifts a current page of 0 to the slider minimum of 1.
        pageNumPicker.setProgress(Math.max(bookCurrentPage,1));
        pageNumPicker.setOnSeekChangeListener(new OnSeekChangeListener() {
            int progress = 0;
            @Override
            public void onSeeking(SeekParams seekParams) {
                progress = seekParams.progress;
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        // Inflate and set the layout for the dialog
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // Requested right after create() and before the dialog is shown, while the window's
        // features can still change.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Before Jelly Bean the window's fullscreen flag hides the status bar; from Jelly Bean on,
        // the decor view's SYSTEM_UI_FLAG_FULLSCREEN does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = dialog.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }


        ViewGroup containerView = dialogView.findViewById(R.id.fihristTreeViewLayout);


        fihristRoot = FihristService.getFihristTree(bookId);
        tView = new AndroidTreeView(parentActivity, fihristRoot);
        tView.setDefaultAnimation(false);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Every node gets its holder before the tree view is drawn, and each holder also receives
        // the dialog; highlightNode later casts each holder to FihristTreeItemHolder, which needs
        // this pass.
        traverseTreeAndSetViewHolders(fihristRoot,dialog);

        containerView.addView(tView.getView());

        tView.expandLevel(0);
        tView.expandLevel(1);

        if (parentActivity.currentFihristItem != null) {
            highlightFihristRecursive(parentActivity.currentFihristItem.getPageNumber());
            if (lastVisitedNode != null) {
                View v= lastVisitedNode.getViewHolder().getView();
                // Asks the node view's parent to give it focus, so a scrolling ancestor can bring
                // the highlighted entry into view.
                v.getParent().requestChildFocus(v,v);
            }
        }

        return dialog;
    }

    /**
     * Starts at the first child of the root, not the root itself, so the root must have at least
     * one child; that first child is searched but never highlighted.
     */
    public void highlightFihristRecursive(int pageNumber) {
        highlightNode(fihristRoot.getChildren().get(0), pageNumber);
    }

    /**
     * Children are checked from last to first. Each child that starts after pageNumber is searched
     * recursively. The first child that starts at or before it is expanded, highlighted, stored in
     * lastVisitedNode and descended into, and the loop ends there. Example: children at pages 1,
     * 10 and 25 with pageNumber 12 search inside 25, then highlight 10 and descend into it; page 1
     * is never visited.
     */
    private void highlightNode(TreeNode rootNode, int pageNumber) {
        int size = rootNode.getChildren().size();
        for (int i = size; i > 0; i--) {
            TreeNode childNode = rootNode.getChildren().get(i - 1);
            // Each node value must be a FihristItem for this cast.
            FihristItem fihristItem = (FihristItem) childNode.getValue();
            if (fihristItem.getPageNumber() > pageNumber) {
                highlightNode(childNode, pageNumber);
            } else {
                tView.expandNode(childNode);
                ((FihristTreeItemHolder) childNode.getViewHolder()).highlight();
                lastVisitedNode = childNode;
                highlightNode(childNode, pageNumber);
                break;
            }
        }
    }

    private void traverseTreeAndSetViewHolders(TreeNode treeNode,Dialog dialog) {
        if (treeNode == null) return;

        treeNode.setViewHolder(new FihristTreeItemHolder(parentActivity,dialog));
        for (TreeNode childNode : treeNode.getChildren()) {
            traverseTreeAndSetViewHolders(childNode,dialog);
        }
    }

    /**
     * Expands node when asked and it has children. It then climbs through each parent up to and
     * including the level-0 node, always expanding those, so the whole branch that leads to node
     * is open.
     */
    private void expandNodeBranch(AndroidTreeView tView, TreeNode node, boolean expandChildren) {
        if (expandChildren && !node.isLeaf()) {
            tView.expandNode(node);
        }

        if (node.getLevel() > 0) expandNodeBranch(tView, node.getParent(), true);
    }

    private void scrollToView(final ScrollView scrollView, View view) {
        Point childOffset = new Point();
        // Starts from the view's parent, so the first step adds the view's own left and top.
        getDeepChildOffset(scrollView, view.getParent(), view, childOffset);
        scrollView.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Used to get deep child offset.
     *
     * <p/>
     * 1. We need to scroll to child in scrollview, but the child may not the direct child to scrollview.
     * <p/>
     * 2. So to get correct child position to scroll, we need to iterate through all of its parent views till the main parent.
     *
     * @param mainParent        Main Top parent.
     * @param parent            Parent.
     * @param child             Child.
     * @param accumulatedOffset Accumulated Offset.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        // Each step adds the child's position within its parent and stops once that parent is
        // mainParent, so mainParent's own position is left out. Example: a view at top 40 in a
        // group at top 100 inside the scroll view gives y = 140. The view must sit inside
        // mainParent, since every parent on the way is cast to ViewGroup.
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }
}
