// Stand-in for the WineBank backend (no server available): one endpoint of the in-memory server.
package backend;

/**
 * Answers one endpoint. The result is sent as JSON when it is a fastjson object or array,
 * as HTML when it is a String, or as given when it is a {@link Req.Out}.
 */
public interface Handler {
    Object handle(Req r) throws Exception;
}
