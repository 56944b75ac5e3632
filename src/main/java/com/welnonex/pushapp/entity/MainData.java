/*
 * Home page data: banner, hot service, menu and notice lists and two Long-keyed service maps, all
 * null until set.
 */
package com.welnonex.pushapp.entity;

import java.util.List;
import java.util.Map;

/**
 * @description: 主页数据
 **/
public class MainData {
    public List<BannerBean> bannerBeans = null;
    public List<ServiceBean> hotService = null;
    public Map<Long, ServiceBean> commonService = null;
    public Map<Long, ServiceBean> allService = null;
    public List<MenuBean> menus = null;
    public List<Notice> notices = null;
}
