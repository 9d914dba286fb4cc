package com.obs;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int colorAccent = 0x7f060032;
        public static final int colorPrimary = 0x7f060033;
        public static final int colorPrimaryDark = 0x7f060034;

        private color() {
            super();
        }
    }

    public static final class string {
        public static final int app_name = 0x7f11001c;

        private string() {
            super();
        }
    }

    public static final class style {
        public static final int AppTheme = 0x7f120008;

        private style() {
            super();
        }
    }

}
