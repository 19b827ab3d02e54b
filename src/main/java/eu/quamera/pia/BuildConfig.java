package eu.quamera.pia;

/**
 * As an Android library's debug build generates it.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
