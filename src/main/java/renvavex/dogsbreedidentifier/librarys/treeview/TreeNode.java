package renvavex.dogsbreedidentifier.librarys.treeview;

/**
 * A node of the tree; its children show only while it and its ancestors are expanded.
 */
public class TreeNode {

    public TreeElement element;

    public TreeNode parent;

    public TreeNodeViewBinder binder;

    public boolean expanded;

    public TreeNode(TreeElement element, TreeNode parent, TreeNodeViewBinder binder) {
        this.element = element;
        this.parent = parent;
        this.binder = binder;
    }

    public boolean isVisible() {
        return parent == null || parent.expanded && parent.isVisible();
    }
}
