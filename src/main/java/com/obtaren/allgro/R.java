package com.obtaren.allgro;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int obtaren_tag_view_id = 0x7f0a004d;

        private id() {
            super();
        }
    }

    public static final class string {
        public static final int app_name = 0x7f11001c;

        private string() {
            super();
        }
    }

}
