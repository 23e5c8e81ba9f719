/*
 * Exposes three view id constants taken from the app's generated R class for shared use.
 */
package R;

import com.e39.ak.e39ibus.app.R;

public abstract class ResourceIds {

    public static final int pageListId = R.id.pageList;
    public static final int pageTitleId = R.id.pageTitle;
    public static final int pageViewId = R.id.pageView;

}
