package renvavex.dogsbreedidentifier.librarys.treeview;

/**
 * The content of a tree node.
 */
public class TreeElement {

    public String title;

    public TreeElement(String title) {
        this.title = title;
    }
}
