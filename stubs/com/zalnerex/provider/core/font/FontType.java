// Stand-in for the maker's provider app (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.font;

public enum FontType {
    DIN_BOLD
}
