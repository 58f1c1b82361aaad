package com.tormelin.auto.background.cut.editor.edit.listner;

/** Hands one result back to the one who asked for it. */
public interface AIListner<T> {
    void onResult(T result);
}
