/*
 * Stand-in for the app's data and diary servers, part of BackendServer:
 *   /door                GET     the switches, read from door.json next to this class (class path, or
 *                                -Dstub.door=FILE, or stubs/com/velnenex/stubs/server/door.json under the
 *                                working folder): a JSON array of {type, status, data}
 *   /v2/baby_shit        GET     ?page=N (from 1, 20 a page, newest first) -> data [{datetime,color,shape,is_delete}]
 *                        POST    body: an array of those records (or {"data"|"records"|"list": [...]}) -> data {count}
 *                        DELETE  ?datetime=MS (or /v2/baby_shit/MS, or a body field): kept as is_delete 1
 *                        every answer carries the header BBSHIT-Timestamp (ms of the user's last change; header
 *                        names reach the client as "Bbshit-timestamp": read them without regard to case)
 *   /v2/diary_incr_post  POST    an array of {date,key,value,pre_value,st} -> data {count,total}
 *   /diary_node_get      GET     -> data [day records], each with its "date"; header Diary-Timestamp
 *   /diary_node_post     POST    an array of day records with "date" (or {"data"|"records"|"list": [...]}):
 *                                stored by date, replacing the earlier one -> data {count,timestamp}
 *   /delete_diary        POST    {date}: the day record is removed
 * All but /door need a user.
 */
package com.velnenex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.velnenex.stubs.server.BackendServer.*;

class DataHandler implements BackendServer.Handler {
    static final int POOP_PAGE_SIZE = 20;

    public Reply handle(BackendServer s, Req r) throws IOException {
        if (r.path.equals("/door")) return Reply.json(200, readDoor());
        synchronized (s.lock) {
            return route(s, r);
        }
    }

    private Reply route(BackendServer s, Req r) {
        String p = r.path;
        if (p.equals("/v2/baby_shit") || p.startsWith("/v2/baby_shit/")) return poop(s, r);
        if (p.equals("/v2/diary_incr_post")) {
            User u = s.requireUser(r);
            JsonArray list = r.array("data", "list", "traces");
            for (JsonElement e : list) {
                if (!e.isJsonObject() || !e.getAsJsonObject().has("key") || !e.getAsJsonObject().has("date")) {
                    throw new ApiError(400, ERR_BAD_PARAMS, "trace needs date and key", null);
                }
            }
            for (JsonElement e : list) u.traces.add(e.getAsJsonObject());
            JsonObject d = new JsonObject();
            d.addProperty("count", list.size());
            d.addProperty("total", u.traces.size());
            return Reply.ok(d);
        }
        if (p.equals("/diary_node_get")) {
            User u = s.requireUser(r);
            JsonArray list = new JsonArray();
            for (JsonObject o : u.diary.values()) list.add(o.deepCopy());
            return Reply.ok(list).header("Diary-Timestamp", String.valueOf(u.diaryStamp));
        }
        if (p.equals("/diary_node_post")) {
            User u = s.requireUser(r);
            JsonArray list = r.array("data", "records", "list");
            List<JsonObject> accepted = new ArrayList<JsonObject>();
            for (JsonElement e : list) {
                String date = e.isJsonObject() ? str(e.getAsJsonObject(), "date", "day", "datetime") : null;
                if (empty(date)) throw new ApiError(400, ERR_BAD_PARAMS, "diary record needs date", null);
                accepted.add(e.getAsJsonObject());
            }
            for (JsonObject o : accepted) u.diary.put(str(o, "date", "day", "datetime"), o);
            u.diaryStamp = System.currentTimeMillis();
            JsonObject d = new JsonObject();
            d.addProperty("count", accepted.size());
            d.addProperty("timestamp", u.diaryStamp);
            return Reply.ok(d).header("Diary-Timestamp", String.valueOf(u.diaryStamp));
        }
        if (p.equals("/delete_diary")) {
            User u = s.requireUser(r);
            String date = r.param("date", "day");
            if (empty(date) || u.diary.remove(date) == null) throw new ApiError(400, ERR_BAD_PARAMS, "没有这一天的记录", null);
            u.diaryStamp = System.currentTimeMillis();
            return Reply.ok(null);
        }
        return null;
    }

    private Reply poop(BackendServer s, Req r) {
        User u = s.requireUser(r);
        String stampName = "BBSHIT-Timestamp";
        if (r.method.equals("GET")) {
            int page = Math.max(1, r.intParam(1, "page"));
            List<JsonObject> all = new ArrayList<JsonObject>(u.poop.descendingMap().values());
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * POOP_PAGE_SIZE; i < all.size() && i < page * POOP_PAGE_SIZE; i++) {
                list.add(all.get(i).deepCopy());
            }
            return Reply.ok(list).header(stampName, String.valueOf(u.poopStamp));
        }
        if (r.method.equals("DELETE") || r.path.startsWith("/v2/baby_shit/")) {
            String dt = r.path.startsWith("/v2/baby_shit/") ? r.path.substring("/v2/baby_shit/".length()) : r.param("datetime");
            long datetime = toLong(dt);
            JsonObject rec = u.poop.get(datetime);
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("datetime", datetime);
                rec.addProperty("color", 0);
                rec.addProperty("shape", 0);
            }
            rec.addProperty("is_delete", 1);
            u.poop.put(datetime, rec);
            u.poopStamp = System.currentTimeMillis();
            return Reply.ok(null).header(stampName, String.valueOf(u.poopStamp));
        }
        JsonArray list = r.array("data", "records", "list");
        List<JsonObject> accepted = new ArrayList<JsonObject>();
        for (JsonElement e : list) {
            if (!e.isJsonObject()) throw new ApiError(400, ERR_BAD_PARAMS, "bad record", null);
            JsonObject in = e.getAsJsonObject();
            JsonObject rec = new JsonObject();
            rec.addProperty("datetime", toLong(str(in, "datetime")));
            rec.addProperty("color", (int) toLong(str(in, "color")));
            rec.addProperty("shape", (int) toLong(str(in, "shape")));
            rec.addProperty("is_delete", in.has("is_delete") ? (int) toLong(str(in, "is_delete")) : 0);
            accepted.add(rec);
        }
        for (JsonObject rec : accepted) u.poop.put(rec.get("datetime").getAsLong(), rec);
        u.poopStamp = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.addProperty("count", accepted.size());
        return Reply.ok(d).header(stampName, String.valueOf(u.poopStamp));
    }

    private static long toLong(String v) {
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, ERR_BAD_PARAMS, "not a number: " + v, null);
        }
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    /** The door switches from door.json. */
    static JsonElement readDoor() throws IOException {
        InputStream in = null;
        String prop = System.getProperty("stub.door");
        if (prop != null && new File(prop).isFile()) in = new FileInputStream(prop);
        if (in == null) in = DataHandler.class.getResourceAsStream("door.json");
        if (in == null) {
            File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
            for (; dir != null && in == null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/com/velnenex/stubs/server/door.json");
                if (!f.isFile()) f = new File(dir, "main/stubs/com/velnenex/stubs/server/door.json");
                if (f.isFile()) in = new FileInputStream(f);
            }
        }
        if (in == null) throw new ApiError(500, 500, "door.json not found", null);
        try {
            return JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }
}
