package com.melsavio.filemanager.core;

/**
 * Node identified by a parent {@link FileSystemObject} and a name; two nodes
 * are equal when both match.
 */
public class IdentifiedFile extends EmptyFileSystemObject {

    private String name2;
    private FileSystemObject parent;

    public String getName3() {
        return name2;
    }

    public FileSystemObject getParent2() {
        return parent;
    }

    /**
     * Path, name and parentPath are all empty, so only parent and name2 tell nodes apart. canWrite
     * is false, so canCompress is always false.
     */
    public IdentifiedFile(FileSystemObject parent, String name2) {
        super();
        this.name = "";
        this.parentPath = "";
        this.path = "";
        this.url = this.path;
        directory = true;
        exists = true;
        canWrite = false;
        canOpen = canRead;
        canCompress = canRead && canWrite && canMove;
        this.name2 = name2;
        this.parent = parent;
        enabled = false;
    }

    /**
     * Two different nodes are equal only when both parents and both names are non-null and equal.
     * A node with a null parent or name equals nothing but itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof IdentifiedFile) {
            final IdentifiedFile mf = (IdentifiedFile) obj;
            if (parent == null || mf.getParent2() == null) {
                return false;
            }
            if (!parent.equals(mf.getParent2())) {
                return false;
            }
            if (name2 == null || mf.getName3() == null) {
                return false;
            }
            if (name2.equals(mf.getName3())) {
                return true;
            }
        }

        return false;
    }
}
