// Stand-in for the app's game server (a game's server, not rebuilt): the account, scores and
// figures pages that the app calls, on the JDK's HTTP server. It keeps players and scores in
// memory, and reads its figures from figures.txt ("name plan" lines, a 7 by 7 plan of 1, 0 and x).
// From the repo root: java stubs/gameserver/GameServer.java [port [figures file]] (port 80 needs root).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class GameServer {

	record Score(String player, String figure, int duration, int stones, String date) {}

	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String> players = new HashMap<>();
	private final List<Score> scores = new ArrayList<>();
	private final List<String> figures;

	GameServer(Path figuresFile) throws IOException {
		figures = Files.readAllLines(figuresFile);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		GameServer game = new GameServer(Path.of(args.length > 1 ? args[1] : "stubs/gameserver/figures.txt"));
		// One dispatching thread: the requests are served one at a time.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/chachacha/account.php", e -> answer(e, game::account));
		http.createContext("/game/addscore.php", e -> answer(e, game::addScore));
		http.createContext("/game/topten.php", e -> answer(e, game::topTen));
		http.createContext("/figures/figures.php", e -> answer(e, q -> game.figures()));
		http.start();
		System.out.println("game server on 127.0.0.1:" + port);
	}

	/** A register stores a new player and answers its token; a login answers the player's token. */
	String account(Map<String, String> q) {
		String name = q.getOrDefault("playername", ""), password = q.getOrDefault("playerpassword", "");
		if (q.containsKey("login"))
			return password.equals(passwords.get(name)) ? tokens.get(name) : "-1";
		if (name.isEmpty() || password.isEmpty() || passwords.containsKey(name))
			return "-1";
		String token = UUID.randomUUID().toString();
		passwords.put(name, password);
		tokens.put(name, token);
		players.put(token, name);
		return token;
	}

	String addScore(Map<String, String> q) {
		String player = players.get(q.get("playerid"));
		if (player == null)
			return "-1";
		scores.add(new Score(player, q.get("figurename"), Integer.parseInt(q.get("duration")),
				Integer.parseInt(q.get("numberoftiles")), q.get("date")));
		return "ok";
	}

	/** The ten best scores of a figure: fewest stones left, then shortest time. */
	String topTen(Map<String, String> q) {
		String figure = q.getOrDefault("figurename", "completo");
		StringBuilder xml = new StringBuilder("<topten>");
		scores.stream().filter(s -> s.figure().equals(figure))
				.sorted(Comparator.comparingInt(Score::stones).thenComparingInt(Score::duration))
				.limit(10)
				.forEach(s -> xml.append("\n  <score>").append(element("username", s.player()))
						.append(element("npiezas", String.valueOf(s.stones())))
						.append(element("duracion", String.valueOf(s.duration())))
						.append(element("fecha", s.date())).append("\n  </score>"));
		return xml.append("\n</topten>\n").toString();
	}

	String figures() {
		StringBuilder xml = new StringBuilder("<figures>");
		for (String line : figures) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 2)
				xml.append("\n  <figure>").append(element("nombre", f[0])).append(element("valor", f[1]))
						.append("\n  </figure>");
		}
		return xml.append("\n</figures>\n").toString();
	}

	/** One element on a line of its own, indented as a served XML list is. */
	private static String element(String tag, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "\n    <" + tag + ">" + escaped + "</" + tag + ">";
	}

	private static void answer(HttpExchange e, Function<Map<String, String>, String> page) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = e.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		byte[] body = page.apply(q).getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '<'
				? "text/xml; charset=utf-8" : "text/plain; charset=utf-8");
		e.sendResponseHeaders(200, body.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(body);
		}
	}
}
