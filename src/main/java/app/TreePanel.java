/*
 * Shows the message texts that a left press on the canvas can place: an editable, single-selection
 * JTree in a scroll pane over a DefaultTreeModel whose root is "Messages". Each leaf holds one
 * text, and an edit in place replaces the leaf's user object, so getCurrentNode().toString()
 * returns the edited text.
 */
package app;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreePanel extends JPanel {

    private DefaultMutableTreeNode root;
    private DefaultTreeModel treeModel;
    private JTree tree;

    public TreePanel() {
	super(new BorderLayout());
	root = new DefaultMutableTreeNode("Messages");
	treeModel = new DefaultTreeModel(root);
	tree = new JTree(treeModel);
	tree.setEditable(true);
	tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	add(new JScrollPane(tree), "Center");
    }

    public void addObject(Object child) {
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
	treeModel.insertNodeInto(node, root, root.getChildCount());
	tree.scrollPathToVisible(new TreePath(node.getPath()));
    }

    public void removeCurrentNode() {
	DefaultMutableTreeNode node = getCurrentNode();
	if (node != null && node != root) treeModel.removeNodeFromParent(node);
    }

    public void clear() {
	root.removeAllChildren();
	treeModel.reload();
    }

    public DefaultMutableTreeNode getCurrentNode() {
	TreePath path = tree.getSelectionPath();
	if (path == null) return null;
	return (DefaultMutableTreeNode)path.getLastPathComponent();
    }
}
