/*
 * Gson-mapped track uploader, exposing only the username field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("username")
    private String username;

    public String getUsername() {
        return username;
    }
}
