/*
 * Decides from a URL whether the app's own title bar should be shown above a web page: yes for
 * external hosts, or when the query has shownav=1.
 */
package com.fendevel.book.tools;

import android.net.Uri;
import android.text.TextUtils;

public class QmttUriParse {

    /**
     * 外部站点或带有shownav=1参数的地址显示应用标题栏
     */
    public boolean showAppHead(String uriStr) {
        boolean result = false;

        if (TextUtils.isEmpty(uriStr))
            return result;

        Uri uri = Uri.parse(uriStr);
        if (uri == null)
            return result;

        String host = uri.getHost();
        String showNav = uri.getQueryParameter("shownav");

        if (host != null && !host.startsWith("192") && !host.equalsIgnoreCase("www.bookapp.example"))
            result = true;
        else if (showNav != null && showNav.equalsIgnoreCase("1"))
            result = true;

        return result;
    }
}
