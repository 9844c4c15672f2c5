package de.braterix.bayernlivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
