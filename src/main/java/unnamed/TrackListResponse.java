/*
 * Gson mapping of the resolve response, holding its tracks array.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TrackListResponse {
    @SerializedName("tracks")
    List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
