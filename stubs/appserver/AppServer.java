// Stand-in for the app's server behind ClassUtils.WEB_URL (the real one can't be reached here): a
// small HTTP server on 127.0.0.1 that reads the app's form POSTs. "opt=chkVer" answers
// "code%%features" from the release table it is given, or an empty body for an unknown package;
// "opt=regFcm" keeps the package's fcmId and answers OK.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppServer {
  /** One row of the release table: the newest version code of a package and its features. */
  public static final class Release {
    final int versionCode;
    final String features;

    public Release(int versionCode, String features) {
      this.versionCode = versionCode;
      this.features = features;
    }
  }

  private final HttpServer server;
  private final Map<String, Release> releases;
  private final Map<String, String> tokens = new ConcurrentHashMap<>();

  private AppServer(Map<String, Release> releases) throws IOException {
    this.releases = new HashMap<>(releases);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Starts the server on a free port of 127.0.0.1 with the given table of package to release. */
  public static AppServer start(Map<String, Release> releases) throws IOException {
    return new AppServer(releases);
  }

  /** The address to put in ClassUtils.WEB_URL. */
  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/proc.php";
  }

  /** The token that a package registered last, or null. */
  public String token(String pkgName) {
    return tokens.get(pkgName);
  }

  public void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = new HashMap<>();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    String pkgName = form.getOrDefault("pkgName", "");
    String reply = "";
    int status = 200;
    switch (form.getOrDefault("opt", "")) {
      case "chkVer":
        Release release = releases.get(pkgName);
        if (release != null) {
          reply = release.versionCode + "%%" + release.features;
        }
        break;
      case "regFcm":
        tokens.put(pkgName, form.getOrDefault("fcmId", ""));
        reply = "OK";
        break;
      default:
        status = 400;
    }
    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
    try (OutputStream os = exchange.getResponseBody()) {
      os.write(out);
    }
  }
}
