// Stand-in for the two load-more classes of the ultra-ptr fork (in.srain.cube.views.ptr), written
// for this project. The frame classes come from the served in.srain.cube:ultra-ptr:1.0.11, whose
// frame only pulls down, so it never calls the load-more half of this handler.
package in.srain.cube.views.ptr;

import android.view.View;

/** A refresh handler that can also load more when the content is pulled up. */
public interface PtrHandler2 extends PtrHandler {
    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
