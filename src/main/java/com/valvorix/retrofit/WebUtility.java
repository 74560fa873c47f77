/*
 * Holds the relative endpoint paths that WebServiceCaller's annotations point at, as
 * package-private compile-time constants. They must be static final Strings because annotation
 * values must be constant expressions. None of the paths starts with a slash, so Retrofit appends
 * each one to the path of BASE_URL instead of resolving it from the host root.
 */
package com.valvorix.retrofit;

/**
 * this class includes all the URL for retrofit calls
 */
class WebUtility {

    static final String USER_LOGIN = "user/login";
    static final String USER_SOCIAL_SIGN_UP = "user/social-login";
    static final String USER_SIGN_UP = "user/signup";
    static final String OTP = "otp";
    static final String FORGOT_PASSWORD = "user/forgot-password";
    static final String UPDATE_TOKEN = "user/update-devicetoken";
    static final String CHANGE_PASSWORD = "user/change-password";
    static final String CHECK_PRE_SOCIAL = "user/check-pre-social";
    static final String USER_LOGOUT = "user/logout";
    static final String GET_TERMS = "master/get-terms";
    static final String GET_FAQS = "master/get-faqs";
    static final String GET_APPADS = "master/get-appads";
    static final String GET_STATE_LIST = "master/get-states";
    static final String SYNC_USER_ANSWER = "mcq/sync-user-answers";
    static final String GET_FEATURED_COUPONS = "discount/get-featured-coupons";
    static final String GET_PACKAGE_DETAIL = "master/get-package-detail";
    static final String APPLY_COUPON = "discount/apply-coupon";
    static final String MAKE_PAYMENT = "master/make-payment";
    static final String PAYMENT_ORDER = "master/generate-order";
    static final String GET_PROFILE_INFO = "user/get-profile-info";
    static final String UPDATE_PROFILE = "user/update-profile";
    static final String GET_VDODATA = "master/get-vdodata";
    static final String GET_STUDY_MATERIAL_LIST = "master/get-category-materials";
    static final String GET_MESSAGES = "master/get-messages";
    static final String HOMEDATA_FREE = "master/get-homedata";
    static final String GET_PAID_HOME_DATA = "master/get-paid-homedata";
    /**
     * Used by both getVideoList and getVideoSearchList, so changing it moves both calls.
     */
    static final String GET_VIDEO_LIST = "master/get-category-videos";
    static final String GET_QUESTION_ANSWER_DATA = "mcq/get-question-answer-list";
    static final String MASTER_UPDATE_VIDEO_BOOKMARKING = "master/update-video-bookmarking";
    /**
     * Shared by sendDownloadDuration and sendupdates, which send different field sets to this one
     * path.
     */
    static final String MASTER_UPDATE_ACTIVITIES = "master/update-activities";
    static final String MASTER_VIDEO_PUSH_DURATION = "master/get-video-push-duration";
    static final String ASK_QUERY = "master/ask-query";
    static final String USER_GENERATE_SAFE = "user/generate-safe";
    static final String MASTER_CHECK_SESSION = "master/check-session";
    static final String GET_DASHBOARD_DATA = "mcq/get-dashboard";
    static final String GET_CATEGORY_LIST = "master/get-categories";
    /**
     * Referenced as master_get_settings by getSettings, so renaming this constant means updating
     * that annotation too.
     */
    static final String master_get_settings = "master/get-settings";
    static final String MASTER_GET_COMMON_DATA = "master/get-common-data";
}
