package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

public final class g extends Fragment {

    private a_2 a;

    /** Adds this fragment to the activity unless one is already there. */
    public static void a(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // The tag lookup keeps a second fragment from being added to the same activity.
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new g(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commit();
            // Runs the add now, so a later call finds the fragment by tag.
            manager.executePendingTransactions();
        }
    }

    /** Forwards a lifecycle event to the hosting activity's lifecycle. */
    private void a(Lifecycle.Event event) {
        Activity activity = getActivity();
        // An activity of type e takes precedence; a c whose lifecycle is not a d receives no
        // event.
        if (activity instanceof e) {
            ((e)activity).b().a(event);
        } else if (activity instanceof c) {
            Lifecycle lifecycle = ((c)activity).a();
            if (lifecycle instanceof d) {
                ((d)lifecycle).a(event);
            }
        }
    }

    public void citrus() {}

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ON_CREATE is sent only after the activity's own creation has finished.
        a(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        a(Lifecycle.Event.ON_START);
    }

    @Override
    public final void onResume() {
        super.onResume();
        a(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();
        a(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        a(Lifecycle.Event.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        a(Lifecycle.Event.ON_DESTROY);
        // Cleared on destroy so the fragment holds no reference afterward.
        a = null;
    }

    interface a_2 {
    }
}
