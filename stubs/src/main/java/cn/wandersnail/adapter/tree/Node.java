/*
 * Stand-in for the maker's tree-list adapter library (cn.wandersnail.adapter), which cannot be had:
 * a node of a tree list, placed by its id, parent id and level, and expanded or collapsed.
 */
package cn.wandersnail.adapter.tree;

public abstract class Node<T> {
    private final int id;
    private final int pId;
    private final int level;
    private boolean expand;

    /**
     * @param pId   the parent's id
     * @param level depth in the tree, 0 for a root
     */
    public Node(int id, int pId, int level, boolean isExpand) {
        this.id = id;
        this.pId = pId;
        this.level = level;
        this.expand = isExpand;
    }

    public int getId() {
        return id;
    }

    public int getPId() {
        return pId;
    }

    public int getLevel() {
        return level;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
