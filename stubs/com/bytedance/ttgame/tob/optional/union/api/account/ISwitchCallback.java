/* Stand-in for the union partner SDK's account-switch callback (see IUnionService). */
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface ISwitchCallback<T> extends IAccountCallback<T> {
    void onLogout(T result);
}
