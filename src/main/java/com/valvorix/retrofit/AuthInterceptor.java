/*
 * Adds authentication headers to every OkHttp request based on values stored in preferences. When
 * jwtToken is set, Auth-Key is built from the stored email and password. Otherwise, when
 * jwtTokenSecond is set, Auth-Key is built from the stored fcmToken. With neither token present
 * the request goes out with no extra headers. Both tokens are stored Base64-encoded and are
 * decoded before being sent as the Bearer value.
 */
package com.valvorix.retrofit;

import android.text.TextUtils;
import android.util.Base64;

import com.valvorix.utils.SharedPreferenceUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

//Authorization interceptor will add the jwt token and auth headers to each api call
public class AuthInterceptor implements Interceptor{

    /**
     * Unused by intercept, which calls only the static getString.
     */
    private SharedPreferenceUtil simpleLocalStorage = new SharedPreferenceUtil();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String jwtToken = SharedPreferenceUtil.getString("jwtToken");

        // The primary token takes precedence, so jwtTokenSecond is read only when jwtToken is
        // empty or null.
        if (!TextUtils.isEmpty(jwtToken)) {

            //Basic Authentication
            String authKey = SharedPreferenceUtil.getString("user_email") +":singlesubject:"+ SharedPreferenceUtil.getString("user_password");
            // NO_WRAP keeps the encoded value on a single line, because a line break inside a
            // header value would make the header invalid.
            builder.addHeader("Auth-Key", Base64.encodeToString((authKey).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

            // The stored value is Base64 of the token text; DEFAULT accepts line-wrapped input,
            // and the bytes are read back as UTF-8.
            byte[] decode = Base64.decode(jwtToken, Base64.DEFAULT);
            String decodedToken = new String(decode, StandardCharsets.UTF_8);
            builder.addHeader("Authorization", "Bearer "+decodedToken);
            builder.addHeader("Device-Type", "device-android");
            builder.addHeader("WWW-Authenticate", "Basic realm=api");

        }else{
            String jwtTokenSecond = SharedPreferenceUtil.getString("jwtTokenSecond");

            if (!TextUtils.isEmpty(jwtTokenSecond)) {
                //Basic Authentication using the fcm token
                String authKey = "android:singlesubject:"+ SharedPreferenceUtil.getString("fcmToken");
                builder.addHeader("Auth-Key", Base64.encodeToString((authKey).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));

                byte[] decode = Base64.decode(jwtTokenSecond, Base64.DEFAULT);
                String decodedToken = new String(decode, StandardCharsets.UTF_8);
                builder.addHeader("Authorization", "Bearer "+decodedToken);
                builder.addHeader("Device-Type", "device-android");
                builder.addHeader("WWW-Authenticate", "Basic realm=api");
            }
        }

        // Built even when no headers were added, so in that case the request is an unchanged copy.
        request = builder.build();
        return chain.proceed(request);
    }
}
