/*
 * Builds each table-of-contents row for a tree view from a FihristItem. createNodeView inflates
 * the row and wires the jump button, the leaf tap and the long press to jumpToPage. jumpToPage
 * maps the item's page number to a section index, sends the host BookMergedWebReadActivity to the
 * item's anchor and dismisses the dialog. toggle swaps the arrow icon and highlight recolours the
 * label, and both read views that createNodeView sets, so createNodeView must run first.
 */
package com.ixvinor.okuma.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.ixvinor.okuma.R;
import com.ixvinor.okuma.activity.BookMergedWebReadActivity;
import com.ixvinor.okuma.model.FihristItem;
import com.unnamed.b.atv.model.TreeNode;

public class FihristTreeItemHolder extends TreeNode.BaseNodeViewHolder<FihristItem> {
    private TextView tvValue;

    private Activity activity;
    private Dialog fihristDialog;

    private TreeNode node;
    View itemViewHolder;

    private ImageView arrowView;

    public FihristTreeItemHolder(Activity context, Dialog fihristDialog) {
        super(context);
        this.activity = context;
        this.fihristDialog = fihristDialog;
    }

    @Override
    public View createNodeView(final TreeNode node, FihristItem fihristItem) {
        // The row is inflated with no parent, so its layout parameters are not taken from a
        // container here.
        itemViewHolder = LayoutInflater.from(context).inflate(R.layout.fihrist_item_treenode, null, false);
        this.node = node;
        tvValue = itemViewHolder.findViewById(R.id.node_value);
        tvValue.setText(fihristItem.getMergedLabels());

        arrowView = itemViewHolder.findViewById(R.id.arrow_icon);


        ImageView imageView = itemViewHolder.findViewById(R.id.btn_jump);

        Drawable icon = AppCompatResources.getDrawable(context, R.drawable.jump_to_page);
        imageView.setImageDrawable(icon);
        imageView.setOnClickListener(v -> jumpToPage(fihristItem));

        // A leaf has nothing to expand, so its arrow is hidden and a plain tap jumps straight to
        // the page. INVISIBLE keeps the arrow's space, so leaf labels line up with the labels of
        // parent rows.
        if (node.isLeaf()) {
            arrowView.setVisibility(View.INVISIBLE);
            node.setClickListener((node1, value) -> {
                jumpToPage(fihristItem);
            });
        }


        // Unlike the tap listener, the long press is set on every node, so a long press on a
        // parent node also jumps to its page.
        node.setLongClickListener((node12, value) -> {
            Log.d("FihristTreeItemHolder", "on TreeNodeLongClickListener");
            jumpToPage(fihristItem);
            return false;
        });

        return itemViewHolder;
    }


    @Override
    public void toggle(boolean active) {
        Drawable icon = AppCompatResources.getDrawable(context, active ? R.drawable.fihrist_arrow_down : R.drawable.fihrist_arrow_right);
        arrowView.setImageDrawable(icon);
    }

    private void jumpToPage(FihristItem fihristItem) {
        int pageNumber = fihristItem.getPageNumber();
        int sectionPageOffset = ((BookMergedWebReadActivity)activity).sectionPageOffset;
        // This uses the same mapping as the bookmark list. With a sectionPageOffset of 20, page 41
        // gives 40 / 20 = 2, and page 0 stays at section 0.
        int idx = Math.max(0,pageNumber-1) / sectionPageOffset;
        ((BookMergedWebReadActivity)activity).jumpToFihristOrBookmark(idx, fihristItem.getAnchorId());
        fihristDialog.dismiss();
    }

    /**
     * tvValue is only assigned in createNodeView, so calling this before the row is built throws a
     * NullPointerException.
     */
    public void highlight() {
        tvValue.setTextColor(this.activity.getResources().getColor(R.color.primaryDarkColor));
    }
}
