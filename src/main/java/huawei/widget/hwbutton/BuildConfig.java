package huawei.widget.hwbutton;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
