// Stand-in for Google+ sharing (com.google.android.gms.plus.PlusShare): builds a plain ACTION_SEND intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;

public class PlusShare {
    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        /**
         * The activity is ignored, and no target app is set on the intent.
         */
        public Builder(Activity activity) {}

        public Builder setType(String mimeType) { intent.setType(mimeType); return this; }
        public Builder setText(CharSequence text) { intent.putExtra(Intent.EXTRA_TEXT, text); return this; }
        public Intent getIntent() { return intent; }
    }
}
