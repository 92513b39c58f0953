/*
 * Attaches a fragment to an activity and turns the fragment's lifecycle callbacks into Lifecycle
 * events for the activity's LifecycleRegistry. injectIfNeededIn adds it at most once per fragment
 * manager, found by its tag. Afterwards each callback calls the superclass first and then
 * dispatches the matching event.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public final class ReportFragment extends Fragment {

    private ActivityInitializationListener mProcessListener;

    /** Adds this fragment to the activity unless one is already there. */
    public static void injectIfNeededIn(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new ReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commit();
            // Runs the add at once rather than later, so a second call finds the fragment by its
            // tag and adds no copy.
            manager.executePendingTransactions();
        }
    }

    /** Forwards a lifecycle event to the hosting activity's lifecycle. */
    private void dispatch(Lifecycle.Event event) {
        Activity activity = getActivity();
        // A LifecycleRegistryOwner takes precedence; a LifecycleOwner whose lifecycle is not a
        // LifecycleRegistry receives no event.
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner)activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner)activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry)lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    public void citrus() {}

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ON_CREATE follows onActivityCreated, so it comes after the activity has finished its own
        // creation.
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public final void onResume() {
        super.onResume();
        dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();
        dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        dispatch(Lifecycle.Event.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // ON_DESTROY is the last event sent; the listener reference is cleared afterwards.
        dispatch(Lifecycle.Event.ON_DESTROY);
        mProcessListener = null;
    }

    interface ActivityInitializationListener {
    }
}
