/*
 * Host fix for the tests, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this class of
 * Android 16, which the Android 15 runtime jar lacks, so WallpaperManager could not even load under
 * Robolectric on SDK 35. This empty class on the test class path lets it load; nothing uses it.
 */
package android.app.wallpaper;

/**
 * Final and without members: the shadow only needs the type to resolve, so it is never
 * constructed.
 */
public final class WallpaperDescription {
}
