/* Stand-in for the Sand pay library's result listener (see SpsDock). */
package com.sand.sandbao.spsdock;

public interface ISpsListener {
    void spsReturn(String flag, String desc);
}
