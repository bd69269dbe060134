package renvavex.dogsbreedidentifier;

import android.view.View;
import android.widget.AdapterView;

import renvavex.dogsbreedidentifier.librarys.treeview.TreeNode;
import renvavex.dogsbreedidentifier.librarys.treeview.TreeViewAdapter;

/**
 * A tap on a section of the breed tree expands it, or collapses it when expanded.
 */
public class BreedTreeItemClickListener implements AdapterView.OnItemClickListener {

    private final WikipediaActivity activity;

    public BreedTreeItemClickListener(WikipediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TreeViewAdapter adapter = (TreeViewAdapter) WikipediaActivity.getListView(activity).getAdapter();
        TreeNode node = adapter.getItem(position);
        node.expanded = !node.expanded;
        adapter.notifyDataSetChanged();
    }
}
