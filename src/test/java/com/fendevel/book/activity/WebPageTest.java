/*
 * Checks the in-app web page: how the main list's banner opens it, when it shows the app's own
 * head bar, and what the JavaScript bridge registered as android does. open builds a
 * QTWebViewActivity with a URL in its intent_url extra and runs it through setup, and webView
 * returns the page's WebView. The bridge test uses the app's music manager, so state changed
 * through the bridge is read back from that manager.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.tools.Android2Js;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private QTApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    private static QTWebViewActivity open(String url) {
        return Robolectric.buildActivity(QTWebViewActivity.class, new Intent().putExtra("intent_url", url)).setup().get();
    }

    private static WebView webView(QTWebViewActivity page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    @Test
    public void bannerOpensItsPageWithTheAppsHeadWhereItBelongs() throws Exception {
        QTMainActivity main = Robolectric.buildActivity(QTMainActivity.class).setup().get();
        // Six books of the shown age page and, once its answer is in, the banner at their head.
        AppHost.waitFor(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() == 7);
        GridView list = AppHost.shownList(main);
        // Position 0 is the banner, which sits ahead of the six books; the click passes no view.
        list.performItemClick(null, 0, 0);
        // The click only asks to start an activity; the test takes that intent from the app's
        // shadow and follows it to the page.
        QTWebViewActivity page = AppHost.follow(shadowOf(app).getNextStartedActivity());
        assertEquals(AppHost.baseUrl() + "/files/banner.html", shadowOf(webView(page)).getLastLoadedUrl());
        // The page enables JavaScript and registers an Android2Js object under the name android.
        assertTrue(webView(page).getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView(page)).getJavascriptInterface("android") instanceof Android2Js);
        View head = page.findViewById(R.id.web_head);
        assertEquals(View.VISIBLE, head.getVisibility());
        // A title the page reports to its WebChromeClient becomes the head's title.
        shadowOf(webView(page)).getWebChromeClient().onReceivedTitle(webView(page), "亲子共读活动");
        assertEquals("亲子共读活动", ((TextView) head.findViewById(R.id.head_title)).getText().toString());

        // Without the shownav=1 query parameter the head is hidden; with it the head is shown.
        assertEquals(View.GONE, open("http://www.bookapp.example/page").findViewById(R.id.web_head).getVisibility());
        assertEquals(View.VISIBLE,
                open("http://www.bookapp.example/page?shownav=1").findViewById(R.id.web_head).getVisibility());
    }

    @Test
    public void bridgeAnswersAndActsForThePage() throws Exception {
        QTWebViewActivity page = open(AppHost.baseUrl() + "/files/banner.html");
        Android2Js bridge = (Android2Js) shadowOf(webView(page)).getJavascriptInterface("android");
        // With nothing playing, the bridge reports false and starts no activity.
        assertFalse(bridge.toPlayingActivity());
        assertNull(shadowOf(page).getNextStartedActivity());

        QTBaseServiceManager manager = app.getMusicManager();
        // The manager needs the book in its list before playById can find it.
        manager.refreshBooks(AppHost.books(1004));
        manager.playById(1004);
        AppHost.waitFor(() -> manager.getPlayState() == QTBaseServiceManager.MPS_PLAY);
        assertTrue(bridge.isPlaying());
        // Once a book plays, the same call returns true and opens the player page with that book
        // in intent_book.
        assertTrue(bridge.toPlayingActivity());
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(QTBookDisplayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1004, ((QTBook) player.getParcelableExtra("intent_book")).getBookId());
        // Pausing through the bridge changes the manager's state, which isPlaying then reflects.
        bridge.pause();
        assertEquals(QTBaseServiceManager.MPS_PAUSE, manager.getPlayState());
        assertFalse(bridge.isPlaying());
        // finish from the page closes the web activity.
        bridge.finish();
        assertTrue(page.isFinishing());
    }
}
