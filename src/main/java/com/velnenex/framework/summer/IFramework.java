/*
 * Declares access to real and virtual user ids and tokens, an integer mode, and a toast shown with
 * a Context, grouped under the "IFrameworkFunction" annotation value.
 */
package com.velnenex.framework.summer;

import android.content.Context;

import com.meiyou.framework.summer.ProtocolShadow;

@ProtocolShadow("IFrameworkFunction")
public interface IFramework {
    long getRealUserId();

    long getVirtualUserId();

    String getVirtualToken();

    String getRealToken();

    void showToastAction(Context context, String toastMessage);

    int getMode();
}
