package ui.settings;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget list its rows: the factory the widget host binds to through this service.
 */
public class AppWidgetRemoteViewsService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AppWidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
