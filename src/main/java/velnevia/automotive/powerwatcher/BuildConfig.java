package velnevia.automotive.powerwatcher;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
