package renvavex.dogsbreedidentifier;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renvavex.dogsbreedidentifier.librarys.treeview.TreeNode;
import renvavex.dogsbreedidentifier.librarys.treeview.TreeNodeViewBinder;

/**
 * A row of the breed tree: a section title in bold, or a leaf's body text, indented by level.
 */
public class BreedNodeViewBinder implements TreeNodeViewBinder {

    private final WikipediaActivity activity;
    private final LayoutInflater inflater;
    private final boolean isLeaf;
    private final int level;

    public BreedNodeViewBinder(WikipediaActivity activity, LayoutInflater inflater, boolean isLeaf, int level) {
        this.activity = activity;
        this.inflater = inflater;
        this.isLeaf = isLeaf;
        this.level = level;
    }

    @Override
    public View getView(TreeNode node, ViewGroup parent) {
        TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        row.setText(node.element.title);
        row.setTypeface(null, isLeaf ? Typeface.NORMAL : Typeface.BOLD);
        row.setPadding((int) (16 * (level + 1) * activity.getResources().getDisplayMetrics().density),
                row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        return row;
    }
}
