/*
 * Stand-in for appcompat's android.support.v7.widget.Toolbar, which no registry here serves: the
 * platform Toolbar under appcompat's name, so layouts and casts that use it work.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    /**
     * Appcompat adds Context-only and three-argument constructors.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
