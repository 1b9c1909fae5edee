/*
 * Turns a CompoundButton's checked-change event into a call on one shared CheckedChangeCallback,
 * adding the sourceId given at construction so that a single receiver can tell many handlers
 * apart.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * What the data-binding compiler would generate for a checked-change handler in a binding layout:
 * passes each change on to the binding with the number of the handler that was set.
 */
public final class CheckedChangeListenerImpl implements CompoundButton.OnCheckedChangeListener {
    final CheckedChangeCallback mListener;
    final int mSourceId;

    public CheckedChangeListenerImpl(CheckedChangeCallback listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton callbackArg_0, boolean callbackArg_1) {
        // The button and its new state are passed on unchanged next to the fixed number.
        mListener.onCheckedChange(mSourceId, callbackArg_0, callbackArg_1);
    }

    public interface CheckedChangeCallback {
        void onCheckedChange(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1);
    }
}
