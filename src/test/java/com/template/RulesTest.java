/*
 * Checks under Robolectric the rules the screens rest on: formatStat's switch to thousands, how
 * DataNetMapper and ConfigMapper turn backend JSON into posts and ad intervals, and how
 * Post.isLiked and Post.like treat rows of PostRO in Realm. POST is one complete backend post. The
 * mapper test copies it and removes keys to reach each branch. Only the last test needs
 * AppDriver.freshStart, to get a Realm.
 */
package com.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.template.Config.Config;
import com.template.Config.mapper.ConfigMapper;
import com.template.Data.net.mapper.DataNetMapper;
import com.template.Model.Post;
import com.template.Model.realmobject.PostRO;
import com.template.Utils.Utilities;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The rules that the screens rest on: counts' format, the backend's JSON, stored likes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A complete post with id "7", likes 2 and views 3; the assertions below check against these
     * numbers.
     */
    private static final String POST = "{\"id\":\"7\",\"type\":\"photo\",\"info\":{\"title\":\"T\",\"url\":\"u\","
            + "\"description\":\"d\"},\"social\":{\"likes\":2,\"views\":3}}";

    @Test
    public void statsTurnToThousandsFromTenThousand() {
        // 9999 stays as it is and 10000 becomes "10.0k", so the switch happens exactly at 10000.
        assertEquals("9999", Utilities.formatStat(9999));
        assertEquals("10.0k", Utilities.formatStat(10000));
    }

    @Test
    public void postMapperDefaultsMissingKeysButDropsPostsWithIncompleteObjects() throws Exception {
        DataNetMapper mapper = new DataNetMapper();
        JSONObject noSocial = new JSONObject(POST);
        noSocial.remove("social");
        noSocial.remove("id");
        // Even with "social" and "id" removed, getItem still gives a post: the missing id is null
        // and the missing counts are 0.
        Post post = mapper.getItem(noSocial.toString());
        assertNull(post.getId());
        assertEquals("u", post.getImage());
        assertEquals(0, post.getLikes());
        assertEquals(0, post.getViews());

        JSONObject noDescription = new JSONObject(POST);
        noDescription.getJSONObject("info").remove("description");
        // A missing "description" inside "info", however, drops the whole post: getItem gives
        // null.
        assertNull(mapper.getItem(noDescription.toString()));

        // getList skips a post that getItem would drop and keeps the full one, with views 3. An
        // element that is not an object makes the whole result null.
        List<Post> posts = mapper.getList(new JSONArray("[" + POST + "," + noDescription + "]"));
        assertEquals(1, posts.size());
        assertEquals(3, posts.get(0).getViews());
        assertNull(mapper.getList(new JSONArray("[" + POST + ",\"not a post\"]")));
    }

    @Test
    public void configMapperFallsBackToDefaultsPerKeyAndFailsWithoutAds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigMapper mapper = new ConfigMapper();
        // "adgridview" is given as 7 and kept. "addetailview" is absent, so it takes the integer
        // in the string resource adsdefault_detailview.
        HashMap values = mapper.getData(context, new JSONObject("{\"ads\":{\"adgridview\":7}}"));
        assertEquals(7, values.get(Config.ADGRIDVIEWKEY));
        assertEquals(Integer.parseInt(context.getString(R.string.adsdefault_detailview)), values.get(Config.ADDETAILVIEWKEY));
        // With no "ads" object the result is null. A value of the wrong type, such as "soon", also
        // gives null rather than the default.
        assertNull(mapper.getData(context, new JSONObject("{}")));
        assertNull(mapper.getData(context, new JSONObject("{\"ads\":{\"adgridview\":\"soon\"}}")));
    }

    @Test
    public void isLikedKeepsTheFirstOfDuplicateLikesAndLikeThenTakesTheLikeBack() throws Exception {
        AppDriver.freshStart();
        Post post = new DataNetMapper().getItem(POST);
        Realm realm = Realm.getDefaultInstance();
        // Two rows share id "7". isLiked returns the first, and afterwards only one row is left,
        // so the duplicate has been removed.
        PostRO first = realm.copyToRealm(new PostRO("7", "T", "photo", "u", "d", null, null));
        realm.copyToRealm(new PostRO("7", "T", "photo", "u", "d", null, null));
        assertSame(first, post.isLiked(realm));
        assertEquals(1, realm.where(PostRO.class).findAll().size());

        // A row is added back so that the post counts as liked. like then deletes it, leaving
        // none.
        realm.copyToRealm(new PostRO("7", "T", "photo", "u", "d", null, null));
        post.like(RuntimeEnvironment.getApplication(), realm);
        assertEquals(0, realm.where(PostRO.class).findAll().size());
    }
}
