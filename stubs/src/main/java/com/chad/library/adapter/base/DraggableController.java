// Replacement of BaseRecyclerViewAdapterHelper's DraggableController (com.chad.library.adapter.base), which no
// registry here serves, written from the app's callers: the drag helper an adapter is built with, to which convert
// hands each holder so that it can wire the row's drag handle. Dragging needs an ItemTouchHelper and a handle id that
// no caller gives, so there is no handle to wire and initView leaves the row as it is.
package com.chad.library.adapter.base;

public class DraggableController {
    private final BaseQuickAdapter adapter;

    public DraggableController(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    public void initView(BaseViewHolder holder) {
    }
}
