package com.fendevel.book.constant;

/**
 * 常量
 */
public class QTConstant {

    /**
     * 最接近屏幕宽度的适配分辨率，由HelpUtils.checkScreenResolution设置
     */
    public static int SCREEN_WIDTH_RES = 720;
}
