/*
 * Main screen that loads book categories through MainPresenter and shows each category as a tab
 * over its own QTBookCategoryTabFragment page. xUtils injects the layout, views and click
 * handlers, and the presenter reports back through the MainViewInter callbacks (start, finish,
 * fail, createContent). createContent rebuilds every tab and page, shows only the first, and the
 * tab clicks let the presenter switch pages. The animated head view follows the music play state
 * and opens the display screen for the playing book. showHeadStateAnim shows a short tip bar that
 * slides in and then out.
 */
package com.fendevel.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.QTApplication;
import com.fendevel.book.QTBaseActivity;
import com.fendevel.book.R;
import com.fendevel.book.dialog.QTProgressDialog;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.fragment.QTBookCategoryTabFragment;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.presenter.MainPresenter;
import com.fendevel.book.view.MainViewInter;
import com.fendevel.book.widget.QTAnimView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面
 */
@ContentView(R.layout.activity_main)
public class QTMainActivity extends QTBaseActivity implements MainViewInter
{
    @ViewInject(R.id.book_head_av)
    private QTAnimView     mHeadAv;

    @ViewInject(R.id.book_head_state)
    private TextView       mHeadStateTv;

    @ViewInject(R.id.book_head_tabs)
    private LinearLayout   mHeadTabsLl;

    @ViewInject(R.id.book_category_content_fl)
    private FrameLayout    mPageFl;

    private final List<QTBookCategoryTabFragment> mFragments = new ArrayList<>();
    private final List<TextView>                       mTabs      = new ArrayList<>();

    private MainPresenter                              mPresenter;

    private QTProgressDialog                           mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Injection must come before the presenter runs, because its callbacks touch the injected
        // views.
        x.view().inject(this);

        mPresenter = new MainPresenter(this);
        mPresenter.getBookCategories(this);

        if (mPresenter.isMusicPlay(this))
        {
            mHeadAv.startDisplayAnimation();
        }
        else
        {
            mHeadAv.stopDisplayAnimation();
        }
    }

    @Event(R.id.book_load_fl)
    private void onLoadViewClick(View v)
    {
        // Tapping the load area asks for the categories again; createContent clears the earlier
        // tabs and pages, so a repeat load does not stack them.
        mPresenter.getBookCategories(this);
    }

    @Event(R.id.book_head_av_fl)
    private void onAnimClick(View v)
    {
        // With music playing, the head opens the display screen and passes the playing book as the
        // "intent_book" extra; otherwise it only shows a failure tip.
        if (mPresenter.isMusicPlay(this))
        {
            QTApplication application = (QTApplication)getApplicationContext();
            QTBaseServiceManager serviceManager = application.getMusicManager();

            Intent intent = new Intent(this, QTBookDisplayActivity.class);
            intent.putExtra("intent_book", serviceManager.getPlayBook());
            startActivity(intent);
        }
        else
        {
            showHeadStateAnim(R.drawable.ic_head_failure, R.color.head_failure_bg, "没有正在播放的歌曲！");
        }
    }

    @Override
    protected void onMusicPlay(QTBook book)
    {
        super.onMusicPlay(book);
        mHeadAv.startDisplayAnimation();
    }

    @Override
    protected void onMusicPause(QTBook book)
    {
        super.onMusicPause(book);
        mHeadAv.stopDisplayAnimation();
    }

    @Override
    public void createContent(List<QTBookCategory> categories)
    {
        // Clear old tabs, lists and pages first, so a reload does not append duplicates and the two
        // lists stay aligned. The pages removed include those restored with a recreated activity
        // and those of an earlier call whose transaction is still pending.
        mHeadTabsLl.removeAllViews();
        mFragments.clear();
        mTabs.clear();

        getSupportFragmentManager().executePendingTransactions();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> oldFragments = getSupportFragmentManager().getFragments();
        if (oldFragments != null)
        {
            for (Fragment oldFragment : oldFragments)
            {
                if (oldFragment != null)
                {
                    transaction.remove(oldFragment);
                }
            }
        }

        // Fragment i and tab i are added at the same index of mFragments and mTabs, so the
        // presenter can match a tapped tab to its page.
        for (int i = 0; i < categories.size(); i++)
        {
            QTBookCategoryTabFragment fragment = new QTBookCategoryTabFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("book_category", categories.get(i));
            fragment.setArguments(bundle);
            transaction.add(R.id.book_category_content_fl, fragment);
            // Every page is added hidden, so only the page chosen at 484 or by a tab tap is
            // visible.
            transaction.hide(fragment);

            final TextView textView = mPresenter.createTabView(this, categories.get(i));
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mPresenter.showFragment(QTMainActivity.this, mFragments, fragment);
                    mPresenter.refreshTabView(mTabs, textView);
                }
            });
            mHeadTabsLl.addView(textView);

            mFragments.add(fragment);
            mTabs.add(textView);
        }

        // With an empty category list, no page is shown and no tab is highlighted, but the
        // removals above are still committed.
        if (mFragments.size() > 0)
        {
            transaction.show(mFragments.get(0));
            mPresenter.refreshTabView(mTabs, mTabs.get(0));
        }

        // commitAllowingStateLoss lets the commit go through even when the categories arrive after
        // the activity state was saved, at the cost of that change not being kept in the saved
        // state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onGetCategoriesStart()
    {
        // A new dialog is made for each load, and onGetCategoriesFinish dismisses only the latest
        // one.
        mDialog = new QTProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.net_loading));
    }

    @Override
    public void onGetCategoriesFinish()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
        }
    }

    @Override
    public void onGetCategoriesFail(String desc)
    {
        showHeadStateAnim(R.drawable.ic_head_failure, R.color.head_failure_bg, desc);
    }

    public void showHeadStateAnim(int imgId, int colorId, String text)
    {
        // Clearing the running animation lets a new tip restart at once instead of waiting for the
        // previous one to finish.
        mHeadStateTv.clearAnimation();
        mHeadStateTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgId), null, null, null);
        mHeadStateTv.setBackgroundColor(getResources().getColor(colorId));
        mHeadStateTv.setText(text);

        final Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_head_tips_in);
        final Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_head_tips_out);
        // The slide-out waits 500 ms after it is started, so the tip stays readable for a moment.
        outAnimation.setStartOffset(500);
        inAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The out animation is chained from the end of the in animation, so the two play
                // in order on the same view.
                mHeadStateTv.startAnimation(outAnimation);
            }
        });
        mHeadStateTv.startAnimation(inAnimation);
    }
}
