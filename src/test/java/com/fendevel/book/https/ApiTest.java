/*
 * Exercises the HTTP calls, the key-value cache and the JSON parsers of the app started by
 * AppHost. answer turns a callback request into a blocking call: it passes a QTCommonCallback that
 * records the body in onSuccess, waits until a body is set, and returns it. The tests then feed
 * that body to GsonHelper's parsers and check the fields that come out.
 */
package com.fendevel.book.https;

import com.fendevel.book.AppHost;
import com.fendevel.book.QTApplication;
import com.fendevel.book.db.DBHelper;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.entity.QTCommonCallback;
import com.fendevel.book.entity.QTDbCache;
import com.fendevel.book.entity.QTResultData;
import com.fendevel.book.entity.QTSong;
import com.fendevel.book.tools.GsonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private QTApplication app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    private String answer(Consumer<QTCommonCallback> request) throws InterruptedException {
        // A one-element array lets the anonymous callback hand the body back out, since captured
        // locals must be effectively final.
        String[] body = new String[1];
        request.accept(new QTCommonCallback(app) {
            @Override
            public void onSuccess(String result) {
                // The base class's success handling still runs before the body is recorded.
                super.onSuccess(result);
                body[0] = result;
            }
        });
        AppHost.waitFor(() -> body[0] != null);
        return body[0];
    }

    @Test
    public void categoriesAndBooksReachTheApp() throws Exception {
        QTResultData<List<QTBookCategory>> categories =
                GsonHelper.json2BookCategories(answer(QTHttpUtils::getBookCategories));
        // The category answer carries state 1.
        assertEquals(1, categories.getState());
        assertEquals("绘本", categories.getData().get(0).getCatName());
        // The second child of the first category.
        assertEquals("3-6岁", categories.getData().get(0).getChildren().get(1).getCatName());
        assertEquals(2, categories.getData().get(1).getChildren().size());

        QTResultData<List<QTBook>> page1 =
                GsonHelper.json2CartoonBooks(answer(callback -> QTHttpUtils.getCategoryBooks(0, 1, "1", callback)));
        assertEquals(21, page1.getTotalCount());
        assertEquals(10, page1.getData().size());
        assertEquals("小兔子乖乖", page1.getData().get(0).getBookName());
        assertEquals(2001, page1.getData().get(0).getSongId());
        QTResultData<List<QTBook>> page3 =
                GsonHelper.json2CartoonBooks(answer(callback -> QTHttpUtils.getCategoryBooks(0, 3, "1", callback)));
        assertEquals(1, page3.getData().size());
    }

    @Test
    public void cacheKeepsOneValuePerKeyAcrossARestart() throws Exception {
        // Two saves under one key leave a single value, the later one.
        DBHelper.getInstance().saveKeyValue(new QTDbCache("cache_json_category_title", "old"));
        DBHelper.getInstance().saveKeyValue(new QTDbCache("cache_json_category_title", "new"));
        // Closing the databases before the read checks that the value is kept in storage, not only
        // on an open connection.
        AppHost.closeDatabases();
        assertEquals("new", DBHelper.getInstance().findKeyValue("cache_json_category_title").getValue());
        // A key never saved gives null rather than an empty entry.
        assertNull(DBHelper.getInstance().findKeyValue("cache_json_category_id_1"));
    }

    @Test
    public void parsersKeepDefaultsForWhatTheBodyLacks() {
        // A body that is not JSON still yields a result: state -1, no data and a total of 0, with
        // no exception.
        QTResultData<List<QTBook>> notJson = GsonHelper.json2CartoonBooks("<html>");
        assertEquals(-1, notJson.getState());
        assertNull(notJson.getData());
        assertEquals(0, notJson.getTotalCount());

        QTResultData<List<QTBookCategory>> noState =
                GsonHelper.json2BookCategories("{\"data\":{\"bookCategoryList\":[{\"catId\":3,\"catName\":\"a\"}]}}");
        // A missing state keeps the default -1 while the data present is still parsed.
        assertEquals(-1, noState.getState());
        assertEquals(3, noState.getData().get(0).getCatId());

        QTResultData<QTSong> noData = GsonHelper.json2Song("{\"state\":0,\"description\":\"gone\"}");
        // State and description come from the body; the absent data stays null.
        assertEquals(0, noData.getState());
        assertEquals("gone", noData.getDescription());
        assertNull(noData.getData());
        // An empty body and a JSON array both give the same fixed description instead of throwing.
        assertEquals("json解析异常", GsonHelper.json2Songs("").getDescription());
        assertEquals("json解析异常", GsonHelper.json2BannerList("[]").getDescription());
    }
}
