/*
 * Runs the app's start-up and prints what the main screen shows. It prepares the host through
 * AppHost.start, shows the welcome screen, lets three seconds pass so that it starts the main
 * screen, waits for the shown book list, then prints the category tabs, the age tabs and the book
 * names. Nothing is asserted; it fails only if the list never reaches seven entries in time.
 */
package com.fendevel.book;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.activity.QTMainActivity;
import com.fendevel.book.activity.QTWelcomeActivity;
import com.fendevel.book.entity.QTBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would (README: the start command) and prints what the main screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        QTApplication app = AppHost.start();
        Robolectric.buildActivity(QTWelcomeActivity.class).setup();
        // The welcome screen starts the main screen after three seconds of looper time.
        AppHost.idle(Duration.ofSeconds(3));
        // follow builds the activity named by the intent that the welcome screen started.
        QTMainActivity main = AppHost.follow(shadowOf(app).getNextStartedActivity());
        // The shown age page: its six books and the banner at their head.
        AppHost.waitFor(() -> AppHost.shownList(main) != null && AppHost.shownList(main).getCount() == 7);

        System.out.println("Categories: " + texts((LinearLayout) main.findViewById(R.id.book_head_tabs)));
        GridView list = AppHost.shownList(main);
        System.out.println("Age tabs:   "
                + texts((LinearLayout) AppHost.shownCategory(main).getView().findViewById(R.id.book_age_tab_ll)));
        StringBuilder books = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Names are joined with " | ", with no separator before the first.
            books.append(i == 0 ? "" : " | ").append(((QTBook) list.getItemAtPosition(i)).getBookName());
        }
        System.out.println("Books:      " + books);
    }

    private static String texts(LinearLayout tabs) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Newlines inside tab labels are removed so each line prints on one row.
            text.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText().toString().replace("\n", ""));
        }
        return text.toString();
    }
}
