// Stand-in for the WineBank backend (no server available): one parsed request of the in-memory server.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request: the route name, the merged parameters (query, urlencoded body, multipart) and the files. */
public class Req {
    /** An uploaded file part. */
    public static class Part {
        public final String filename;
        public final String type;
        public final byte[] data;

        public Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** A non-JSON answer. */
    public static class Out {
        public final String type;
        public final byte[] data;
        public final int code;

        public Out(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    public State st;
    public String method;
    public String host;
    public String path;
    public String name;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    public boolean has(String k) {
        return params.containsKey(k) && !params.get(k).isEmpty();
    }

    public String str(String k) {
        String v = params.get(k);
        return v == null ? "" : v.trim();
    }

    /** The leading integer of the value ("5/" from the app's "#data2" links gives 5), else def. */
    public int i(String k, int def) {
        String v = str(k);
        int n = 0;
        boolean neg = v.startsWith("-");
        int p = neg ? 1 : 0;
        int start = p;
        while (p < v.length() && Character.isDigit(v.charAt(p))) {
            n = n * 10 + (v.charAt(p) - '0');
            p++;
        }
        return p == start ? def : (neg ? -n : n);
    }

    public int i(String k) {
        return i(k, 0);
    }

    public double d(String k, double def) {
        try {
            return Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The named file part, else the first file of the request (a raw body counts as one). */
    public Part file(String k) {
        Part p = files.get(k);
        if (p == null && !files.isEmpty()) {
            p = files.values().iterator().next();
        }
        return p;
    }

    /** Page number, at least 1. */
    public int page() {
        return Math.max(1, i("page", 1));
    }
}
