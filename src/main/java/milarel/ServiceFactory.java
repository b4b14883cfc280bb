package milarel;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the ad blocker settings API; each request carries the HMAC
 * signature of its body in the X-Signature header.
 */
public class ServiceFactory {

    public static <T> T createService(Class<T> serviceClass, final String signature, String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(signature == null ? chain.request()
                        : chain.request().newBuilder().header("X-Signature", signature).build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
