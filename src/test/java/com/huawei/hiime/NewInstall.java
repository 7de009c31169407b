package com.huawei.hiime;

import com.galvovex.colorfont.storage.prefs.ColorFontPref;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.hiai.nlu.sdk.NLUAPILocalService;
import com.huawei.hiime.core.EnglishRecognitionWrapper;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.core.NineKeyRecognitionWrapper;
import com.huawei.hiime.core.QwertyRecognitionWrapper;
import com.huawei.hiime.model.out.calendar.CalendarDBHelper;
import com.huawei.hiime.model.out.nlu.NluWrapper;
import com.huawei.hiime.model.out.userprofile.UserProfileDBHelper;
import com.huawei.hiime.model.storage.DBHelper;
import com.huawei.hiime.model.storage.ImeDaoImpl;
import com.huawei.hiime.model.storage.ImeSQLiteOpenHelper;
import com.huawei.hiime.model.storage.IntelligentDBHelper;
import com.huawei.hiime.model.storage.SettingDaoImpl;
import com.huawei.hiime.model.storage.SettingDbHelper;
import com.huawei.hiime.model.storage.cloudSyncDb.CloudSyncDaoImpl;
import com.huawei.hiime.model.storage.prefs.GuidePref;
import com.huawei.hiime.model.storage.prefs.KeyboardStatePref;
import com.huawei.hiime.model.storage.prefs.MiscPref;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.model.storage.prefs.ReportPref;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.view.bubble.PointerTracker;
import com.huawei.hiime.ui.view.guide.GuideController;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Before each test, whatever the test before it did or where it failed: the singletons that hold the saved state
 * (preferences and databases, opened in the test before's data directory) and the ones that keep what they read of
 * it, the language service's binding or the last touch are made again, so the keyboard starts as on a new install.
 */
public class NewInstall implements TestEnvironmentLifecyclePlugin {
    /** Each made again on first use; all but Settings (sInstance) keep it in the field instance. */
    private static final Class<?>[] SINGLETONS = {KeyboardStatePref.class, GuidePref.class, MiscPref.class,
        ProtocolPref.class, ReportPref.class, ColorFontPref.class, SharePreferenceStorage.class, SettingDaoImpl.class,
        SettingDbHelper.class, ImeDaoImpl.class, ImeSQLiteOpenHelper.class, CloudSyncDaoImpl.class, DBHelper.class,
        IntelligentDBHelper.class, UserProfileDBHelper.class, CalendarDBHelper.class,
        // keep the word being typed
        QwertyRecognitionWrapper.class, EnglishRecognitionWrapper.class, NineKeyRecognitionWrapper.class,
        // takes the language when it is made
        GuideController.class};

    /**
     * Called by Robolectric for each test as it sets up the application state, before the test
     * runs.
     */
    @Override
    public void onSetupApplicationState() {
        // What the test before left to the keyboard's worker threads ends first, with the singletons it began with.
        Start.awaitWorkers();
        // Settings keeps its singleton in sInstance, not in instance.
        ReflectionHelpers.setStaticField(Settings.class, "sInstance", null);
        for (Class<?> singleton : SINGLETONS) {
            // Every class listed must have a static field named instance; setStaticField throws
            // otherwise.
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The engine loads the dictionaries of this install again when the keyboard starts.
        ReflectionHelpers.setField(LocalCore.getInstance(), "initialized", false);
        // The language service is bound once, from the application of the test that first asks for it.
        ReflectionHelpers.setStaticField(NluWrapper.class, "initialized", false);
        // A new service object drops the binding and callbacks kept from the test before.
        ReflectionHelpers.setStaticField(NLUAPILocalService.class, "INSTANCE",
            ReflectionHelpers.callConstructor(NLUAPILocalService.class));
        // The touch trackers keep the time of the last touch, while each test's clock starts again: a first touch
        // where the test before touched last would count as noise.
        ReflectionHelpers.setStaticField(PointerTracker.class, "trackers", new ArrayList<PointerTracker>());
    }
}
