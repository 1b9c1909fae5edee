/*
 * Turns a View click into a call on one shared ClickCallback, tagged with the sourceId fixed at
 * construction so that one receiver can serve many views.
 */
package unnamed;

import android.view.View;

/**
 * What the data-binding compiler would generate for a click handler in a binding layout: passes
 * each click on to the binding with the number of the handler that was set.
 */
public final class ClickListenerImpl implements View.OnClickListener {
    final ClickCallback mListener;
    final int mSourceId;

    public ClickListenerImpl(ClickCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        // The clicked view is passed through as well, so the receiver can also tell apart views
        // that share one number.
        mListener.onClick(mSourceId, callbackArg_0);
    }

    public interface ClickCallback {
        void onClick(int sourceId, View callbackArg_0);
    }
}
