package calbevan;

/**
 * The one setting that points the app's coded server hosts at this machine's stand-in server
 * (stubs/server, see README). It is the JVM system property {@value #PROPERTY}, holding the port of
 * the stand-in on this machine, e.g. -Dalone.server.port=8080.
 * <p>
 * Unset or empty: every base URL keeps its coded host. Set: the scheme and host (with any port) of
 * the base URL are replaced by http://localhost:&lt;port&gt; and the path after the host stays.
 */
public final class ServerSetting {
    public static final String PROPERTY = "alone.server.port";

    private ServerSetting() {
    }

    /**
     * "https://api.service.example/" becomes "http://localhost:8080/"; a URL without a scheme is
     * read as host[:port][/path], so "service-cn.example" becomes "http://localhost:8080".
     */
    public static String rewrite(String url) {
        String port = System.getProperty(PROPERTY);
        if (port == null || port.trim().isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        int hostStart = scheme < 0 ? 0 : scheme + 3;
        int pathStart = url.indexOf('/', hostStart);
        return "http://localhost:" + port.trim() + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
