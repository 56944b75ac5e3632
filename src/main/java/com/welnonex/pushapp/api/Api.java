/*
 * Calls the portal's remote endpoints: each public fetch method hands ThreadUtils.executeUI a
 * callback plus a lambda that does a blocking POST through NetUtil, parses the reply with fastjson
 * and returns the value meant for that callback. Most portal URLs first go through
 * setWebUrlParams, which appends the login keys, group id, app version, font size, language and a
 * timestamp read from the DsedjSP and SPUtils stores. The list parsers share one rule: they read
 * the "rows" array and drop its first element. getMainApi and getAllService wrap each request in
 * its own try block, so one failed request leaves only that field unset. The static CACHE_VERSION
 * is refreshed at the start of getMainApi.
 */
package com.welnonex.pushapp.api;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.AppUtils;
import com.welnonex.pushapp.entity.BannerBean;
import com.welnonex.pushapp.entity.Broadcast;
import com.welnonex.pushapp.entity.MainData;
import com.welnonex.pushapp.entity.MenuBean;
import com.welnonex.pushapp.entity.Notice;
import com.welnonex.pushapp.entity.ServiceBean;
import com.welnonex.pushapp.entity.TermsPrivacyBean;
import com.welnonex.pushapp.utils.HTMLUtils;
import com.welnonex.pushapp.utils.LocalizationUtils;
import com.welnonex.pushapp.utils.net.NetUtil;
import com.welnonex.pushapp.utils.net.SimpleCallback;
import com.welnonex.pushapp.utils.net.ThreadUtils;
import com.welnonex.pushapp.utils.sp.DsedjSP;
import com.welnonex.pushapp.utils.sp.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * api
 */
public class Api {

    /**
     * ********************************** api *******************************************
     */
    public static final String VERSION_URL = "https://appext.dsej.gov.mo/dsedjapp/version_android.txt";
    public static final String INDEX_URL = "https://www.dsedj.gov.mo/";
    public static final String ALL_SERVICE_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77171&pageis=0&pagelimit=-1&langsel=C";
    public static final String COMMON_SERVICE_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77171&pageis=0&pagelimit=6&langsel=C";
    public static final String NOTICE_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77167&pageis=0&pagelimit=-1&langsel=C";
    public static final String BANNER_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=18218&pageis=0&pagelimit=-1&langsel=C";
    public static final String MENU_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77162&pageis=0&pagelimit=-1&langsel=C";
    public static final String HOT_SERVICE_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77170&pageis=0&pagelimit=-1";
    public static final String INTRANET_MENU = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_mobilelist_page.jsp?id=77174&pageis=0&pagelimit=-1&langsel=C";
    public static final String INTRANET_LOGIN = "https://portal.dsej.gov.mo/dsejspace/inc/app_login_page.jsp";
    public static final String INTRANET_LOGOUT_URL = "https://portal.dsej.gov.mo/dsejspace/inc/app_logout_page.jsp";
    public static final String APP_LOGIN_PAGE_URL = "https://portal.dsej.gov.mo/portalspace/portal/app_login_page.jsp";
    public static final String APP_PORTAL_CHECK_URL = "https://portal.dsej.gov.mo/portalspace/portal/app_checklogin_page.jsp";
    public static final String APP_LOGOUT_URL = "https://portal.dsej.gov.mo/portalspace/portal/app_logout_page.jsp";
    public static final String APP_CHANGEROLE_PAGE_URL = "https://portal.dsej.gov.mo/portalspace/portal/app_changerole_page.jsp";
    public static final String SEARCH_URL = "https://portal.dsej.gov.mo/webdsejspace/internet/Inter_search_page.jsp";
    public static final String SCAN_URL = "https://portal.dsej.gov.mo/CardValidate/apps/appsCard.jsp";
    public static final String INTRANET_CHECK_URL = "https://portal.dsej.gov.mo/dsejspace/inc/app_checklogin_page.jsp";


    public static final String BROADCAST_TW_URL = "https://appext.dsej.gov.mo/dsedjapp/hant.txt";
    public static final String BROADCAST_EN_URL = "https://appext.dsej.gov.mo/dsedjapp/en.txt";
    public static final String BROADCAST_PT_URL = "https://appext.dsej.gov.mo/dsedjapp/pt.txt";

    public static final String TERMS_PRIVACY_URL = "https://portal.dsej.gov.mo/webdsejspace/api/jsonp/gen/JSONP_msg_page.jsp?id=18518";


    public static final boolean IS_DEV = false;
    public static final String TAG = "Api";
    /**
     * Drops the first element of "rows" whenever the list is non-empty, so a reply with three rows
     * yields two banners. An empty list is returned as is. Any parse failure throws out of
     * getData.
     */
    static Analysis<List<BannerBean>> bannerAnalysis = s -> {
        JSONObject jsonObject = JSONObject.parseObject(s);
        List<BannerBean> bannerBeans = jsonObject.getJSONArray("rows").toJavaList(BannerBean.class);
        if (CollectionUtils.isNotEmpty(bannerBeans)) {
            bannerBeans.remove(0);
        }
        return bannerBeans;
    };
    /**
     * Same rule as bannerAnalysis: row 0 is discarded and the rest are kept in order.
     */
    static Analysis<List<ServiceBean>> hotServiceAnalysis = s -> {
        JSONObject jsonObject = JSONObject.parseObject(s);
        List<ServiceBean> serviceBeans = jsonObject.getJSONArray("rows").toJavaList(ServiceBean.class);
        if (CollectionUtils.isNotEmpty(serviceBeans)) {
            serviceBeans.remove(0);
        }
        return serviceBeans;
    };

    /**
     * Same first-row drop, applied to menu entries.
     */
    static Analysis<List<MenuBean>> menuAnalysis = s -> {
        JSONObject jsonObject = JSONObject.parseObject(s);
        List<MenuBean> menuBeans = jsonObject.getJSONArray("rows").toJavaList(MenuBean.class);
        if (CollectionUtils.isNotEmpty(menuBeans)) {
            menuBeans.remove(0);
        }
        return menuBeans;
    };

    /**
     * Keys the remaining rows by id in a LinkedHashMap, so iteration follows server order. If an
     * id repeats, the later row replaces the value but keeps the first row's position. If "rows"
     * is empty, the result is an empty map.
     */
    static Analysis<Map<Long, ServiceBean>> serviceAnalysis = s -> {
        JSONObject jsonObject = JSONObject.parseObject(s);
        List<ServiceBean> serviceBeans = jsonObject.getJSONArray("rows").toJavaList(ServiceBean.class);
        Map<Long, ServiceBean> serviceBeanMap = new LinkedHashMap<>();
        if (CollectionUtils.isNotEmpty(serviceBeans)) {
            serviceBeans.remove(0);
            for (int i = 0; i < serviceBeans.size(); i++) {
                serviceBeanMap.put(serviceBeans.get(i).id, serviceBeans.get(i));
            }
        }
        return serviceBeanMap;
    };
    /**
     * Same first-row drop, applied to notices.
     */
    static Analysis<List<Notice>> noticeAnalysis = s -> {
        JSONObject jsonObject = JSONObject.parseObject(s);
        List<Notice> noticesBeans = jsonObject.getJSONArray("rows").toJavaList(Notice.class);
        if (CollectionUtils.isNotEmpty(noticesBeans)) {
            noticesBeans.remove(0);
        }
        return noticesBeans;
    };
    public static final String DISPLAY_IMAGE_URL = "https://appext.dsej.gov.mo/typhoon/api/displayImage";

    /**
     * Resolves to true when the reply body contains "LOGIN" anywhere, and false otherwise. A
     * network error is thrown inside the lambda rather than mapped to false.
     */
    public static void portalCheck(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String url = setWebUrlParams(APP_PORTAL_CHECK_URL);
            String s = NetUtil.getInstance().syncPostForm(url);
            return s.contains("LOGIN");
        });
    }

    /**
     * Same check as portalCheck, against the intranet endpoint.
     */
    public static void intranetCheck(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String url = setWebUrlParams(INTRANET_CHECK_URL);
            String s = NetUtil.getInstance().syncPostForm(url);
            return s.contains("LOGIN");
        });
    }


    /**
     * The URL, with its keys and timestamp, is built on the calling thread before the task is
     * queued. No callback is supplied, so the reply is not returned to the caller.
     */
    public static void portalLogout() {
        String url = setWebUrlParams(APP_LOGOUT_URL);
        ThreadUtils.executeUI(null, () -> NetUtil.getInstance().syncPostForm(url));
    }

    public static void intranetLogout() {
        String url = setWebUrlParams(INTRANET_LOGOUT_URL);
        ThreadUtils.executeUI(null, () -> NetUtil.getInstance().syncPostForm(url));
    }

    /**
     * Parsed inline rather than through menuAnalysis, but it applies the same rule of dropping row
     * 0.
     */
    public static void getIntranetMenu(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String url = setWebUrlParams(INTRANET_MENU);
            JSONObject jsonObject = JSONObject.parseObject(NetUtil.getInstance().syncPostForm(url));
            List<MenuBean> menuBeans = jsonObject.getJSONArray("rows").toJavaList(MenuBean.class);
            if (CollectionUtils.isNotEmpty(menuBeans)) {
                menuBeans.remove(0);
            }
            return menuBeans;
        });

    }

    /**
     * Sends a signed form (id, timestamp, signature, lang) and resolves to the reply's "content"
     * string.
     */
    public static void getScanContent(String identification, SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String timestamp = String.valueOf(System.currentTimeMillis());
            String lang = LocalizationUtils.get("c",
                    null, "e", "p");
            // The signature input is the identification, a fixed salt, the millisecond timestamp
            // and the language code, joined with no separators. The server must rebuild the same
            // order to verify it.
            String signatureSource = identification + "SIGNATURE_SALT_PLACEHOLDER" + timestamp + lang;
            // The SHA-256 digest is turned into a 64-character lowercase hex string by
            // Hex.encodeHex.
            String signature = new String(Hex.encodeHex(DigestUtils.sha256(signatureSource)));
            Map<String, String> map = new HashMap<>();
            map.put("id", identification);
            map.put("timestamp", timestamp);
            map.put("signature", signature);
            map.put("lang", lang);
            System.out.println("id:" + identification);
            System.out.println("timestamp:" + timestamp);
            System.out.println("signature 加密後:" + signature);
            System.out.println("lang:" + lang);
            JSONObject jsonObject = JSONObject.parseObject(NetUtil.getInstance().syncPostForm(SCAN_URL, map));
            return jsonObject.getString("content");
        });

    }

    /**
     * Builds a URL carrying the app context. For example, "a.jsp?id=1&langsel=C" first becomes
     * "a.jsp?id=1&renamelangsel=C". Then "&" is appended and the result ends with
     * "isapp=1&clienttype=android&portalkey=NOLOGIN&intrakey=NOLOGIN&version=…&appfontsize=0&langsel=<code>&time=<ms>".
     */
    public static String setWebUrlParams(String url) {
        // Renames any existing langsel parameter so the one appended below is the only langsel in
        // the query.
        if (StringUtils.indexOfAny(url, new CharSequence[]{"&langsel=", "?langsel="}) > -1) {
            url = StringUtils.replaceEach(url, new String[]{"&langsel=", "?langsel="}, new String[]{"&renamelangsel=", "?renamelangsel="});
        }
        // A missing key reads as an empty string, which is later sent as "NOLOGIN" rather than
        // left out.
        String portalkey = DsedjSP.newInstance().getString("portalkey", "");
        String intrakey = DsedjSP.newInstance().getString("intrakey", "");
        String gid = DsedjSP.newInstance().getString("gid", "");
        // The font size falls back to 0 when no preference is stored.
        int fontSize = SPUtils.newInstance().getInt("FONT_SIZE", 0);
        String version = AppUtils.getAppVersionName();
        StringBuilder urlSb = new StringBuilder(url);
        // Chooses the separator. With no "?" it starts a query. With a trailing "?" it adds
        // nothing. Otherwise it adds "&" to extend the existing query.
        if (!url.contains("?")) {
            urlSb.append("?");
        } else if (!url.endsWith("?")) {
            urlSb.append("&");
        }
        urlSb.append("isapp=1").append("&clienttype=android")
                .append("&portalkey=").append(StringUtils.isBlank(portalkey) ? "NOLOGIN" : HTMLUtils.encodeURIComponent(portalkey))
                .append("&intrakey=").append(StringUtils.isBlank(intrakey) ? "NOLOGIN" : HTMLUtils.encodeURIComponent(intrakey));
        // gid is left out entirely when blank, unlike the two keys, which fall back to NOLOGIN.
        if (StringUtils.isNotBlank(gid)) {
            urlSb.append("&gid=").append(HTMLUtils.encodeURIComponent(gid));
        }
        // The current time makes every generated URL differ, even for repeated calls with the same
        // input.
        urlSb.append("&version=").append(HTMLUtils.encodeURIComponent(version))
                .append("&appfontsize=").append(fontSize)
                .append("&langsel=").append(LocalizationUtils.get("c", null, "e", "p"))
                .append("&time=").append(System.currentTimeMillis());
        return urlSb.toString();
    }

    /**
     * Produces the broadcast list for the current language. Images are included only if the
     * display-image endpoint allows them.
     */
    public static void getBroadcastList(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            // Stays false if the flag request fails or returns unparsable JSON, since the catch
            // below swallows the error.
            boolean displayImage = false;
            try {
                JSONObject isOpenImage = JSONObject.parseObject(NetUtil.getInstance().syncPostForm(DISPLAY_IMAGE_URL));
                displayImage = isOpenImage.getBoolean("action");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "displayImage:" + displayImage);
            // Picks the language-specific text file. Its body is expected to be a JSON array of
            // arrays.
            String url = LocalizationUtils.get(BROADCAST_TW_URL, null, BROADCAST_EN_URL, BROADCAST_PT_URL);
            JSONArray dataArray = JSONArray.parseArray(NetUtil.getInstance().syncPostForm(url));
            List<Broadcast> broadcasts = new ArrayList<>();
            for (int i = 0; i < dataArray.size(); i++) {
                Broadcast broadcast = new Broadcast();
                JSONArray array = dataArray.getJSONArray(i);
                broadcast.date = array.getString(0);
                broadcast.alert = array.getString(1);
                // Each inner array is positional: [date, alert, url, button, image]. For example,
                // ["d","a","u"] gives url "u" and button null.
                broadcast.url = array.size() > 2 ? array.getString(2) : null;
                broadcast.button = array.size() > 3 ? array.getString(3) : null;
                // When images are disabled, image is not assigned and keeps the Broadcast default.
                if (displayImage) {
                    broadcast.image = array.size() > 4 ? array.getString(4) : null;
                }
                broadcasts.add(broadcast);
            }
            return broadcasts;
        });
    }

    /**
     * Unlike the list parsers, this uses row 0 of "rows" itself. An empty array makes the call
     * throw.
     */
    public static void getTermsPrivacy(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            JSONObject jsonObject = JSONObject.parseObject(NetUtil.getInstance().syncPostForm(TERMS_PRIVACY_URL));
            JSONArray dataArray = jsonObject.getJSONArray("rows");
            return dataArray.getJSONObject(0).toJavaObject(TermsPrivacyBean.class);
        });
    }

    /**
     * Shared mutable state: it starts at "-1" and is overwritten by each getMainApi call.
     */
    public static String CACHE_VERSION = "-1";
    public static final String CACHE_VERSION_URL = "https://appext.dsej.gov.mo/dsedjapp/cacheversion.txt";

    /**
     * Returns the trimmed remote value. On a blank body or an IOException it returns the current
     * CACHE_VERSION, so an earlier successful value survives a later failure. Other exceptions are
     * not caught here.
     */
    public static String getCacheVersion() {
        try {
            String version = NetUtil.getInstance().syncPostForm(CACHE_VERSION_URL);
            if (StringUtils.isNotBlank(version)) {
                return StringUtils.trim(version);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return CACHE_VERSION;
    }


    /**
     * Runs six requests one after another: first the cache version, then banner, hot service,
     * common service, menu and notice.
     */
    public static void getMainApi(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            // Assigned before the section requests, so the new value is already in place when
            // MainData is filled.
            CACHE_VERSION = getCacheVersion();
            MainData mainData = new MainData();
            // Each section has its own try block, so a failure leaves only that MainData field at
            // its default while the others still load.
            try {
                String bannerUrl = setWebUrlParams(BANNER_URL);
                String bannerJson = NetUtil.getInstance().syncPostForm(bannerUrl);
                mainData.bannerBeans = bannerAnalysis.getData(bannerJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String hotServiceUrl = setWebUrlParams(HOT_SERVICE_URL);
                String hotServiceJson = NetUtil.getInstance().syncPostForm(hotServiceUrl);
                mainData.hotService = hotServiceAnalysis.getData(hotServiceJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String commonServiceUrl = setWebUrlParams(COMMON_SERVICE_URL);
                String commonServiceJson = NetUtil.getInstance().syncPostForm(commonServiceUrl);
                mainData.commonService = serviceAnalysis.getData(commonServiceJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String menuUrl = setWebUrlParams(MENU_URL);
                String menuJson = NetUtil.getInstance().syncPostForm(menuUrl);
                mainData.menus = menuAnalysis.getData(menuJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String noticeUrl = setWebUrlParams(NOTICE_URL);
                String noticeJson = NetUtil.getInstance().syncPostForm(noticeUrl);
                mainData.notices = noticeAnalysis.getData(noticeJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mainData;
        });
    }

    /**
     * Has no try block, so a failed request or parse propagates out of the lambda instead of
     * yielding an empty map.
     */
    public static void getCommonService(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String commonServiceUrl = setWebUrlParams(COMMON_SERVICE_URL);
            String commonServiceJson = NetUtil.getInstance().syncPostForm(commonServiceUrl);
            return serviceAnalysis.getData(commonServiceJson);
        });
    }

    /**
     * Both requests use serviceAnalysis. commonService is the same feed as allService with a page
     * limit of 6 instead of -1.
     */
    public static void getAllService(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            MainData mainData = new MainData();
            try {
                String allServiceUrl = setWebUrlParams(ALL_SERVICE_URL);
                String allServiceJson = NetUtil.getInstance().syncPostForm(allServiceUrl);
                mainData.allService = serviceAnalysis.getData(allServiceJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String commonServiceUrl = setWebUrlParams(COMMON_SERVICE_URL);
                String commonServiceJson = NetUtil.getInstance().syncPostForm(commonServiceUrl);
                mainData.commonService = serviceAnalysis.getData(commonServiceJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mainData;
        });
    }

    /**
     * Same parsing as the notice section of getMainApi, but failures are not caught.
     */
    public static void getNotice(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String noticeUrl = setWebUrlParams(NOTICE_URL);
            String noticeJson = NetUtil.getInstance().syncPostForm(noticeUrl);
            return noticeAnalysis.getData(noticeJson);
        });
    }

    /**
     * JSONObject.parse returns a generic Object, so the callback receives whatever JSON structure
     * the version file holds.
     */
    public static void getVersion(SimpleCallback callback) {
        ThreadUtils.executeUI(callback, () -> {
            String versionJson = NetUtil.getInstance().syncPostForm(VERSION_URL);
            return JSONObject.parse(versionJson);
        });
    }
}
