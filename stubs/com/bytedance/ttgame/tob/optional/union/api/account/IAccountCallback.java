/* Stand-in for the union partner SDK's account callback (see IUnionService). */
package com.bytedance.ttgame.tob.optional.union.api.account;

public interface IAccountCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
