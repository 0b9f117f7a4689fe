/*
 * Stand-in for Twitter's OAuth 1.0a server, which can't be reached here. The tests start it
 * in-process on a free loopback port and point the app at it with the system property
 * twitter.oauth.url. It checks no signature.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OAuthServer {

	// key="value" pairs of an OAuth Authorization header, or key=value pairs of a query
	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"?([^\",&]*)");

	/** The access tokens issued, token to secret. */
	public final Map<String, String> accessTokens = new ConcurrentHashMap<>();

	// request token to the oauth_callback given with it, and to the verifier that authorize gave for it
	private final Map<String, String> callbacks = new ConcurrentHashMap<>();
	private final Map<String, String> verifiers = new ConcurrentHashMap<>();

	private final HttpServer server;

	public OAuthServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/oauth/request_token", this::requestToken);
		server.createContext("/oauth/authorize", this::authorize);
		server.createContext("/oauth/access_token", this::accessToken);
		server.start();
	}

	/** The base of the three endpoints, as twitter.oauth.url takes it. */
	public String url() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/oauth";
	}

	public void stop() {
		server.stop(0);
	}

	private void requestToken(HttpExchange exchange) throws IOException {
		String token = fresh();
		callbacks.put(token, params(exchange.getRequestHeaders().getFirst("Authorization")).get("oauth_callback"));
		reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + fresh() + "&oauth_callback_confirmed=true");
	}

	// Acts as the user who approves the app: redirects to the request token's callback with a verifier.
	private void authorize(HttpExchange exchange) throws IOException {
		String token = params(exchange.getRequestURI().getRawQuery()).get("oauth_token");
		String callback = token == null ? null : callbacks.get(token);
		if (callback == null) {
			reply(exchange, 404, "unknown oauth_token");
			return;
		}
		String verifier = fresh();
		verifiers.put(token, verifier);
		exchange.getResponseHeaders().set("Location", callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
		reply(exchange, 302, "");
	}

	// Exchanges a request token and the verifier given for it, once, for an access token.
	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange.getRequestHeaders().getFirst("Authorization"));
		String token = params.get("oauth_token");
		String verifier = params.get("oauth_verifier");
		if (token == null || verifier == null || !verifiers.remove(token, verifier)) {
			reply(exchange, 401, "invalid oauth_token or oauth_verifier");
			return;
		}
		String accessToken = fresh();
		String secret = fresh();
		accessTokens.put(accessToken, secret);
		reply(exchange, 200, "oauth_token=" + accessToken + "&oauth_token_secret=" + secret);
	}

	private static Map<String, String> params(String text) {
		Map<String, String> params = new HashMap<>();
		Matcher matcher = PARAM.matcher(text == null ? "" : text);
		while (matcher.find()) {
			params.put(matcher.group(1), URLDecoder.decode(matcher.group(2), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
