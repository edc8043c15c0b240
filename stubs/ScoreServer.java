// A plain stand-in for the game's online score table (http://www.scores.example/rxscadd.php), not the real server.
// Run: java stubs/ScoreServer.java PORT, then start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
// It keeps the scores in memory and answers as ScoreSubmitter reads: "200 rank" or "400 what is wrong".

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    static final String[] FIELDS = {"gid", "cid", "cpw", "pid", "score", "scp", "rxv", "dump"};
    static final Map<String, List<Integer>> scores = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/rxscadd.php", ScoreServer::add); // also asked as a proxy, with the absolute URL
        server.start();
        System.out.println("score table stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void add(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer = null;
        for (String field : FIELDS) {
            if (!form.containsKey(field)) {
                answer = "400 missing " + field;
                break;
            }
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = "400 not a POST";
        }
        if (answer == null) {
            try {
                int score = Integer.parseInt(form.get("score"));
                int rank = 1;
                synchronized (scores) {
                    List<Integer> game = scores.computeIfAbsent(form.get("gid"), g -> new ArrayList<>());
                    for (int other : game) {
                        if (other > score) {
                            rank++;
                        }
                    }
                    game.add(score);
                }
                System.out.println("game " + form.get("gid") + ": " + form.get("pid") + " " + score + " (level " + form.get("scp") + "), rank " + rank);
                answer = "200 " + rank;
            } catch (NumberFormatException e) {
                answer = "400 score is not a number";
            }
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
