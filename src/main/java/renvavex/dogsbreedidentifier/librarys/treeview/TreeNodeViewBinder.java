package renvavex.dogsbreedidentifier.librarys.treeview;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the row that shows a tree node.
 */
public interface TreeNodeViewBinder {

    View getView(TreeNode node, ViewGroup parent);
}
