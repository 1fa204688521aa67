package com.evsanex.sdk.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose long click stays off, so links in it can be tapped but its text not selected.
 */
public class TextViewNotLongClick extends TextView {

    public TextViewNotLongClick(Context context) {
        super(context);
    }

    public TextViewNotLongClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        // Setting a movement method turns long click back on; it stays off here.
        super.setLongClickable(false);
    }
}
