/*
 * Abstract ConstraintLayout subclass implementing G_2, whose constructor passes null for both
 * super arguments.
 */
package app.view;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.G_2;

public abstract class BaseLayout extends ConstraintLayout implements G_2 {

    public static boolean initialized;

    protected BaseLayout() {
        super(null,null);
    }

}
