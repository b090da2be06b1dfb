// Stand-in for the junk-scan engine (not served): one found item; checked until the user unchecks it.
package com.garbage.pojo;

public class ItemNode<T> {
    public boolean checkStatus = true;
    private final T content;

    public ItemNode(T content) {
        this.content = content;
    }

    public T getContent() {
        return content;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }
}
