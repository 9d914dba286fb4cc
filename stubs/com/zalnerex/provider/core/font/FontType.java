// Stand-in for the maker's xhcore framework (com.zalnerex.provider), which is not served.
package com.zalnerex.provider.core.font;

public enum FontType {
    DIN_BOLD
}
