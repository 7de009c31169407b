package huawei.widget.hwdownload;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
