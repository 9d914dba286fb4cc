package com.xh.player.util;

import android.net.Uri;

/**
 * Builds a url with extra query parameters.
 */
public class UrlUtils {

    private final String url;

    private UrlUtils(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }

    public static class Builder {
        private final Uri.Builder builder;

        public Builder(String url) {
            builder = Uri.parse(url).buildUpon();
        }

        /**
         * Appends key=value (encoded) to the query, after any parameters the url already has.
         */
        public Builder addParams(String key, String value) {
            builder.appendQueryParameter(key, value);
            return this;
        }

        public UrlUtils build() {
            return new UrlUtils(builder.build().toString());
        }
    }
}
