package renvavex.dogsbreedidentifier.librarys.treeview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the nodes of a tree, given in pre-order, that are visible.
 */
public class TreeViewAdapter extends BaseAdapter {

    private final List<TreeNode> nodes;

    public TreeViewAdapter(List<TreeNode> nodes) {
        this.nodes = nodes;
    }

    private List<TreeNode> visibleNodes() {
        List<TreeNode> visible = new ArrayList<>();
        for (TreeNode node : nodes) {
            if (node.isVisible()) {
                visible.add(node);
            }
        }
        return visible;
    }

    @Override
    public int getCount() {
        return visibleNodes().size();
    }

    @Override
    public TreeNode getItem(int position) {
        return visibleNodes().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNode node = getItem(position);
        return node.binder.getView(node, parent);
    }
}
