/*
 * Gson model of the post endpoint's top-level object, holding only its graphql part.
 */
package obvivio.savefrom.savemp4music.PojoModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the post endpoint. Gson leaves graphql null when the key is absent.
 */
public class InstagramRes {

    @SerializedName("graphql")
    @Expose
    Graphql graphql = null;

    public Graphql getGraphql() {
        return this.graphql;
    }
}
