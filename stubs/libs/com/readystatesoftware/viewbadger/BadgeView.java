// Stand-in for com.readystatesoftware.viewbadger.BadgeView: only the type (a TextView).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context) { super(context); }
}
