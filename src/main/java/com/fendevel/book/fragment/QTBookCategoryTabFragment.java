/*
 * Shows a parent book category as a row of round tabs above a pager, with a synthetic "全部" tab
 * first and one tab per child category. onViewCreated builds the tab list, lays the tabs out in a
 * horizontal scroll view and creates one BookCategoryFragment page per tab. A tab click moves the
 * pager, and onPageSelected then restyles the tabs and scrolls the selected one toward the screen
 * centre. Each page loads its category's books page by page from QTHttpUtils into a two-column
 * grid, showing the JSON cached for page 1 while the request runs and replacing it with the fresh
 * result. On a fresh page 1 it also fetches banners and puts the first one at the head of the grid
 * as a link item, which opens in a web view instead of the book reader.
 */
package com.fendevel.book.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendevel.book.QTBaseFragment;
import com.fendevel.book.R;
import com.fendevel.book.activity.QTBookDisplayActivity;
import com.fendevel.book.activity.QTWebViewActivity;
import com.fendevel.book.db.DBHelper;
import com.fendevel.book.entity.QTBanner;
import com.fendevel.book.entity.QTBook;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.entity.QTCommonCallback;
import com.fendevel.book.entity.QTDbCache;
import com.fendevel.book.entity.QTResultData;
import com.fendevel.book.https.QTHttpUtils;
import com.fendevel.book.tools.GsonHelper;
import com.fendevel.book.tools.HelpUtils;
import com.fendevel.book.widget.QTLoadingView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * TAG：图书库分类导航页
 * 包括"全部"以及当前分类下的各个子分类
 */
@ContentView(R.layout.fragment_book_category_tab)
public class QTBookCategoryTabFragment extends QTBaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Container the tab TextViews are added to in order; child index i must match pager page i,
     * since refreshView and onPageSelected look tabs up by page position.
     */
    @ViewInject(R.id.book_age_tab_ll)
    private LinearLayout mBookAgeTab;//年龄段导航item

    @ViewInject(R.id.book_age_tab_sv)
    private HorizontalScrollView mBookAgeSv;//可以滚动的ScrollView

    @ViewInject(R.id.book_age_view_pager)
    private ViewPager mViewPager;

    /**
     * Parent category read from the "book_category" argument; its children supply the tabs after
     * the "全部" entry and the names looked up on page selection.
     */
    private QTBookCategory mCategory;

    /**
     * 动态计算margin大小，使tab item均匀分布在手机屏幕上
     */
    private int mTabMargin;

    /**
     * 导航item最大数量
     */
    private int mMaxCount = 5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Lets xUtils inflate the layout named in @ContentView and fill the @ViewInject fields,
        // which the later methods need to be non-null.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment must be created with a "book_category" Parcelable argument; without
        // arguments getArguments() returns null and this line throws.
        mCategory = getArguments().getParcelable("book_category");
        /**
         * 在子分类前自己加一个"全部"分类
         */
        List<QTBookCategory> child_categories = addAllTabView(mCategory);
        /**
         * add tab view to ll
         */
        addTabView(child_categories);
        /**
         * set pager data to view pager
         */
        setViewPager(child_categories);

        // Starts on the middle of the first visible group of tabs: with 8 tabs showItem is 5 and
        // page 2 is selected; with 3 tabs page 1 is selected.
        int showItem = child_categories.size() > mMaxCount ? mMaxCount : child_categories.size();
        mViewPager.setCurrentItem(showItem / 2);
    }

    /**
     * 获取每个tab的margin值，使标签均匀分布在手机屏幕上
     * 每页显示5个标签
     *
     * @param size 共多少标签
     *             size大于5也是显示5个，但滚动切换
     * @return margin值
     */
    private int calMargin(int size) {
        // Past mMaxCount the row scrolls, so spacing is computed for five visible tabs only.
        if (size > mMaxCount) {
            size = mMaxCount;
        }
        int s_width = DensityUtil.dip2px(45);
        int l_width = DensityUtil.dip2px(65);
        int screenWidth = HelpUtils.getPhoneWidth(getActivity());
        // Allows for one enlarged 65dp selected tab and size-1 tabs of 45dp; the leftover width is
        // split into size+1 gaps. Example on a 1080px screen at density 3 with 5 tabs: total is
        // 4*135+195=735px and margin is (1080-735)/6=57px after integer division.
        int total_tab = (size - 1) * s_width + l_width;
        int margin = (screenWidth - total_tab) / (size + 1);
        return margin;
    }

    /**
     * add tab for tab layout
     *
     * @param categories category list
     */
    private void addTabView(List<QTBookCategory> categories) {
        // Clears old tabs so a repeated call does not duplicate them.
        mBookAgeTab.removeAllViews();
        mTabMargin = calMargin(categories.size());

        for (int i = 0; i < categories.size(); i++) {
            final int position = i;
            // Every tab starts at the unselected 45dp size; refreshView later grows the selected
            // one to 65dp, which calMargin already left room for.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(45),
                    DensityUtil.dip2px(45));

            /**
             * 每个标签添加leftMargin，可滚动时最后一个标签再添加rightMargin，为了使滚动标签的首尾都能居中
             */
            params.leftMargin = mTabMargin;
            // In the fixed, non-scrolling case the gap that calMargin reserved after the last tab
            // is already left over, so only the scrolling row needs an explicit right margin.
            if (categories.size() > mMaxCount && i == categories.size() - 1) {
                params.rightMargin = mTabMargin;
            }

            String categoryName = categories.get(i).getCatName();
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(params);
            textView.setTextColor(0xFFFFFFFF);
            textView.setBackgroundResource(R.drawable.sharp_circle_4b9df1);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.6f);
            textView.setGravity(Gravity.CENTER);
            // Clicking only moves the pager; the restyling and centring happen in onPageSelected
            // when the page changes.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });

            TextPaint paint = textView.getPaint();
            // Measured with the 12.6sp paint set above: a name wider than the 45dp circle is split
            // into two lines at its character midpoint, so a 6-character name becomes 3+3 and a
            // 5-character name 2+3.
            float textLength = paint.measureText(categories.get(i).getCatName());
            if (textLength > DensityUtil.dip2px(45)) {
                int splitIndex = categoryName.length() / 2;
                categoryName = categoryName.substring(0, splitIndex) + "\n" + categoryName.substring(splitIndex, categoryName.length());
            }
            textView.setText(categoryName);

            mBookAgeTab.addView(textView);
        }
    }

    /**
     * set pager data to view pager
     *
     * @param categories category list
     */
    private void setViewPager(List<QTBookCategory> categories) {
        List<Fragment> fragments = new ArrayList<>();
        for (QTBookCategory c : categories) {
            Fragment fragment = new BookCategoryFragment();
            Bundle bundle = new Bundle();
            // The "全部" entry's -1 id is sent as an empty catId; other ids are sent as their
            // decimal string.
            bundle.putString("catId", c.getCatId() == -1 ? "" : String.valueOf(c.getCatId()));
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        adapter.setFragments(fragments);
        mViewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby categories keep
        // their views and loaded lists while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 刷新标签样式，选中标签放大并变为白底蓝字
     *
     * @param position 选中的标签位置
     */
    private void refreshView(int position) {
        // Assumes every child of mBookAgeTab is a TextView created by addTabView, in page order.
        int size = mBookAgeTab.getChildCount();
        for (int i = 0; i < size; i++) {
            TextView textView = (TextView) mBookAgeTab.getChildAt(i);
            if (i == position) {
                textView.setTextColor(getResources().getColor(R.color.blue_56a8fc));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                textView.setBackgroundResource(R.drawable.sharp_circle_ffffff);
                // Changes the layout params in place; the new 65dp or 45dp size takes effect on
                // the next layout pass of the tab row.
                textView.getLayoutParams().width = DensityUtil.dip2px(65);
                textView.getLayoutParams().height = DensityUtil.dip2px(65);
            } else {
                textView.setTextColor(0xFFFFFFFF);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.6f);
                textView.setBackgroundResource(R.drawable.sharp_circle_4b9df1);
                textView.getLayoutParams().width = DensityUtil.dip2px(45);
                textView.getLayoutParams().height = DensityUtil.dip2px(45);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter pager内容适配器
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the pre-built page fragments; must be set through setFragments before the adapter
         * is attached, since getCount reads it.
         */
        private List<Fragment> mFragments;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance each time a page is re-created, so a BookCategoryFragment
            // keeps its loaded books after its view is destroyed.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt whenever the adapter is notified of a data
            // change.
            return POSITION_NONE;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * pager选择监听回调
     * 包括标签在界面的居中滚动效果
     *
     * @param position fragment所在页
     */
    @Override
    public void onPageSelected(int position) {
        refreshView(position);
        // Example for the centring scroll below on a 1080px screen: a tab whose left is 600px and
        // width 195px gives 600-(540-97)=157px; HorizontalScrollView clamps targets below 0 or
        // past the end, so tabs near either end stop at the edge.
        View itemView = mBookAgeTab.getChildAt(position);
        int itemWidth = itemView.getWidth();
        int screenWidth = HelpUtils.getPhoneWidth(getActivity());
        /**
         * 实现标签滚动至中心
         * left-(screenWidth/2-itemWidth/2)
         *   left：sv左边距离活动标签的距离
         *   screenWidth/2-itemWidth/2：sv左边距离中心标签的距离
         *   left-sv左边距离中心标签距离=当前标签滚动至中心需要移动的距离
         */
        mBookAgeSv.smoothScrollTo(itemView.getLeft() - (screenWidth / 2 - itemWidth / 2), 0);
        String name = "全部";
        // Page 0 is the synthetic "全部" entry, so page p maps to child p-1; the bound check keeps
        // the default name for any position outside the children.
        if (position > 0 && position <= mCategory.getChildren().size()) {
            name = mCategory.getChildren().get(position-1).getCatName();
        }
        HelpUtils.bPoint("book_category",name);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 为Category添加一个“全部”标签并将其加入collection的开头
     *
     * @param category 父分类
     * @return list
     */
    private List<QTBookCategory> addAllTabView(QTBookCategory category) {
        // Builds a new list so the parent's own children list is left as it is; the -1 id marks
        // the "全部" entry for setViewPager.
        List<QTBookCategory> child_categories = new ArrayList<>();
        QTBookCategory child_all_category = new QTBookCategory();
        child_all_category.setCatId(-1);
        child_all_category.setCatName("全部");
        child_categories.add(child_all_category);
        child_categories.addAll(category.getChildren());
        return child_categories;
    }

    /**
     * BookCategoryFragment 展示各分类下图书列表的Fragment
     */
    public static class BookCategoryFragment extends QTBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

        /**
         * Shared by reference with BookAgeAdapter and, on a book click, with
         * QTBookDisplayActivity.BOOKS; a LinkedList so the banner item can be put at the head with
         * addFirst.
         */
        private LinkedList<QTBook> mBooks = new LinkedList<>();

        private GridView mGridView;
        /**
         * Set by onScroll when the last item is visible and read by onScrollStateChanged to
         * trigger the next page.
         */
        private boolean mIsOnBottom = false;
        /**
         * Cleared once the loaded books reach the server's total count; nothing here sets it back
         * to true.
         */
        private boolean mHasMore = true;
        /**
         * Last page loaded successfully; the next request asks for mPageNo + 1.
         */
        private int mPageNo = 1;
        /**
         * True between a request's onStarted and onFinished, so no second page request starts
         * while one is in flight.
         */
        private boolean mIsRunning;
        private String mCatId;
        private QTLoadingView mLoadingView;
        private BookAgeAdapter mAdapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return createView();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mCatId = getArguments().getString("catId");

            mAdapter = new BookAgeAdapter(getActivity(), mBooks);
            mGridView.setAdapter(mAdapter);

            // Because the pager adapter reuses this instance, a re-created view finds its old
            // books and skips the reload, only hiding the loading view.
            if (mBooks.size() == 0) {
                getCartoonBooks(mPageNo);
            } else {
                mLoadingView.setVisibility(View.GONE);
            }
        }

        private View createView() {
            FrameLayout frameLayout = new FrameLayout(getActivity());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mGridView = new GridView(getActivity());
            mGridView.setNumColumns(2);
            mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mGridView.setVerticalScrollBarEnabled(false);
            mGridView.setOnItemClickListener(this);
            mGridView.setOnScrollListener(this);

            mLoadingView = new QTLoadingView(getActivity());
            mLoadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingView.setBackgroundColor(Color.TRANSPARENT);

            // The grid is added after the loading view so it draws on top; the loading view shows
            // through only while the grid is empty.
            frameLayout.addView(mLoadingView);
            frameLayout.addView(mGridView);

            return frameLayout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Items with no URL are books and open in the reader together with the whole list; the
            // banner item carries a URL and opens in the web view.
            QTBook book = (QTBook) parent.getItemAtPosition(position);
            if (TextUtils.isEmpty(book.getBookUrl())) {
                Intent intent = new Intent(getActivity(), QTBookDisplayActivity.class);
                QTBookDisplayActivity.BOOKS = mBooks;
                intent.putExtra("intent_book", book);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), QTWebViewActivity.class);
                intent.putExtra("intent_url", book.getBookUrl());
                startActivity(intent);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Paging fires only when scrolling comes to rest at the bottom, not on every scroll
            // frame.
            if (mIsOnBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The non-empty check keeps an empty grid, which also counts as at the bottom
                // (0+0==0), from requesting page 2 before page 1 has loaded.
                if (mHasMore && mBooks.size() > 0 && !mIsRunning) {
                    getCartoonBooks(mPageNo + 1);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mIsOnBottom = (visibleItemCount + firstVisibleItem == totalItemCount);
        }

        private void getCartoonBooks(final int pageNo) {
            QTHttpUtils.getCategoryBooks(0, pageNo, mCatId, new QTCommonCallback(getActivity()) {
                @Override
                public void onStarted() {
                    super.onStarted();
                    mIsRunning = true;

                    // For page 1 the JSON cached from the last successful first-page load is shown
                    // at once, before the network responds; onSuccess later clears it and adds the
                    // fresh page.
                    if (pageNo == 1) {
                        //第一次A获取后缓存之,再次B打开时显示之
                        QTDbCache cache = DBHelper.getInstance().findKeyValue("cache_json_category_id_" + mCatId);
                        if (cache != null) {
                            String jsonStr = cache.getValue();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                QTResultData<List<QTBook>> resultData = GsonHelper.json2CartoonBooks(jsonStr);
                                mBooks.addAll(resultData.getData());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // The spinner is shown only when there is nothing, cached or loaded, to show.
                    if (mBooks.size() == 0) {
                        mLoadingView.setLoading();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    mIsRunning = false;
                }

                @Override
                public void onError(Throwable throwable, boolean isOnCallback) {
                    super.onError(throwable, isOnCallback);
                    // Sets the loading view's network error state whatever the grid already holds.
                    mLoadingView.setNetworkUnreachable();
                }

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    QTResultData<List<QTBook>> resultData = GsonHelper.json2CartoonBooks(json);
                    // A state other than 1 is handled like a network failure.
                    if (resultData.getState() != 1) {
                        mLoadingView.setNetworkUnreachable();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                        if (pageNo == 1) {
                            //第一次A获取后缓存之,再次B打开时显示之
                            mBooks.clear();
                            QTDbCache cache = new QTDbCache("cache_json_category_id_" + mCatId, json);
                            DBHelper.getInstance().saveKeyValue(cache);
                            getBanners();
                        }

                        // mPageNo advances only on success, so a failed page is asked for again on
                        // the next scroll to the bottom.
                        mPageNo = pageNo;
                        mBooks.addAll(resultData.getData());
                        mAdapter.notifyDataSetChanged();

                        // The banner item that getBanners puts at the head of the list (the one with
                        // a URL) is left out of the count, so the flag turns off once the real books
                        // reach the server's total.
                        int bannerCount = mBooks.size() > 0 && !TextUtils.isEmpty(mBooks.getFirst().getBookUrl()) ? 1 : 0;
                        // Example: with a server total of 20, once the list holds 20 books plus
                        // the banner item, 21-1>=20 clears mHasMore and no further pages are
                        // requested.
                        if (mBooks.size() - bannerCount >= resultData.getTotalCount()) {
                            mHasMore = false;
                        }
                    }
                }
            });
        }

        /**
         * 获取Banner信息，增加第一个跳转item
         */
        private void getBanners() {
            QTHttpUtils.getBanners(new QTCommonCallback(getActivity()) {
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    QTResultData<List<QTBanner>> resultData = GsonHelper.json2BannerList(json);
                    // The activity check comes before mBooks is touched, so a response arriving
                    // after the screen closes leaves the list unchanged.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (resultData.getState() == 1 && resultData.getData().size() != 0) {
                        // Only the first banner is used; it is wrapped as a QTBook whose book URL
                        // is what marks it as the banner item in onItemClick and in the page
                        // count.
                        QTBanner banner = resultData.getData().get(0);
                        QTBook book = new QTBook();
                        book.setBookName(banner.getBannerName());
                        book.setPressBookImg(banner.getBannerImg());
                        book.setBookUrl(banner.getBannerContent().get("url").toString());
                        mBooks.addFirst(book);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * BookAgeAdapter 展示图书列表
         */
        private class BookAgeAdapter extends BaseAdapter {

            /**
             * Same list object as mBooks, so calling notifyDataSetChanged after mutating mBooks is
             * enough to refresh the grid.
             */
            private List<QTBook> data;
            private LayoutInflater inflater;

            public BookAgeAdapter(Context context, List<QTBook> data) {
                this.data = data;
                this.inflater = LayoutInflater.from(context);
            }

            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int i) {
                return data.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder;
                // View-holder reuse: the holder is created once per inflated row and read back
                // from the tag when a row is recycled.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_cartoon_book, null);
                    viewHolder = new ViewHolder();
                    viewHolder.nameTv = view.findViewById(R.id.cartoon_book_name);
                    viewHolder.coverIv = view.findViewById(R.id.cartoon_book_cover);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                QTBook book = (QTBook) getItem(i);
                viewHolder.nameTv.setText(book.getBookName());
                HelpUtils.showNetPicture(book.getPressBookImg(), viewHolder.coverIv, 5,
                        155, 125, R.drawable.ic_book_default, R.drawable.ic_book_default);

                return view;
            }

            private class ViewHolder {
                private TextView nameTv;
                private ImageView coverIv;
            }
        }
    }
}
