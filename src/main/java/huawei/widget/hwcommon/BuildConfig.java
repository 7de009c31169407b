package huawei.widget.hwcommon;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
