// Stand-in for the maker's xhcore framework (com.xh.xhcore), which is not served.
package com.xh.xhcore.common.base;

/**
 * Marker for the view side of the framework's MVP pairs.
 */
public interface IBaseView {
}
