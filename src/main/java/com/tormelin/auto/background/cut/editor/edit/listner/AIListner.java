/*
 * A callback that takes one result of type T, such as a tapped MenuItem.
 */
package com.tormelin.auto.background.cut.editor.edit.listner;

public interface AIListner<T> {
    void onResult(T result);
}
