// Hole in the test host: Robolectric 4.18.1's WallpaperManager shadow names this API-36 class,
// which android-all 15 lacks. Empty on purpose; not app code.
package android.app.wallpaper;

public final class WallpaperDescription {
}
