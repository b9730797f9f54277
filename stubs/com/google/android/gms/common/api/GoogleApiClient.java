// Stand-in for Google Play services' GoogleApiClient (a sign-in/indexing service, not rebuilt here):
// the builder keeps the APIs it is given; connect and disconnect only change the state.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<String> mApis;
    private boolean mConnected;

    private GoogleApiClient(List<String> apis) {
        mApis = apis;
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public static class Builder {
        private final List<String> mApis = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * Takes a name here; Play services takes an Api object.
         */
        public Builder addApi(String api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mApis);
        }
    }
}
