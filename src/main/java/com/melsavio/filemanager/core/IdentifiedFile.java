package com.melsavio.filemanager.core;

/**
 * Node identified by a parent {@link FileSystemObject} and a name; two nodes
 * are equal when both match.
 */
public class IdentifiedFile extends EmptyFileSystemObject {

    private String query;
    private FileSystemObject parent;

    public String getQuery() {
        return query;
    }

    public FileSystemObject getBaseFolder() {
        return parent;
    }

    /**
     * Path, name and parentPath are all empty, so only parent and query tell nodes apart. canWrite
     * is false, so canCompress is always false.
     */
    public IdentifiedFile(FileSystemObject parent, String query) {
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
        this.query = query;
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
            if (parent == null || mf.getBaseFolder() == null) {
                return false;
            }
            if (!parent.equals(mf.getBaseFolder())) {
                return false;
            }
            if (query == null || mf.getQuery() == null) {
                return false;
            }
            if (query.equals(mf.getQuery())) {
                return true;
            }
        }

        return false;
    }
}
