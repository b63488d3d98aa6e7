package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Part of the host stand-in (Robolectric plays the home screen). Robolectric's AppWidgetManager
 * drops updates addressed to a provider; the home screen applies them to each of that
 * provider's placed widgets, and so does this shadow.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
