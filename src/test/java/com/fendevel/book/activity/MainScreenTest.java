/*
 * Exercises QTMainActivity against AppHost's API replacement. It covers one head tab and category
 * page per category, cached category and list replies shown while the server is unreachable and
 * replaced after a reload click, and the server's description shown when its state is not 1. It
 * also covers the head animation opening the player only while a book plays, age tabs selecting
 * pager pages, and a book list paging until its total. Each test starts from AppHost.start, so
 * BASE_URL points at the replacement unless the test changes it.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.db.DBHelper;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.entity.QTDbCache;
import com.fendevel.book.fragment.QTBookCategoryTabFragment;
import com.fendevel.book.https.QTHttpUtils;
import com.fendevel.book.media.QTBaseServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xutils.common.util.DensityUtil;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private QTApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    private QTMainActivity launch() {
        return Robolectric.buildActivity(QTMainActivity.class).setup().get();
    }

    private String text(QTMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the shown grid exists and holds count entries; the counts include the banner at
     * position 0, so 7 means six books plus the banner.
     */
    private void waitForList(QTMainActivity main, int count) throws InterruptedException {
        AppHost.waitFor(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() == count);
    }

    /**
     * Binds a loopback socket to a free port and closes it on return, leaving an address where
     * nothing is listening, so connections to it are refused.
     */
    private static String unusedAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void showsOneTabAndPagePerCategory() throws Exception {
        ActivityController<QTMainActivity> controller = Robolectric.buildActivity(QTMainActivity.class).setup();
        QTMainActivity main = controller.get();
        // The first category's default age page loads six books and the banner.
        waitForList(main, 7);
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.book_head_tabs);
        // The server sends two categories, so there are two tabs, the second named 国学.
        assertEquals(2, tabs.getChildCount());
        assertEquals("国学", ((TextView) tabs.getChildAt(1)).getText().toString());
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // Only the first category's page is visible at launch.
        assertTrue(pages.get(0).isVisible());
        assertFalse(pages.get(1).isVisible());
        // The selected tab is blue_56a8fc; after the click the other one turns white, 0xffffffff.
        assertEquals(main.getResources().getColor(R.color.blue_56a8fc), ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        // A good answer is cached for the next start.
        assertTrue(DBHelper.getInstance().findKeyValue("cache_json_category_title").getValue().contains("国学"));

        tabs.getChildAt(1).performClick();
        AppHost.idle(Duration.ZERO);
        assertFalse(pages.get(0).isVisible());
        assertTrue(pages.get(1).isVisible());
        assertEquals(main.getResources().getColor(R.color.blue_56a8fc), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xffffffff, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // A recreated screen drops the pages that the fragment manager restored.
        QTMainActivity recreated = controller.recreate().get();
        AppHost.waitFor(() -> AppHost.categories(recreated).size() == 2 && AppHost.shownList(recreated) != null
                && AppHost.shownList(recreated).getCount() == 7);
    }

    @Test
    public void showsTheCacheWhileTheServerIsDownAndReloadsOnClick() throws Exception {
        // Seeds the cache under the keys the main screen uses: the category reply under
        // "cache_json_category_title" and a book list under "cache_json_category_id_", both in the
        // server's JSON shape with state 1.
        DBHelper.getInstance().saveKeyValue(new QTDbCache("cache_json_category_title",
                "{\"state\":1,\"data\":{\"bookCategoryList\":[{\"catId\":9,\"catName\":\"缓存\",\"children\":[{\"catId\":91,\"catName\":\"缓存子类\",\"children\":[]}]}]}}"));
        DBHelper.getInstance().saveKeyValue(new QTDbCache("cache_json_category_id_",
                "{\"state\":1,\"data\":{\"totalCount\":1,\"pressBookList\":[{\"bookId\":7,\"bookName\":\"缓存的书\"}]}}"));
        // With no listener at BASE_URL, every request fails, so the screen falls back to the cache
        // and shows net_error in the head.
        QTHttpUtils.BASE_URL = unusedAddress();
        QTMainActivity main = launch();
        AppHost.waitFor(() -> text(main, R.id.book_head_state).equals(main.getString(R.string.net_error)));
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.book_head_tabs);
        // The only tab is the cached category 缓存.
        assertEquals("缓存", ((TextView) tabs.getChildAt(0)).getText().toString());

        // The shown age page has nothing cached: unreachable; "全部" shows its cached page 1.
        ViewGroup shownPage = (ViewGroup) AppHost.shownList(main).getParent();
        // The age page shown by default has no cache entry, so it shows the unreachable tip.
        AppHost.waitFor(() -> ((TextView) shownPage.findViewById(R.id.loading_tips)).getText().toString()
                .equals(main.getString(R.string.loading_network_unreachable_tips)));
        ((ViewPager) AppHost.shownCategory(main).getView().findViewById(R.id.book_age_view_pager)).setCurrentItem(0);
        assertEquals("缓存的书", ((QTBook) AppHost.shownList(main).getItemAtPosition(0)).getBookName());

        // With the real address back, clicking book_load_fl reloads the categories from the
        // server.
        QTHttpUtils.BASE_URL = AppHost.baseUrl();
        // AppHost.click sleeps 300 ms first because xUtils drops clicks that come closer together.
        AppHost.click(main.findViewById(R.id.book_load_fl));
        AppHost.waitFor(() -> tabs.getChildCount() == 2);
        assertEquals("绘本", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The cached category's page is gone with its tab.
        AppHost.idle(Duration.ZERO);
        // The cached category's page is removed with its tab; only the server's two remain, and
        // the shown one is 绘本.
        assertEquals(2, AppHost.categories(main).size());
        assertEquals("绘本", ((QTBookCategory) AppHost.shownCategory(main).getArguments().getParcelable("book_category")).getCatName());
    }

    @Test
    public void showsTheServersDescriptionWhenItsStateIsNotOne() throws Exception {
        // Under /song the server answers an unknown path with state 0 and a description.
        QTHttpUtils.BASE_URL = AppHost.baseUrl() + "/song";
        QTMainActivity main = launch();
        // The head shows the server's description verbatim, with its path after the colon.
        AppHost.waitFor(() -> text(main, R.id.book_head_state).equals("歌曲不存在: book/categoryList"));
    }

    @Test
    public void headAnimationOpensThePlayerOnlyWhileABookPlays() throws Exception {
        QTMainActivity main = launch();
        // With nothing playing, the click only shows a message and starts no activity.
        AppHost.click(main.findViewById(R.id.book_head_av_fl));
        assertEquals("没有正在播放的歌曲！", text(main, R.id.book_head_state));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        QTBaseServiceManager manager = app.getMusicManager();
        manager.refreshBooks(AppHost.books(1005));
        manager.playById(1005);
        // waitFor runs the looper until the manager reports MPS_PLAY.
        AppHost.waitFor(() -> manager.getPlayState() == QTBaseServiceManager.MPS_PLAY);
        AppHost.click(main.findViewById(R.id.book_head_av_fl));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(QTBookDisplayActivity.class.getName(), started.getComponent().getClassName());
        // The player gets the playing book as the "intent_book" extra.
        assertEquals(1005, ((QTBook) started.getParcelableExtra("intent_book")).getBookId());
    }

    @Test
    public void ageTabsSelectTheirPage() throws Exception {
        QTMainActivity main = launch();
        waitForList(main, 7);
        QTBookCategoryTabFragment category = (QTBookCategoryTabFragment) AppHost.shownCategory(main);
        LinearLayout ageTabs = (LinearLayout) category.getView().findViewById(R.id.book_age_tab_ll);
        ViewPager pager = (ViewPager) category.getView().findViewById(R.id.book_age_view_pager);
        // Four age tabs match four pages, starting on page 2; the selected tab is 65 dp wide, the
        // others 45 dp.
        assertEquals(4, ageTabs.getChildCount());
        assertEquals("全部", ((TextView) ageTabs.getChildAt(0)).getText().toString());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(DensityUtil.dip2px(65), ageTabs.getChildAt(2).getLayoutParams().width);

        // Clicking tab 1 moves the pager to page 1 and swaps the widths and colors of tabs 1 and
        // 2.
        ageTabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(DensityUtil.dip2px(65), ageTabs.getChildAt(1).getLayoutParams().width);
        assertEquals(DensityUtil.dip2px(45), ageTabs.getChildAt(2).getLayoutParams().width);
        assertEquals(main.getResources().getColor(R.color.blue_56a8fc), ((TextView) ageTabs.getChildAt(1)).getCurrentTextColor());
    }

    private void scrollToTheBottom(GridView list) {
        // The grid's item click listener is the page fragment, which is also its scroll listener;
        // reporting the last item as visible and then going idle makes it ask for the next page.
        AbsListView.OnScrollListener page = (AbsListView.OnScrollListener) list.getOnItemClickListener();
        page.onScroll(list, 0, list.getCount(), list.getCount());
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void bookListPagesUntilTheTotalAndOpensItsItems() throws Exception {
        QTMainActivity main = launch();
        waitForList(main, 7);
        ((ViewGroup) AppHost.shownCategory(main).getView().findViewById(R.id.book_age_tab_ll)).getChildAt(0).performClick();
        // 11 entries are the banner plus a first page of 10 books; the second page makes 21.
        waitForList(main, 11);
        GridView list = AppHost.shownList(main);
        assertEquals("亲子共读活动", ((QTBook) list.getItemAtPosition(0)).getBookName());
        scrollToTheBottom(list);
        waitForList(main, 21);
        Field hasMore = QTBookCategoryTabFragment.BookCategoryFragment.class.getDeclaredField("mHasMore");
        hasMore.setAccessible(true);
        // At 20 of 28 books, mHasMore is still true.
        assertTrue(hasMore.getBoolean(list.getOnItemClickListener()));
        scrollToTheBottom(list);
        // The third page adds the last 8 books: 1 + 28 = 29 entries.
        waitForList(main, 29);
        // The banner and all 28 books: no more pages are asked for.
        assertFalse(hasMore.getBoolean(list.getOnItemClickListener()));

        // Position 3 is a book, so QTBookDisplayActivity starts with it; BOOKS then holds 29
        // entries, the same count as the grid.
        list.performItemClick(null, 3, 3);
        Intent book = shadowOf(app).getNextStartedActivity();
        assertEquals(QTBookDisplayActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(list.getItemAtPosition(3), book.getParcelableExtra("intent_book"));
        assertEquals(29, QTBookDisplayActivity.BOOKS.size());
        // Position 0 is the banner, so QTWebViewActivity opens the banner's URL from the
        // replacement.
        list.performItemClick(null, 0, 0);
        Intent banner = shadowOf(app).getNextStartedActivity();
        assertEquals(QTWebViewActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals(AppHost.baseUrl() + "/files/banner.html", banner.getStringExtra("intent_url"));
    }
}
