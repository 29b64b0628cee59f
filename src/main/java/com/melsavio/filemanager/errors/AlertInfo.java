package com.melsavio.filemanager.errors;

/**
 * An error to show to the user: a title line, a detail line and a type (1 info, 2 warning, any
 * other value an error), as ErrorDialog shows them.
 */
public class AlertInfo extends Exception {

    private final String title;
    private final int type;

    public AlertInfo(String content, String title, int type) {
        super(content);
        this.title = title;
        this.type = type;
    }

    /**
     * An AlertInfo is returned as it is; any other error becomes the detail under the given title.
     */
    public static AlertInfo create(Throwable e, String title, int type) {
        if (e instanceof AlertInfo) {
            return (AlertInfo) e;
        }
        AlertInfo info = new AlertInfo(e == null ? "" : e.getMessage(), title, type);
        info.initCause(e);
        return info;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return getMessage() == null ? "" : getMessage();
    }

    public int getType() {
        return type;
    }
}
