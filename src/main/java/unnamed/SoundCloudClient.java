/*
 * Builds one Retrofit SoundCloudService in a static initializer, backed by an OkHttp client that
 * logs each call. That single instance is handed to every caller.
 */
package unnamed;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SoundCloudClient {
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    private static OkHttpClient httpClient;
    private static Retrofit retrofit;
    private static SoundCloudService service;

    static {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        // The base URL can be overridden through the soundcloud.api system property. Gson converts
        // JSON bodies into response objects.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("soundcloud.api", "http://api.soundcloud.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        service = retrofit.create(SoundCloudService.class);
    }

    public static SoundCloudService getService() {
        return service;
    }
}
