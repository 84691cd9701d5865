/*
 * Builds and styles the main screen's category tab bar, switches which tab fragment is visible,
 * and loads the category list for the view. getBookCategories first shows any category JSON cached
 * in the database, then on a successful reply stores the new JSON under the same key and hands the
 * parsed list to the view again. The view therefore can get createContent twice in one load, once
 * from the cache and once from the network. Every outcome is reported through the MainViewInter
 * passed to the constructor.
 */
package com.fendevel.book.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendevel.book.QTApplication;
import com.fendevel.book.R;
import com.fendevel.book.db.DBHelper;
import com.fendevel.book.entity.QTBookCategory;
import com.fendevel.book.entity.QTCommonCallback;
import com.fendevel.book.entity.QTDbCache;
import com.fendevel.book.entity.QTResultData;
import com.fendevel.book.fragment.QTBookCategoryTabFragment;
import com.fendevel.book.https.QTHttpUtils;
import com.fendevel.book.media.QTBaseServiceManager;
import com.fendevel.book.tools.GsonHelper;
import com.fendevel.book.view.MainViewInter;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class MainPresenter {

    /**
     * Receives every start, finish, failure and content callback from getBookCategories.
     */
    private MainViewInter mView;

    public MainPresenter(MainViewInter view){
        this.mView = view;
    }

    /**
     * 创建TabView
     */
    public TextView createTabView(Activity activity, QTBookCategory category) {
        TextView textView = new TextView(activity);
        // Tab size is fixed at 60x30 dp and converted to pixels for the current screen density.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dip2px(60), DensityUtil.dip2px(30));
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.6f);
        textView.setTextColor(0xffffffff);
        textView.setGravity(Gravity.CENTER);
        textView.setText(category.getCatName());
        return textView;
    }

    public void showFragment(FragmentActivity fragmentActivity, List<QTBookCategoryTabFragment> fragmentList , Fragment shownFragment){
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every fragment is hidden first, so only shownFragment is visible after the commit.
        // shownFragment is shown here but never added.
        for (Fragment fragment : fragmentList) {
            transaction.hide(fragment);
        }
        transaction.show(shownFragment);
        // The state-loss variant lets the switch happen even after the activity has saved its
        // state, at the cost that the change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    public boolean isMusicPlay(Context context){
        // Requires the application context to be a QTApplication, which owns the shared music
        // manager.
        QTApplication application = (QTApplication)context.getApplicationContext();
        QTBaseServiceManager manager = application.getMusicManager();
        return manager.getPlayState() == QTBaseServiceManager.MPS_PLAY;
    }

    /**
     * 更新TabView视图
     */
    public void refreshTabView(List<TextView> allTextView, TextView selectedTab) {
        // The selected tab gets blue text and a white background, and the others get white text
        // and a blue background. Background shape depends on position: with three tabs and index 1
        // selected, index 0 gets the left-rounded blue shape, index 1 the white rectangle and
        // index 2 the right-rounded blue shape. A single tab takes the i == 0 branch, so it gets
        // only the left-rounded shape.
        for (int i = 0; i < allTextView.size(); i++) {
            TextView v = allTextView.get(i);
            // Selection is matched by object identity, so selectedTab must be one of the views in
            // the list.
            v.setTextColor(v.getResources().getColor(v == selectedTab ? R.color.blue_56a8fc : R.color.white));
            if (i == 0) {
                v.setBackgroundResource(v == selectedTab ? R.drawable.sharp_conner_l_ffffff : R.drawable.sharp_conner_l_4b9df1);
            } else if (i == allTextView.size() - 1) {
                v.setBackgroundResource(v == selectedTab ? R.drawable.sharp_conner_r_ffffff : R.drawable.sharp_conner_r_4b9df1);
            } else {
                v.setBackgroundResource(v == selectedTab ? R.drawable.sharp_rect_ffffff : R.drawable.sharp_rect_4b9df1);
            }
        }
    }

    /**
     * 获取分类标签
     */
    public void getBookCategories(final Activity activity) {
        QTHttpUtils.getBookCategories(new QTCommonCallback(activity) {
            @Override
            public void onStarted() {
                super.onStarted();
                mView.onGetCategoriesStart();

                // 显示数据缓存
                String categoryJson;
                // Same key that onSuccess writes, so the reply from the last successful load is
                // shown before the new request completes.
                QTDbCache cache = DBHelper.getInstance().findKeyValue("cache_json_category_title");
                if (cache != null && !TextUtils.isEmpty((categoryJson = cache.getValue()))){
                    QTResultData<List<QTBookCategory>> resultData = GsonHelper.json2BookCategories(categoryJson);
                    mView.createContent(resultData.getData());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                mView.onGetCategoriesFinish();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                super.onError(throwable, b);
                // Network failures always report the generic net_error string rather than the
                // throwable's message.
                mView.onGetCategoriesFail(activity.getResources().getString(R.string.net_error));
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Drops the reply if the screen is gone or finishing, so the view is not updated
                // after it is torn down and the cache is not written.
                if (activity == null || TextUtils.isEmpty(result) || activity.isFinishing()) {
                    return;
                }
                QTResultData<List<QTBookCategory>> resultData = GsonHelper.json2BookCategories(result);
                // Only state 1 counts as success. Unparseable JSON yields state -1 with an empty
                // description, so it is reported as a failure with an empty message.
                if (resultData.getState() != 1) {
                    mView.onGetCategoriesFail(resultData.getDescription());
                    return;
                }
                // 更新本地缓存
                QTDbCache cache = new QTDbCache("cache_json_category_title", result);
                // Caches the raw reply, not the parsed list, so the next onStarted parses it again
                // with the same helper.
                DBHelper.getInstance().saveKeyValue(cache);
                List<QTBookCategory> rootCategories = resultData.getData();
                mView.createContent(rootCategories);
            }
        });
    }
}
