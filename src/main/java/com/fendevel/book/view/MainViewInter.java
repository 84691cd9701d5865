package com.fendevel.book.view;

import com.fendevel.book.entity.QTBookCategory;

import java.util.List;

/**
 * 主页View接口
 *
 */
public interface MainViewInter {

    /**
     * 获取分类前，显示Loading
     */
    void onGetCategoriesStart();

    /**
     * 获取分类成功后，隐藏Loading
     */
    void onGetCategoriesFinish();

    /**
     * 失败后调用，显示加载失败
     */
    void onGetCategoriesFail(String errMsg);

    /**
     * 创建页面
     */
    void createContent(List<QTBookCategory> bookCategories);
}
