/*
 * Reads a book's table of contents from the app assets, turns each valid line into a FihristItem,
 * and rebuilds the nesting as a TreeNode tree from each item's depth level. getFihristTree depends
 * on getFihristList returning the items in file order. The other two methods walk a tree built
 * this way: one climbs upward to join labels into a path, and the other searches depth-first for a
 * node matching an item. Every method is static and no state is shared between calls.
 */
package com.ixvinor.okuma.service;

import android.text.TextUtils;

import com.ixvinor.okuma.App;
import com.ixvinor.okuma.model.FihristItem;
import com.unnamed.b.atv.model.TreeNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FihristService {

    /**
     * Reads fihrist from book folder and generates a tree.
     *
     * @return fihrist tree .
     */
    public static TreeNode getFihristTree(String bookId) {

        List<FihristItem> fihristItemList = getFihristList(bookId);
        TreeNode fihristTreeRootNode = TreeNode.root();
        TreeNode newNode;
        TreeNode parentNode = fihristTreeRootNode;
        int newFihristDepth;
        int depthLevelDifference;
        // Starting at -1 makes the first item take the else branch, so it becomes a child of the
        // root.
        int lastFihristDepth = -1;
        for (FihristItem fihristItem : fihristItemList) {
            newNode = new TreeNode(fihristItem);
            newFihristDepth = fihristItem.getDepthLevel();
            if (newFihristDepth <= lastFihristDepth) {
                // parentNode is the node added last, at depth lastFihristDepth, so climbing
                // last-new+1 steps reaches the node that the new item should hang under. Example:
                // after items at depths 0, 1 and 2, a depth-0 item climbs 2-0+1 = 3 steps (depth 2
                // to depth 1 to depth 0 to root) and becomes a root child.
                depthLevelDifference = lastFihristDepth - fihristItem.getDepthLevel() + 1;
                for (int i = 0; i < depthLevelDifference; i++) {
                    parentNode = parentNode.getParent();
                }
                parentNode.addChild(newNode);
            } else {
                // A deeper item always becomes a child of the previous item, even when it is more
                // than one level deeper, for example depth 0 followed by depth 3.
                parentNode.addChild(newNode);
            }

            lastFihristDepth = newFihristDepth;
            parentNode = newNode;
        }
        return fihristTreeRootNode;
    }

    public static String getFihristPathOfFihristNode(TreeNode fihristNode) {
        StringBuilder path = new StringBuilder();
        // The loop stops at the root, whose value is null, so the root's value is never cast. For
        // C under B under A, the builder grows "C / ", then "B / C / ", then "A / B / C / ".
        while (fihristNode.getParent() != null) {
            path.insert(0, " / ");
            path.insert(0, ((FihristItem) fihristNode.getValue()).getLabel());
            fihristNode = fihristNode.getParent();
        }
        // Cutting at the last " / " drops the trailing separator and gives "A / B / C". The node
        // passed in must lie below the root, because for the root the path stays empty.
        return path.toString().substring(0, path.toString().lastIndexOf(" / "));
    }

    /**
     * Finds given fihrist node in the tree and returns it. Returns null if not found.
     *
     * @param treeNode        - Root node of the tree.
     * @param fihristNodeItem - Fihrist item to find in the tree.
     */
    public static TreeNode findNodeInFihristTree(TreeNode treeNode, FihristItem fihristNodeItem) {

        TreeNode foundTreeNode = null;
        if (treeNode != null) {
            // The root node has a null value and is skipped. A node matches only when both its
            // anchor id and its book id equal those of the item.
            if (treeNode.getValue() != null && ((FihristItem) treeNode.getValue()).getAnchorId().equals(fihristNodeItem.getAnchorId())
                    && ((FihristItem) treeNode.getValue()).getBookId().equals(fihristNodeItem.getBookId())) {
                return treeNode;
            }
            // Search is depth-first in child order, and the first match found ends the whole
            // search.
            for (TreeNode node : treeNode.getChildren()) {
                foundTreeNode = findNodeInFihristTree(node, fihristNodeItem);
                if (foundTreeNode != null) {
                    break;
                }
            }
        }
        return foundTreeNode;
    }


    /**
     * Parse fihrist for a given book.
     *
     * @param bookId unique id of the book.
     * @return List of {@link FihristItem}
     */
    public static List<FihristItem> getFihristList(String bookId) {
        List<FihristItem> fihristItemList = new ArrayList<>();

        // The reader is closed on every path.
        try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(App.getContext().getAssets().open("books/" + bookId + "/fihrist.txt"), "UTF-8"))) {

            String line;
            while ((line = reader.readLine()) != null) {
                String aux[] = TextUtils.split(line, "::");
                // Example line "p12::a3::__Title" gives page 12 (its first character is dropped),
                // anchor "a3", label "Title" and level 2. Lines with fewer than three fields, or
                // with an empty first or second field, are skipped.
                if (aux.length >= 3 && !aux[0].equals("") && !aux[1].equals("")) {
                    int pageNumber = Integer.parseInt(aux[0].trim().substring(1));
                    String anchor = aux[1].trim();
                    String labelAndLevel = aux[2].trim();
                    String labelNoLevel = aux[2].trim().replace("_", "");
                    // The level counts every underscore in the label, not only the leading ones,
                    // because replace removes all of them.
                    int level = labelAndLevel.length() - labelNoLevel.length();
                    fihristItemList.add(new FihristItem(bookId, anchor, labelNoLevel, pageNumber, level));
                }
            }

        } catch (IOException e) {
            // A missing asset or a read error yields the items parsed so far, possibly none. A
            // non-numeric page field throws NumberFormatException, which this catch does not
            // handle.
            e.printStackTrace();
        }
        return fihristItemList;
    }
}
