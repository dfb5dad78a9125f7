// Stand-in for Google Play services' App Indexing Thing (no registry serves play-services-appindexing):
// the builder takes what MainActivity sets; nothing reads it back, so nothing is kept.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Thing {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
