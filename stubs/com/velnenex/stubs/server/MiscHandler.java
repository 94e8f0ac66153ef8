/*
 * Stand-in for the app's QA telemetry server, its file hosting and its web pages, part of
 * BackendServer:
 *   /qa-test/pkg_info.do, /umeng.do, /bi.do (POST), /homepage.do (GET): each call is kept (name, method,
 *       parameters from query, form or JSON body) and counted -> {"code":0,"message":"ok","data":{"count":N}}
 *   /files/NAME, /patch/NAME  GET: the file NAME from the folder -Dstub.files=DIR when it is there, else
 *       deterministic bytes (fileBytes(NAME, size), size from ?size=, default DEFAULT_FILE_SIZE). A Range
 *       header "bytes=a-b" / "bytes=a-" gives 206 with Content-Range. HEAD answers 200 with the file's
 *       Content-Length and no body.
 *   any other path ending in .html (GET): a small page titled after the path (the help and protocol pages).
 *   /user/get_user_info (GET ?access_token=&openid=): stand-in for the QQ profile call of the QQ sign-in,
 *       {"ret":0,"nickname":..,"gender":..}; without token or openid {"ret":100030,"msg":..}.
 */
package com.velnenex.stubs.server;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import static com.velnenex.stubs.server.BackendServer.*;

class MiscHandler implements BackendServer.Handler {
    static final int DEFAULT_FILE_SIZE = 1300000;

    public Reply handle(BackendServer s, Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/qa-test/") && p.endsWith(".do")) {
            JsonObject event = new JsonObject();
            event.addProperty("name", p.substring("/qa-test/".length()));
            event.addProperty("method", r.method);
            JsonObject params = new JsonObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) params.addProperty(e.getKey(), e.getValue());
            event.add("params", params);
            event.addProperty("time", System.currentTimeMillis());
            int count;
            synchronized (s.lock) {
                s.qaEvents.add(event);
                count = s.qaEvents.size();
            }
            JsonObject d = new JsonObject();
            d.addProperty("count", count);
            return Reply.ok(d);
        }
        if (p.equals("/user/get_user_info")) {
            // the QQ profile call of the QQ sign-in (ThirdPartyLoginController), answered in that API's shape
            JsonObject o = new JsonObject();
            String openid = r.param("openid");
            // Any non-empty token and openid pass in this stub, whereas the real QQ profile call
            // checks that the access token is valid for that openid.
            boolean ok = !empty(r.param("access_token")) && !empty(openid);
            o.addProperty("ret", ok ? 0 : 100030);
            o.addProperty("msg", ok ? "" : "access_token or openid missing");
            if (ok) {
                // The nickname is built from the openid's last four characters and the gender is
                // fixed, whereas the real QQ call returns the account's own profile, with further
                // fields such as avatar URLs.
                o.addProperty("nickname", "QQ用户" + openid.substring(Math.max(0, openid.length() - 4)));
                o.addProperty("gender", "女");
            }
            return Reply.json(200, o);
        }
        if (p.startsWith("/files/") || p.startsWith("/patch/")) return file(r);
        if (p.endsWith(".html") && r.method.equals("GET")) {
            String name = p.substring(p.lastIndexOf('/') + 1);
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>" + p + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    /** The generated content of a hosted file: byte i depends on the name and i only. */
    public static byte[] fileBytes(String name, int size) {
        byte[] b = new byte[size];
        int seed = name.hashCode();
        for (int i = 0; i < size; i++) b[i] = (byte) ((i * 31 + (i >>> 8) * 7 + seed) & 0xff);
        return b;
    }

    private Reply file(Req r) throws IOException {
        boolean head = r.method.equals("HEAD");
        if (!r.method.equals("GET") && !head) return Reply.error(405, 405, "GET only", null);
        String name = r.path.substring(r.path.indexOf('/', 1) + 1);
        if (name.length() == 0 || name.contains("..")) return Reply.error(404, 404, "no such file", null);
        byte[] content;
        String dir = System.getProperty("stub.files");
        File f = dir == null ? null : new File(dir, name);
        if (f != null && f.isFile()) {
            InputStream in = new FileInputStream(f);
            try {
                content = readAll(in);
            } finally {
                in.close();
            }
        } else {
            content = fileBytes(name, r.intParam(DEFAULT_FILE_SIZE, "size"));
        }
        if (head) return new Reply(200, "application/octet-stream", content).header("Accept-Ranges", "bytes")
                .header("Content-Length", String.valueOf(content.length));
        String range = r.header("Range");
        if (range == null || !range.trim().startsWith("bytes=")) {
            return new Reply(200, "application/octet-stream", content).header("Accept-Ranges", "bytes");
        }
        String spec = range.trim().substring("bytes=".length());
        int dash = spec.indexOf('-');
        long start, end;
        try {
            start = Long.parseLong(spec.substring(0, dash).trim());
            String e = spec.substring(dash + 1).trim();
            end = e.length() == 0 ? content.length - 1 : Math.min(Long.parseLong(e), content.length - 1);
        } catch (RuntimeException ex) {
            return new Reply(200, "application/octet-stream", content).header("Accept-Ranges", "bytes");
        }
        if (start >= content.length || start > end) {
            return new Reply(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + content.length);
        }
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(content, (int) start, part, 0, part.length);
        return new Reply(206, "application/octet-stream", part)
                .header("Accept-Ranges", "bytes")
                .header("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
    }
}
