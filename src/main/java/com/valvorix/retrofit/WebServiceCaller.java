/*
 * Builds and caches two Retrofit service proxies. getClient returns the main API, whose relative
 * endpoint paths come from WebUtility and whose requests pass through AuthInterceptor.
 * getThumbnail returns a separate proxy rooted at VDO_THUMBNAIL_URL that has no interceptor. Each
 * getter builds its Retrofit instance on the first call, stores it in a static field and returns
 * that same object afterwards, so configuration is fixed at first use. Interface methods only
 * describe requests: callers run the returned Call with execute() or enqueue() and receive the
 * body converted by Gson.
 */
package com.valvorix.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valvorix.BuildConfig;
import com.valvorix.models.ApplyPromoCodeResponse;
import com.valvorix.models.CommonDataResponse;
import com.valvorix.models.FAQsResponse;
import com.valvorix.models.HomeDataFreeResponse;
import com.valvorix.models.HomeDataPaidResponse;
import com.valvorix.models.MakePaymentResponse;
import com.valvorix.models.MessagesResponse;
import com.valvorix.models.MoreAppResponse;
import com.valvorix.models.PackageDetailResponse;
import com.valvorix.models.PaymentOrderResponse;
import com.valvorix.models.PreSocialResponse;
import com.valvorix.models.PromoCodeResponse;
import com.valvorix.models.QuestionAnswerResponse;
import com.valvorix.models.SettingsResponse;
import com.valvorix.models.SignUpResponse;
import com.valvorix.models.StateListResponse;
import com.valvorix.models.StudyMaterialListResponse;
import com.valvorix.models.SuccessResponse;
import com.valvorix.models.TermsResponse;
import com.valvorix.models.TokenResponseModel;
import com.valvorix.models.UpdateProfileResponse;
import com.valvorix.models.VdoCipherNewResponse;
import com.valvorix.models.VdoVideoThumbnail;
import com.valvorix.models.VideoListResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public class WebServiceCaller {

    /**
     * Proxy shared by every getClient caller. It stays null until the first call and is never
     * reset, so the base URL, timeouts and converter chosen then last for the life of the process.
     */
    private static ApiInterface apiInterface = null;
    /**
     * Cached the same way as apiInterface, but for the thumbnail proxy. The two proxies use
     * separate Retrofit instances, so settings on one do not reach the other.
     */
    private static VdoCipherThumbnailInterface vdoCipherThumbInterface = null;

    public static ApiInterface getClient() {


        // Only the first call builds anything; every later call skips straight to the return of
        // the cached proxy.
        if (apiInterface == null) {

            // adds the auth headers to every request
            AuthInterceptor authInterceptor = new AuthInterceptor();

            // Each timeout caps a separate phase: opening the connection, waiting between reads of
            // the response, and waiting between writes of the request. All three are raised to ten
            // minutes from OkHttp's default of ten seconds.
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.MINUTES)
                    .addInterceptor(authInterceptor)
                    .readTimeout(10, TimeUnit.MINUTES)
                    .writeTimeout(10, TimeUnit.MINUTES);

            // The pattern applies only to java.util.Date fields of the request and response
            // models. When serializing, the zone is printed as a numeric offset such as +0530
            // right after the seconds.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            // Retrofit resolves each relative WebUtility path against BASE_URL, and baseUrl
            // rejects a URL whose path does not end in a slash. That value must therefore keep its
            // trailing slash, or building fails with an IllegalArgumentException.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            // create returns a dynamic proxy. Retrofit checks each method's annotations when that
            // method is first invoked, not here, so a malformed endpoint surfaces at call time.
            apiInterface = retrofit.create(ApiInterface.class);
        }
        return apiInterface;
    }

    /**
     * this function used when want to download only thumnail or
     * other data via URl
     *
     * @return VdoCipherThumbnailInterface
     */
    public static VdoCipherThumbnailInterface getThumbnail() {

        // Lazy, build-once caching that mirrors getClient, but with its own base URL and client.
        if (vdoCipherThumbInterface == null) {

            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // This client only serves as a template for newBuilder below. No AuthInterceptor is
            // ever added to it, so thumbnail requests go out without the headers that getClient
            // attaches.
            OkHttpClient client = new OkHttpClient.Builder().build();
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .create();
            // newBuilder copies the template's settings and adds the same ten-minute connect, read
            // and write timeouts. The built client is a separate OkHttpClient object from the one
            // used by getClient.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.VDO_THUMBNAIL_URL)
                    .client(client.newBuilder()
                            .connectTimeout(10, TimeUnit.MINUTES)
                            .readTimeout(10, TimeUnit.MINUTES)
                            .writeTimeout(10, TimeUnit.MINUTES).build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();



            vdoCipherThumbInterface = retrofit.create(VdoCipherThumbnailInterface.class);
        }

        return vdoCipherThumbInterface;

    }


    public interface ApiInterface {


        //*************************************VdoPlayer*****************************************************//
        @POST(WebUtility.GET_VDODATA)
        @FormUrlEncoded
        Call<VdoCipherNewResponse>
        wsGetVdoData(@Field("app_id") int app_id,
                     @Field("user_id") int user_id,
                     @Field("service_token") String service_token,
                     @Field("video_id") String video_id);

        /**
         * Runs through the same client as the other calls, so AuthInterceptor also applies to this
         * token request.
         */
        @POST(WebUtility.USER_GENERATE_SAFE)
        @FormUrlEncoded
        Call<TokenResponseModel> wsGetAuthToken(@Field("user") String user,
                                                @Field("pass") String pass);


        //************************************WEB SERVICES****************************************************//


        @POST(WebUtility.USER_SIGN_UP)
        @FormUrlEncoded
        Call<SignUpResponse> signup(
                @Field("app_id") int app_id,
                @Field("name") String name,
                @Field("email") String email,
                @Field("password") String password,
                @Field("type") int type,
                @Field("phone") String phone,
                @Field("device_id") String device_id,
                @Field("device_token") String device_token);

        /**
         * Shares the SignUpResponse model with signup, socialSignup and getProfileInfo, so any
         * change to that model affects all four calls.
         */
        @POST(WebUtility.USER_LOGIN)
        @FormUrlEncoded
        Call<SignUpResponse> userLogin(
                @Field("email") String email,
                @Field("password") String password,
                @Field("app_id") int app_id);

        @POST(WebUtility.USER_SOCIAL_SIGN_UP)
        @FormUrlEncoded
        Call<SignUpResponse> socialSignup(
                @Field("app_id") int app_id,
                @Field("name") String name,
                @Field("email") String email,
                @Field("social_id") String social_id,
                @Field("social_type") int social_type,
                @Field("type") int type,
                @Field("phone") String phone,
                @Field("device_id") String device_id,
                @Field("device_token") String device_token);

        @POST(WebUtility.FORGOT_PASSWORD)
        @FormUrlEncoded
        Call<SuccessResponse> forgotPassword(
                @Field("email") String email,
                @Field("app_id") int app_id);

        @POST(WebUtility.UPDATE_TOKEN)
        @FormUrlEncoded
        Call<SuccessResponse> updateToken(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("device_id") String device_id,
                @Field("device_token") String device_token,
                @Field("service_token") String service_token);

        @POST(WebUtility.CHANGE_PASSWORD)
        @FormUrlEncoded
        Call<SuccessResponse> changePassword(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("old_password") String old_password,
                @Field("new_password") String new_password
        );

        /**
         * Takes the same social_id and social_type pair that socialSignup sends, with app_id as
         * the only other field.
         */
        @POST(WebUtility.CHECK_PRE_SOCIAL)
        @FormUrlEncoded
        Call<PreSocialResponse> checkPreSocial(
                @Field("app_id") int app_id,
                @Field("social_id") String social_id,
                @Field("social_type") int social_type);

        @POST(WebUtility.USER_LOGOUT)
        @FormUrlEncoded
        Call<SuccessResponse> logout(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.GET_APPADS)
        @FormUrlEncoded
        Call<MoreAppResponse> getMoreAppData(
                @Field("app_id") int app_id);

        @POST(WebUtility.GET_TERMS)
        @FormUrlEncoded
        Call<TermsResponse> getTerms(
                @Field("app_id") int app_id);

        @POST(WebUtility.GET_FAQS)
        @FormUrlEncoded
        Call<FAQsResponse> getFaqs(
                @Field("app_id") int app_id);

        @POST(WebUtility.SYNC_USER_ANSWER)
        @FormUrlEncoded
        Call<QuestionAnswerResponse> syncData(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("answers_data") String answers_data,
                @Field("last_sync") String last_sync);

        @POST(WebUtility.GET_FEATURED_COUPONS)
        @FormUrlEncoded
        Call<PromoCodeResponse> getCouponList(
                @Field("app_id") int app_id);

        @POST(WebUtility.GET_PACKAGE_DETAIL)
        @FormUrlEncoded
        Call<PackageDetailResponse> getPackageDetail(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.GET_STATE_LIST)
        @FormUrlEncoded
        Call<StateListResponse> getStateList(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.APPLY_COUPON)
        @FormUrlEncoded
        Call<ApplyPromoCodeResponse> applyCouponCode(
                @Field("app_id") int app_id,
                @Field("code") String code);

        /**
         * The float fields go out in String.valueOf form, so an amount of 500f is sent as 500.0,
         * and values of 1.0E7 and above switch to exponent notation. Passing null for a String
         * such as discount_id drops that field from the body entirely.
         */
        @POST(WebUtility.MAKE_PAYMENT)
        @FormUrlEncoded
        Call<MakePaymentResponse> makePayment(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("name") String name,
                @Field("city") String city,
                @Field("state") String state,
                @Field("totalhrs") float totalhrs,
                @Field("mode") String mode,
                @Field("access") float access,
                @Field("amount") float amount,
                @Field("reference") String reference,
                @Field("comments") String comments,
                @Field("state_id") int state_id,
                @Field("phone") String phone,
                @Field("discount_id") String discount_id,
                @Field("info") String info,
                @Field("signature") String signature,
                @Field("order_id") String order_id);

        /**
         * Unlike makePayment, amount here is a double, so 499.5 is sent as 499.5 without float
         * rounding.
         */
        @POST(WebUtility.PAYMENT_ORDER)
        @FormUrlEncoded
        Call<PaymentOrderResponse> wsGetOrderData(@Field("app_id") int app_id,
                                                  @Field("user_id") int user_id,
                                                  @Field("service_token") String service_token,
                                                  @Field("amount") double amount);

        @POST(WebUtility.GET_PROFILE_INFO)
        @FormUrlEncoded
        Call<SignUpResponse> getProfileInfo(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.UPDATE_PROFILE)
        @FormUrlEncoded
        Call<UpdateProfileResponse> updateUserProfile(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("city") String city,
                @Field("state") String state);

        @POST(WebUtility.GET_STUDY_MATERIAL_LIST)
        @FormUrlEncoded
        Call<StudyMaterialListResponse> getStudyMaterialList(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.GET_MESSAGES)
        @FormUrlEncoded
        Call<MessagesResponse> getMessages(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.HOMEDATA_FREE)
        @FormUrlEncoded
        Call<HomeDataFreeResponse> getHomeDataFree(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.GET_PAID_HOME_DATA)
        @FormUrlEncoded
        Call<HomeDataPaidResponse> getHomeDataPaid(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        @POST(WebUtility.GET_VIDEO_LIST)
        @FormUrlEncoded
        Call<VideoListResponse> getVideoList(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        /**
         * Hits the same endpoint as getVideoList and differs only by the keyword field. A null
         * keyword drops that field, which makes the body identical to a getVideoList request.
         */
        @POST(WebUtility.GET_VIDEO_LIST)
        @FormUrlEncoded
        Call<VideoListResponse> getVideoSearchList(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("keyword") String keyword);

        @POST(WebUtility.GET_QUESTION_ANSWER_DATA)
        @FormUrlEncoded
        Call<QuestionAnswerResponse> getQAData(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token);

        /**
         * The duration field is a float sent through String.valueOf, so a position of 12.5f
         * becomes 12.5. Fields are written in parameter order, starting with user_id.
         */
        @POST(WebUtility.MASTER_UPDATE_VIDEO_BOOKMARKING)
        @FormUrlEncoded
        Call<SuccessResponse> sendUpdateDuration(
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("video_id") int video_id,
                @Field("duration") float duration,
                @Field("app_id") int app_id);


        /**
         * Shares MASTER_UPDATE_ACTIVITIES with sendupdates. This variant adds a long duration,
         * which is sent without a decimal point, and puts app_id first.
         */
        @POST(WebUtility.MASTER_UPDATE_ACTIVITIES)
        @FormUrlEncoded
        Call<SuccessResponse> sendDownloadDuration(
                @Field("app_id") int app_id,
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("video_id") int video_id,
                @Field("duration") long duration,
                @Field("video_type") int video_type);

        /**
         * Same endpoint as sendDownloadDuration, but with no duration field at all.
         */
        @POST(WebUtility.MASTER_UPDATE_ACTIVITIES)
        @FormUrlEncoded
        Call<SuccessResponse> sendupdates(
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("video_id") int video_id,
                @Field("app_id") int app_id,
                @Field("video_type") int video_type
        );

        /**
         * Despite its name, this is a POST whose result is only a SuccessResponse.
         */
        @POST(WebUtility.MASTER_VIDEO_PUSH_DURATION)
        @FormUrlEncoded
        Call<SuccessResponse> getDuration(
                @Field("user_id") int user_id,
                @Field("video_id") int video_id,
                @Field("service_token") String service_token,
                @Field("app_id") int app_id);

        @POST(WebUtility.ASK_QUERY)
        @Multipart
        Call<SuccessResponse> askQuery(@Part("app_id") RequestBody app_id,
                                       @Part("user_id") RequestBody user_id,
                                       @Part("service_token") RequestBody service_token,
                                       @Part("faculty_id") RequestBody faculty_id,
                                       @Part("message_subject") RequestBody message_subject,
                                       @Part("message_body") RequestBody message_body,
                                       @Part("image\"; filename=\"image.png\" ") RequestBody body);

        /**
         * Sends the stored user_id and service_token, and the server's verdict comes back as a
         * SuccessResponse.
         */
        @POST(WebUtility.MASTER_CHECK_SESSION)
        @FormUrlEncoded
        Call<SuccessResponse> checkSession(
                @Field("user_id") int user_id,
                @Field("service_token") String service_token,
                @Field("app_id") int app_id);

        @POST(WebUtility.master_get_settings)
        @FormUrlEncoded
        Call<SettingsResponse> getSettings(@Field("app_id") int app_id);

        @GET
        Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);

        /**
         * Sends no fields or query parameters, so only what the interceptor adds goes with this
         * request.
         */
        @GET(WebUtility.MASTER_GET_COMMON_DATA)
        Call<CommonDataResponse> getCommonData();
    }

    // interface to call retrofit to get VdoThumbnail
    public interface VdoCipherThumbnailInterface {
        /**
         * The id is URL-encoded into the path, so an id of abc requests api/meta/abc under
         * VDO_THUMBNAIL_URL, and a slash inside an id is escaped rather than adding a path
         * segment.
         */
        @GET("api/meta/{id}")
        Call<VdoVideoThumbnail> getThumbnail(@Path("id") String id);
    }

}
