// Stand-in for the outside protocol-routing library (not served by any registry):
// a callback passed across protocols, called with any arguments.
package com.meiyou.framework.summer;

public interface Callback {
    Object call(Object... args);
}
