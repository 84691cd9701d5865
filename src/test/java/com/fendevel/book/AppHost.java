package com.fendevel.book;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fendevel.book.activity.QTMainActivity;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.https.QTHttpUtils;
import com.fendevel.book.media.imp.QTMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import bookapi.BookApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android and the device do on a phone, for the start example and the
 * tests: the API replacement on a free loopback port, the music service's binder for bindService,
 * the services the app started, a duration for each media data source, and time passing.
 */
public final class AppHost {

    private static BookApiServer server;


    private AppHost() {
    }

    /**
     * Robolectric has created QTApplication from the manifest; this finishes what Android would do
     * for it.
     */
    public static QTApplication start() throws Exception {
        if (server == null) {
            server = BookApiServer.start(0);
        }
        QTHttpUtils.BASE_URL = server.getBaseUrl();
        QTApplication app = (QTApplication) RuntimeEnvironment.getApplication();
        // xUtils and QTAppManager keep statics across Robolectric's per-test applications.
        setStatic(x.Ext.class, "app", app);
        setStatic(QTAppManager.class, "instance", null);
        closeDatabases();

        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Robolectric binds QTMusicService itself (robolectric.bindRealServices); the others the
        // app started are created here.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            if (type != QTMusicService.class) {
                Robolectric.buildService(type, started).create().startCommand(0, 1);
            }
        }
        idle(Duration.ZERO);
        return app;
    }

    /**
     * The API replacement's address.
     */
    public static String baseUrl() {
        return server.getBaseUrl();
    }

    /**
     * Closes the app's databases, as a restart of the app would.
     */
    public static void closeDatabases() throws Exception {
        Field daoMap = DbManagerImpl.class.getDeclaredField("DAO_MAP");
        daoMap.setAccessible(true);
        for (Object db : new ArrayList<>(((Map<?, ?>) daoMap.get(null)).values())) {
            ((Closeable) db).close();
        }
    }

    /**
     * Books of the data file by id (song id = book id + 1000), as a book list holds them.
     */
    public static List<QTBook> books(int... ids) {
        List<QTBook> books = new ArrayList<>();
        for (int id : ids) {
            QTBook book = new QTBook();
            book.setBookId(id);
            book.setSongId(id + 1000);
            book.setBookName("book " + id);
            book.setPressBookImg(baseUrl() + "/files/cover.png");
            book.setContentUrl(baseUrl() + "/files/content.html");
            books.add(book);
        }
        return books;
    }

    /**
     * Clicks as a person would: xUtils drops a click that comes within 300 ms (real time) of the
     * one before.
     */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(300);
        view.performClick();
        idle(Duration.ZERO);
    }

    /**
     * Lets the given time pass on the main looper.
     */
    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Runs the main looper until the condition holds, while the HTTP threads answer.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            idle(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Launches the activity that the intent names, as Android does for a started intent.
     */
    public static <T extends Activity> T follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        return activity;
    }

    /**
     * The category pages that the main screen holds (the fragment manager keeps an empty slot for
     * each removed one).
     */
    public static List<Fragment> categories(QTMainActivity main) {
        List<Fragment> categories = new ArrayList<>();
        for (Fragment category : main.getSupportFragmentManager().getFragments()) {
            if (category != null) {
                categories.add(category);
            }
        }
        return categories;
    }

    /**
     * The category page that the main screen shows.
     */
    public static Fragment shownCategory(QTMainActivity main) {
        for (Fragment category : categories(main)) {
            if (category.isVisible()) {
                return category;
            }
        }
        return null;
    }

    /**
     * The book list that the main screen shows: the shown category's current age page.
     */
    public static GridView shownList(QTMainActivity main) {
        Fragment category = shownCategory(main);
        if (category == null) {
            return null;
        }
        ViewPager pager = (ViewPager) category.getView().findViewById(R.id.book_age_view_pager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.getView() == null ? null : (GridView) ((ViewGroup) page.getView()).getChildAt(1);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
