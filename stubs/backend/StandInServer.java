// Stand-in for the WineBank backend (no server available): a small in-memory HTTP server that answers
// every endpoint the app calls. The app reaches it through http.proxyHost/http.proxyPort, so requests
// arrive with absolute URIs on any of the app's host names; routing is on the endpoint name only.
package backend;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService pool;
    private final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> lower = new HashMap<>();

    private StandInServer(int port) throws IOException {
        state = State.load();
        AccountApi.register(routes);
        HomeApi.register(routes);
        AreaApi.register(routes);
        AddressApi.register(routes);
        CatalogApi.register(routes);
        CartApi.register(routes);
        OrderApi.register(routes);
        MessageApi.register(routes);
        WalletApi.register(routes);
        AgentApi.register(routes);
        Pages.register(routes);
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            lower.put(e.getKey().toLowerCase(), e.getValue());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts a server with a fresh state; port 0 takes a free port. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StandInServer s = start(port);
        System.out.println("stand-in backend on 127.0.0.1:" + s.port());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req.Out out = answer(ex);
            ex.getResponseHeaders().set("Content-Type", out.type);
            ex.sendResponseHeaders(out.code, out.data.length == 0 ? -1 : out.data.length);
            if (out.data.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out.data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = "{\"ret\":0,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    private Req.Out answer(HttpExchange ex) throws Exception {
        URI uri = ex.getRequestURI();
        Req r = new Req();
        r.st = state;
        r.method = ex.getRequestMethod();
        r.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        r.host = host == null ? "shop.example" : host;
        byte[] body = ex.getRequestBody().readAllBytes();

        if (r.path.startsWith("/img/")) {
            String n = r.path.substring(5).replace(".png", "");
            return new Req.Out(200, "image/png", png(n));
        }
        if (r.path.startsWith("/upload/")) {
            byte[] b = state.upload(r.path.substring(8));
            return b == null ? new Req.Out(404, "text/plain", "not found".getBytes())
                    : new Req.Out(200, "image/jpeg", b);
        }

        String q = uri.getRawQuery();
        String first = "";
        if (q != null) {
            String[] toks = q.split("&");
            first = dec(toks[0]);
            for (int k = 1; k < toks.length; k++) {
                addParam(r, toks[k]);
            }
            if (first.contains("=")) {
                addParam(r, toks[0]);
            }
        }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (body.length > 0) {
            String lct = ct.toLowerCase();
            if (lct.startsWith("multipart/")) {
                Multipart.parse(body, ct, r);
            } else if (lct.startsWith("application/x-www-form-urlencoded") || (lct.isEmpty() && isText(body))) {
                for (String t : new String(body, StandardCharsets.UTF_8).split("&")) {
                    addParam(r, t);
                }
            } else {
                r.files.put("photo", new Req.Part("bbb.jpg", ct, body));
            }
        }

        boolean api = first.startsWith("api/");
        if (api) {
            String[] segs = first.split("/");
            r.name = segs.length > 1 ? segs[1] : "";
        } else {
            int cut = first.indexOf('/');
            r.name = cut >= 0 ? first.substring(0, cut) : first;
            if (r.name.contains("=")) {
                r.name = "";
            }
        }
        Handler h = routes.get(r.name);
        if (h == null) {
            h = lower.get(r.name.toLowerCase());
        }
        Object res;
        if (h == null) {
            res = api ? State.ret(0, "未知接口：" + r.name) : Pages.notFound(r);
        } else {
            synchronized (state) {
                res = h.handle(r);
            }
        }
        if (res instanceof Req.Out) {
            return (Req.Out) res;
        }
        if (res instanceof String) {
            return new Req.Out(200, "text/html; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8));
        }
        return new Req.Out(200, "application/json; charset=utf-8",
                JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isText(byte[] b) {
        for (byte x : b) {
            if (x < 0x20 && x != '\r' && x != '\n' && x != '\t') {
                return false;
            }
        }
        return true;
    }

    private static void addParam(Req r, String tok) {
        if (tok.isEmpty()) {
            return;
        }
        int eq = tok.indexOf('=');
        if (eq < 0) {
            r.params.put(dec(tok), "");
        } else {
            r.params.put(dec(tok.substring(0, eq)), dec(tok.substring(eq + 1)));
        }
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A small solid-colour PNG, one colour per name. */
    static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, n -> {
            int h = n.hashCode();
            Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.55f, 0.85f);
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", bos);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return bos.toByteArray();
        });
    }
}
