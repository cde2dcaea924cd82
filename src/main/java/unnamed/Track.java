/*
 * Gson-mapped track record from the API, read-only except for its stream URL.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class Track implements ItemBase {
    @SerializedName("title")
    private String title;
    @SerializedName("user")
    private User user;
    @SerializedName("duration")
    private long duration;
    @SerializedName("stream_url")
    private String streamUrl;
    @SerializedName("artwork_url")
    private String artworkUrl;
    @SerializedName("permalink_url")
    private String permalinkUrl;
    @SerializedName("favoritings_count")
    private long favoritingsCount;
    @SerializedName("playback_count")
    private long playbackCount;
    @SerializedName("download_count")
    private long downloadCount;
    @SerializedName("genre")
    private String genre;

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public long getDuration() {
        return duration;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    /**
     * TrackListFragment.loadPage appends a client_id query to the fetched URL here. Each call
     * appends again to whatever is already stored.
     */
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public long getFavoritingsCount() {
        return favoritingsCount;
    }

    public long getPlaybackCount() {
        return playbackCount;
    }

    public long getDownloadCount() {
        return downloadCount;
    }

    /**
     * Swaps the size part of the artwork name, so a name ending in -large.jpg becomes
     * -t500x500.jpg. replace changes every occurrence of large in the URL, and a null URL is
     * returned as it is.
     */
    public String getArtworkUrl() {
        return artworkUrl!=null ? artworkUrl.replace("large", "t500x500") : artworkUrl;
    }

    public String getGenre() { return genre; }
}
