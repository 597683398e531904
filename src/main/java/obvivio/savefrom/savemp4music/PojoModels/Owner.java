/*
 * Gson model of a post's owner; the JSON key full_name fills fullName.
 */
package obvivio.savefrom.savemp4music.PojoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Owner {

    @Expose
    @SerializedName("full_name")
    String fullName = null;

    public String getFullName() {
        return this.fullName;
    }
}
