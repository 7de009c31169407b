package stubs;

import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix, not project code: Robolectric's own TabHost shadow looks the tab widget up only in an
 * activity, while the emotion panel's TabHost lives in the input method's window. This shadow and its
 * TabSpec take their place and let TabHost work as on Android, with the TabHost's own tab widget.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
    @RealObject
    private TabHost realTabHost;

    @Implementation
    protected TabWidget getTabWidget() {
        // Looked up per call: found even before setup(), unlike Android.
        return realTabHost.findViewById(android.R.id.tabs);
    }

    /** Lets TabSpec run as on Android, in place of Robolectric's own TabSpec shadow. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
