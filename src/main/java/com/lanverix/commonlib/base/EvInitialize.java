package com.lanverix.commonlib.base;

/**
 * Both base classes call these hooks in declaration order. The activity sets up its empty prompt
 * between findViews and initData.
 */
public interface EvInitialize {

    /**
     * <p>findViews</p>
     * 
     * 查找并赋值到对应的成员变量
     */
    void findViews();
    
    /**
     * <p>initData</p>
     * 
     * Get Intent datas and Init UI Element(such as ListView, Adapter, setViewData, etc.) 
     * 初始化一些UI元素(例如，ListView, Adapter, setViewData等)
     */
    void initData();
    
    /**
     * <p>setListeners</p> 
     *  
     *  set some Listeners like onClickLinstener, onResult Callback
     */
    void setListeners();
    
    /**
     * <p>configSkinStyles</p>
     * 
     * config Skin Styles(color, image, etc.)
     */
    void configSkinStyles();
}
