package pl.melsavo.app.fragments.jaltaVik.main;

/**
 * Kinds of bike box tab: active booking, cities and archive.
 */
public enum JaltaVikMainFragmentContract$TabType {
    ACTIVE_BOOKING,
    CITIES,
    ARCHIVE
}
