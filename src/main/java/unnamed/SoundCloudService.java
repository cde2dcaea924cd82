/*
 * Retrofit declaration of the resolve request, which sends a URL and a client id as query
 * parameters.
 */
package unnamed;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SoundCloudService {

    @GET("/resolve.json?")
    Call<TrackListResponse> resolve(@Query("url") String url, @Query("client_id") String clientId);
}
