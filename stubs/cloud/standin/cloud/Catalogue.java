/*
 * Stand-in cloud: the story catalogue (seeded from cloud.json "catalogue"): albums and their items,
 * and the tags that name them (banners, categories, sub-categories by category, the home page's
 * sections). Answers the csc tag list, sections and album content endpoints for a signed-in user;
 * other areas look items up here by file id.
 */
package standin.cloud;

import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

    /** One playable item, in the fields the app's AudioContent reads (n name, ds seconds, c plays). */
    public static class Item {
        public long fid;
        public String n;
        public String artist;
        public int ds;
        public int c;
        /** The album that holds it (not sent). */
        public transient Album album;
    }

    public static class Album {
        public long albumId;
        public String name;
        public String displayName;
        public String uri;
        public List<Item> items = new ArrayList<>();
        /** Numbered episodes "title 1".."title count" (fids albumId * 1000 + i), after the items. */
        Episodes episodes;
    }

    static class Episodes {
        String title;
        String artist;
        int count;
        int ds;
    }

    /** A tag of the seed: an album (albumId) or, for categories, a name; parent names its category. */
    static class Tag {
        String name;
        String parent;
        long albumId;
        int position;
    }

    static class Section {
        String name;
        String type;
        int columns;
        int position;
        List<Tag> albums;
    }

    public final Map<Long, Album> albums = new LinkedHashMap<>();
    /** Every item by file id, in album order. */
    public final Map<Long, Item> items = new LinkedHashMap<>();
    private final Tag[] banners;
    private final Tag[] categories;
    private final Tag[] subcategories;
    private final Section[] sections;
    private final Accounts accounts;

    Catalogue(CloudServer s) {
        accounts = s.accounts;
        JsonObject seed = s.data.getAsJsonObject("catalogue");
        for (Album a : CloudServer.GSON.fromJson(seed.get("albums"), Album[].class)) {
            for (int i = 1; a.episodes != null && i <= a.episodes.count; i++) {
                Item it = new Item();
                it.fid = a.albumId * 1000 + i;
                it.n = a.episodes.title + " " + i;
                it.artist = a.episodes.artist;
                it.ds = a.episodes.ds;
                a.items.add(it);
            }
            for (Item it : a.items) {
                it.album = a;
                items.put(it.fid, it);
            }
            albums.put(a.albumId, a);
        }
        banners = CloudServer.GSON.fromJson(seed.get("banners"), Tag[].class);
        categories = CloudServer.GSON.fromJson(seed.get("categories"), Tag[].class);
        subcategories = CloudServer.GSON.fromJson(seed.get("subcategories"), Tag[].class);
        sections = CloudServer.GSON.fromJson(seed.get("sections"), Section[].class);
        s.route("/csc/content/queryTagList", this::tagList);
        s.route("/csc/v1/content/querySections", this::sections);
        s.route("/csc/v1/content/queryAlbumContent", this::albumContent);
    }

    /** The item of this file id, or null. */
    public Item item(long fid) {
        return items.get(fid);
    }

    /** The user's karAccount when the token is valid and ka is that account, else 0. */
    private int caller(String token, String ka) {
        int k = accounts.karAccount(token);
        return String.valueOf(k).equals(ka) ? k : 0;
    }

    /** {"err","list"}: the tags of a type (banner, category, subcategory of a category, a section's type). */
    private Reply tagList(Req r) {
        if (caller(r.get("t"), r.get("ka")) == 0) {
            return Reply.json("{\"err\":1,\"message\":\"access token invalid\"}");
        }
        String type = String.valueOf(r.get("type"));
        List<Map<String, Object>> list = new ArrayList<>();
        Tag[] tags = type.equals("banner") ? banners : type.equals("category") ? categories
                : type.equals("subcategory") ? subcategories : new Tag[0];
        for (Tag t : tags) {
            if (t.parent == null || t.parent.equals(r.get("category"))) {
                list.add(tag(t));
            }
        }
        for (Section sec : sections) {
            for (int i = 0; type.equals(sec.type) && i < sec.albums.size(); i++) {
                list.add(tag(sec.albums.get(i)));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("list", list);
        return Reply.json(m);
    }

    /** {"errorCode","result"}: the home page's sections, each a titled grid of albums. */
    private Reply sections(Req r) {
        JsonObject tcl = CloudServer.GSON.fromJson(r.get("tcl"), JsonObject.class);
        if (tcl == null || !tcl.has("token") || caller(tcl.get("token").getAsString(), r.get("ka")) == 0) {
            return Reply.json("{\"errorCode\":1,\"message\":\"access token invalid\"}");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Section sec : sections) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", sec.name);
            m.put("type", sec.type);
            m.put("columns", sec.columns);
            m.put("position", sec.position);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Tag t : sec.albums) {
                list.add(tag(t));
            }
            m.put("list", list);
            result.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", 0);
        m.put("message", "success");
        m.put("result", result);
        return Reply.json(m);
    }

    /** {"err","counter","list"}: page pageIndex (from 1) of pageSize items of the album (by id, else by name). */
    private Reply albumContent(Req r) {
        if (caller(r.get("t"), r.get("ka")) == 0) {
            return Reply.json("{\"err\":1,\"message\":\"access token invalid\"}");
        }
        Album album = null;
        for (Album a : albums.values()) {
            if (String.valueOf(a.albumId).equals(r.get("albumId")) || album == null && a.name.equals(r.get("name"))) {
                album = a;
            }
        }
        if (album == null) {
            return Reply.json("{\"err\":2,\"message\":\"no such album\"}");
        }
        int size = Integer.parseInt(r.get("pageSize"));
        int from = Math.max(0, (Integer.parseInt(r.get("pageIndex")) - 1) * size);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("counter", album.items.size());
        m.put("list", album.items.subList(Math.min(from, album.items.size()), Math.min(from + size, album.items.size())));
        return Reply.json(m);
    }

    /** A tag as the app reads it: an album's name, displayName, cover, id (and item count), else the seed's name. */
    private Map<String, Object> tag(Tag t) {
        Map<String, Object> m = new LinkedHashMap<>();
        Album a = albums.get(t.albumId);
        m.put("name", a == null ? t.name : a.name);
        m.put("position", t.position);
        if (a != null) {
            m.put("displayName", a.displayName);
            m.put("uri", a.uri);
            m.put("albumId", a.albumId);
            m.put("counter", a.items.size());
        }
        return m;
    }
}
