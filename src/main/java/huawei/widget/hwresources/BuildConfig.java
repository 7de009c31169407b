package huawei.widget.hwresources;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
