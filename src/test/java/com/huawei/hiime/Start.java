package com.huawei.hiime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.activity.SmartSettingActivity;
import com.huawei.hiime.activity.UserProtocolActivity;
import com.huawei.hiime.core.LocalCore;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.CandidateWordParam;
import com.huawei.hiime.ui.view.CustomKeyboardView;
import com.huawei.hiime.ui.view.HorizontalCandidateView;
import com.huawei.hiime.ui.view.KeyboardView;
import com.iflytek.business.speech.SpeechServiceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.ServiceServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the program under Robolectric, the host, as the system would (README: mvn -q test -Dtest=Start).
 * The application comes from the manifest; LatinIME is created, given an EditText's input connection and shown;
 * -DswitchLanguage=true presses the language key and -Dkeyboard=TITLE picks that keyboard in the switch list above it;
 * the keys of -Dtype=TEXT are pressed on the shown keyboard as touches of the keyboard view, and the editor's
 * text is printed; with -Dsay=TEXT the voice key is pressed, the speech stand-in hears TEXT, and the editor's text
 * is printed; then SmartSettingActivity is started. Screenshots go to target/start-keyboard.png and
 * target/start-settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static {
        try {
            // Started once, when this class loads, before any session is made; if it fails, every
            // test that uses Start fails.
            ServiceServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the local service server did not start", e);
        }
    }

    /** The running input method and the editor it serves. */
    public static final class Session {
        public LatinIME ime;
        public EditText editor;
        private InputMethodSession imeSession;
        /** The editor's selection and composing span as last reported to the input method. */
        private int[] reported = {0, 0, -1, -1};
    }

    /** Starts LatinIME on a new editor: create, start input on the editor's EditorInfo, show the window. */
    public static Session startIme() {
        Session session = new Session();
        // The activity is set up fully so that the editor gets a window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        session.editor = new EditText(host);
        host.setContentView(session.editor);
        session.editor.requestFocus();
        // The shown editor's window has the focus, so it takes the key events the keyboard sends (delete, enter).
        ReflectionHelpers.callInstanceMethod(session.editor.getViewRootImpl(), "windowFocusChanged",
            ReflectionHelpers.ClassParameter.from(boolean.class, true));
        EditorInfo info = new EditorInfo();
        info.packageName = host.getPackageName();
        session.ime = Robolectric.buildService(LatinIME.class).create().get();
        InputMethod method = (InputMethod) session.ime.onCreateInputMethodInterface();
        // The session interface is kept to pass selection updates on later.
        session.imeSession = (InputMethodSession) session.ime.onCreateInputMethodSessionInterface();
        // The system hands the window its token when it binds the input method (attachToken, which needs
        // a display area the host lacks): give the soft input window its token directly.
        ReflectionHelpers.callInstanceMethod(session.ime.getWindow(), "setToken",
            ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        // Input is started on the editor before the window is shown, in the system's order.
        method.startInput(session.editor.onCreateInputConnection(info), info);
        method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        ShadowLooper.idleMainLooper();
        // The first time, the keyboard asks for the user protocol instead of showing itself: agree, as a user would.
        if (agreeToProtocol()) {
            // Shown again: the protocol dialog took the first show.
            method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
        }
        // Let the keyboard finish loading (it takes touches again 50 ms after a layout is loaded).
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The first time, the engine's dictionaries are copied and loaded on a thread of their own, and the keys are
        // covered until then.
        View loading = session.ime.getRootKeyboardView().findViewById(R.id.view_in_init);
        // Waits at most 30 s; await does not throw, so if loading never ends the test goes on and
        // fails later.
        await(() -> ReflectionHelpers.<Boolean>getField(LocalCore.getInstance(), "initialized")
            && !LocalCore.getInstance().isInitializing() && loading.getVisibility() != View.VISIBLE);
        return session;
    }

    /** The user comes back to the editor: the keyboard hides and shows again on it, as the system restarts input. */
    public static void refocus(Session session) {
        InputMethod method = (InputMethod) session.ime.onCreateInputMethodInterface();
        // Hidden first, then input restarted and the window shown, in the system's order.
        method.hideSoftInput(0, null);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        EditorInfo info = new EditorInfo();
        info.packageName = session.editor.getContext().getPackageName();
        method.restartInput(session.editor.onCreateInputConnection(info), info);
        method.showSoftInput(InputMethod.SHOW_EXPLICIT, null);
    }

    /** Agrees to the user protocol dialog if it is showing, as a user would; true if it was. */
    public static boolean agreeToProtocol() {
        AlertDialog protocol = ShadowAlertDialog.getLatestAlertDialog();
        Application app = RuntimeEnvironment.getApplication();
        // Only the protocol dialog counts: none, a hidden one or another title gives false.
        if (protocol == null || !protocol.isShowing()
            || !app.getString(R.string.user_agreement_title).contentEquals(shadowOf(protocol).getTitle())) {
            return false;
        }
        System.out.println("protocol dialog: " + shadowOf(protocol).getTitle());
        protocol.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Agreeing starts the protocol screen; it is built from the started intent so that its
        // setup runs.
        Robolectric.buildActivity(UserProtocolActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        // Drains the started activities, so later reads of the next started one see only what
        // comes after.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request that the protocol screen makes
        }
        return true;
    }

    /**
     * Starts the settings as the launcher does; the user enables and selects the input method in the system's
     * settings from its launch screen (the host records both), and agrees to the user protocol.
     */
    public static SmartSettingActivity startSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartSettingActivity activity = Robolectric.buildActivity(SmartSettingActivity.class).setup().get();
        activity.findViewById(R.id.enable_input_Layout).performClick();
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
            new Intent(InputMethod.SERVICE_INTERFACE).setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class))
            .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(app, services.get(0))));
        activity.findViewById(R.id.select_input_Layout).performClick();
        // The value the system writes when the user selects the input method: package, then
        // /.LatinIME.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
            app.getPackageName() + "/.LatinIME");
        // The broadcast lets the settings screen see the change.
        app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
        ShadowLooper.idleMainLooper();
        agreeToProtocol();
        return activity;
    }

    /** Presses each character's key on the shown keyboard, as the keyboard view reports a touch; \\n is the enter key. */
    public static void type(Session session, String text) {
        // A written \n (backslash, n, as from -Dtype) becomes the enter character; each char is
        // pressed as its key code, so enter is code 10.
        for (char c : text.replace("\\n", "\n").toCharArray()) {
            press(session, c);
        }
    }

    /** Touches the key with this code on the shown keyboard: down, then up 50 ms later. */
    public static void press(Session session, int code) {
        hold(session, code, 50);
    }

    /** Touches the key with this code on the shown keyboard and holds it this many milliseconds. */
    public static void hold(Session session, int code, long millis) {
        KeyboardView view = session.ime.getRootKeyboardView().getKeyboardView();
        Keyboard.Key key = findKey(view.getKeyboard(), code);
        // Throws instead of skipping, so a missing key fails the test at once.
        if (key == null) {
            throw new IllegalArgumentException("no key with code " + code + " on the shown keyboard");
        }
        float x = key.x + key.width / 2f;
        float y = key.y + key.height / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The looper runs for the whole hold, so long-press timers fire before the finger lifts.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
        // 100 ms after lifting, for the work the keyboard posts on the up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Holds the language key until the switch list shows, slides onto the row with this title and lifts. */
    public static void pickInSwitchList(Session session, String title) {
        CustomKeyboardView view = (CustomKeyboardView) session.ime.getRootKeyboardView().getKeyboardView();
        Keyboard.Key language = view.findKeyByCode(-120);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
            language.x + language.width / 2f, language.y + language.height / 2f, 0));
        // Held 1000 ms, so that the switch list is open by then.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A list that is missing, hidden or without this title gives null and the error below.
        View row = list == null || !list.isShowing() ? null : findText(list.getContentView(), title);
        if (row == null) {
            throw new IllegalArgumentException("the switch list above the language key offers no " + title);
        }
        int[] rowAt = new int[2];
        row.getLocationOnScreen(rowAt);
        int[] viewAt = new int[2];
        view.getLocationOnScreen(viewAt);
        // The row's centre on the screen; offsetLocation below makes it relative to the keyboard
        // view, which took the down and so gets the move and up too.
        float x = rowAt[0] + row.getWidth() / 2f;
        float y = rowAt[1] + row.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The same down time keeps the move and up in the gesture begun on the language key.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            event.offsetLocation(-viewAt[0], -viewAt[1]);
            view.dispatchTouchEvent(event);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private static View findText(View view, String text) {
        // Depth first: the first TextView with exactly this text is taken.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reports the editor's selection and composing span to the input method when they changed, as the system does
     * (the host's input method manager does not pass them on): for the jobs that read the text before the cursor.
     */
    public static void reportSelection(Session session) {
        Editable text = session.editor.getText();
        int[] now = {session.editor.getSelectionStart(), session.editor.getSelectionEnd(),
            BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text)};
        // An unchanged selection is not reported, as the system sends no update for it.
        if (!Arrays.equals(now, session.reported)) {
            // Old selection, then new selection, then composing start and end (-1 with no
            // composing span).
            session.imeSession.updateSelection(session.reported[0], session.reported[1], now[0], now[1], now[2], now[3]);
            session.reported = now;
        }
        // Then waits for the candidate work that the new selection starts.
        awaitCandidates();
    }

    /**
     * Lets the main looper run until the condition holds (the other threads' work has arrived), polling for at most
     * 30 s.
     */
    public static void await(BooleanSupplier condition) {
        // The main looper runs between checks, so the results the workers post to it are
        // delivered.
        poll(condition, ShadowLooper::idleMainLooper);
    }

    /** The candidates are gathered on the keyboard's worker threads: until they have ended and their words arrived. */
    public static void awaitCandidates() {
        // Both must hold: the workers have ended and the main looper has run what they posted.
        await(() -> !workersBusy() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Waits, at most 30 s, until no task runs or waits on the keyboard's worker threads. */
    static void awaitWorkers() {
        // Runs nothing between checks: called between tests, it only waits for the threads.
        poll(() -> !workersBusy(), () -> { });
    }

    /** Checks the condition every 20 ms, doing the step between checks, until it holds or 30 s have passed. */
    private static void poll(BooleanSupplier condition, Runnable step) {
        try {
            // 1500 checks of 20 ms make 30 s; when time runs out it returns quietly and the
            // condition is left unmet.
            for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
                Thread.sleep(20);
                step.run();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean workersBusy() {
        for (String pool : new String[] {"cachedExecutor", "fixedExecutor"}) {
            // Read by reflection: these names must match TaskExecutor's fields.
            Object workers = ReflectionHelpers.getField(TaskExecutor.getInstance(), pool);
            // Only on the first call; after that the field already holds a counting pool.
            if (!(workers instanceof Workers)) {
                // Pools as the keyboard makes them, that count the tasks handed to them until each has ended.
                ThreadPoolExecutor made = (ThreadPoolExecutor) workers;
                workers = new Workers(made.getCorePoolSize(), made.getMaximumPoolSize(),
                    made.getKeepAliveTime(TimeUnit.NANOSECONDS), made.getQueue() instanceof SynchronousQueue
                    ? new SynchronousQueue<Runnable>() : new LinkedBlockingQueue<Runnable>());
                ReflectionHelpers.setField(TaskExecutor.getInstance(), pool, workers);
                // shutdown lets tasks already given to the old pool run, though they are outside
                // the count.
                made.shutdown();
            }
            if (((Workers) workers).unfinished.get() > 0) {
                return true;
            }
        }
        return false;
    }

    private static final class Workers extends ThreadPoolExecutor {
        private final AtomicInteger unfinished = new AtomicInteger();

        Workers(int core, int most, long keepAliveNanos, BlockingQueue<Runnable> queue) {
            super(core, most, keepAliveNanos, TimeUnit.NANOSECONDS, queue);
        }

        @Override
        public void execute(Runnable task) {
            // Counted before handing over, so a task cannot end and count down before it was
            // counted.
            unfinished.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            // afterExecute runs even when the task throws, so a failed task still ends its count.
            unfinished.decrementAndGet();
        }
    }

    /** Types the pinyin and returns the words offered for it, then deletes it again. */
    public static List<String> offers(Session session, String pinyin) {
        // Waits first, so that words from earlier typing do not mix with these.
        awaitCandidates();
        type(session, pinyin);
        awaitCandidates();
        List<String> words = new ArrayList<>();
        for (CandidateWord word : session.ime.getCandidateViewContainer().getSuggestions()) {
            words.add(word.getText().toString());
        }
        // One delete for each pinyin letter: "nihao" takes 5 presses.
        for (int i = 0; i < pinyin.length(); i++) {
            press(session, -5);
        }
        return words;
    }

    /**
     * Touches a word drawn on the candidate bar: the bar finds the touched word while it draws, so the middle of
     * the drawn word is touched, the screen draws a frame, then the finger is lifted.
     */
    public static void touchCandidate(HorizontalCandidateView bar, CandidateWord word) {
        CandidateWordParam drawn = word.getParam();
        // The drawn word's middle in the bar's content, less the scroll, gives the bar's own
        // coordinate.
        float x = (drawn.getKeyWidth() + drawn.getYOffset()) / 2f - bar.getScrollX();
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Keyboard.Key findKey(Keyboard keyboard, int c) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Keys without codes are skipped; the first match wins.
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == c) {
                return key;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // This host has no language service: it refuses the NLU SDK's bind, as a phone without one does.
        shadowOf(app).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");

        Session session = startIme();
        View window = session.ime.getWindow().getWindow().getDecorView();
        System.out.println("input method " + session.ime.getClass().getName() + " shows:");
        print(window, "  ");
        printKeys(session.ime.getRootKeyboardView().getKeyboardView().getKeyboard());

        // True only when the property is "true", in any case.
        if (Boolean.getBoolean("switchLanguage")) {
            press(session, -120);
            System.out.println("language key pressed; the keyboard shows:");
            printKeys(session.ime.getRootKeyboardView().getKeyboardView().getKeyboard());
        }
        String keyboard = System.getProperty("keyboard", "");
        if (!keyboard.isEmpty()) {
            pickInSwitchList(session, keyboard);
            System.out.println(keyboard + " picked in the switch list above the language key; the keyboard shows:");
            printKeys(session.ime.getRootKeyboardView().getKeyboardView().getKeyboard());
        }
        screenshot(window, "start-keyboard.png");
        String text = System.getProperty("type", "");
        if (!text.isEmpty()) {
            type(session, text);
            System.out.println("typed \"" + text + "\"; the editor holds: \"" + session.editor.getText()
                    + "\"; composing above the keys: \"" + session.ime.getEditWord().getEditText() + "\"");
            System.out.println("candidates: " + session.ime.getCandidateViewContainer().getSuggestions());
        }
        String said = System.getProperty("say", "");
        if (!said.isEmpty()) {
            // The speech side is given the text before the voice key is pressed.
            SpeechServiceUtil.hear(said);
            press(session, -130);
            System.out.println("voice key pressed, said \"" + said + "\"; the editor holds: \"" + session.editor.getText() + "\"");
        }

        Activity settings = startSettings();
        View screen = settings.getWindow().getDecorView();
        System.out.println("settings " + settings.getClass().getName() + " shows:");
        print(screen, "  ");
        screenshot(screen, "start-settings.png");
    }

    private static void printKeys(Keyboard keyboard) {
        StringBuilder row = new StringBuilder();
        int y = -1;
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Keys come row by row: a new y ends the printed row, and an empty row is never
            // printed.
            if (key.y != y && row.length() > 0) {
                System.out.println("  keys:" + row);
                row.setLength(0);
            }
            y = key.y;
            // The label, or the first code when there is no label.
            row.append(" [").append(key.label != null ? key.label : key.codes[0]).append(']');
        }
        System.out.println("  keys:" + row);
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** Lays the window out on the screen: as wide as the screen, at most as high. */
    public static void layOut(View window) {
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
    }

    private static void screenshot(View view, String name) throws IOException {
        layOut(view);
        // Math.max(1, ...): a window measured zero high would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()),
            Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must exist; FileOutputStream throws otherwise.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
