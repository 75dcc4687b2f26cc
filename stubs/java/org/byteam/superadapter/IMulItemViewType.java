// Stand-in for the SuperAdapter library (org.byteam.superadapter), written for this project.
package org.byteam.superadapter;

/** Several item layouts in one adapter: the view type of each item and the layout of each type. */
public interface IMulItemViewType<T> {
    int getViewTypeCount();

    int getItemViewType(int position, T t);

    int getLayoutId(int viewType);
}
