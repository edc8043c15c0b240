// A plain stand-in for the game's online score table (https://www.scores.example/rxscadd.php), not the real server.
// Run: java stubs/ScoreServer.java PORT, then start the game with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
// -Djavax.net.ssl.trustStore=stubs/scores.p12 -Djavax.net.ssl.trustStorePassword=stand-in.
// PORT takes the game's CONNECT as a proxy would and hands the TLS bytes on to the table, which answers with the
// self-signed certificate for www.scores.example in stubs/scores.p12.
// It keeps the scores in memory and answers as ScoreSubmitter reads: "200 rank" or "400 what is wrong".

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ScoreServer {

    static final String[] FIELDS = {"gid", "cid", "cpw", "pid", "score", "scp", "rxv", "dump"};
    static final Map<String, List<Integer>> scores = new HashMap<>();

    public static void main(String[] args) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/rxscadd.php", ScoreServer::add);
        server.start();
        tunnel(Integer.parseInt(args[0]), server.getAddress().getPort());
        System.out.println("score table stand-in: proxy on 127.0.0.1:" + args[0]);
    }

    // the stand-in's key and certificate
    static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/scores.p12")) {
            keys.load(in, "stand-in".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "stand-in".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    // a proxy on port that joins each CONNECT to the table on target
    static ServerSocket tunnel(int port, int target) throws IOException {
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket game = proxy.accept();
                    new Thread(() -> join(game, target)).start();
                }
            } catch (IOException e) { // closed
            }
        }).start();
        return proxy;
    }

    static void join(Socket game, int target) {
        try (Socket g = game; Socket table = new Socket(InetAddress.getLoopbackAddress(), target)) {
            InputStream in = game.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            OutputStream out = game.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
            Thread back = new Thread(() -> {
                try {
                    table.getInputStream().transferTo(out);
                    game.shutdownOutput();
                } catch (IOException e) {
                }
            });
            back.start();
            in.transferTo(table.getOutputStream());
            table.shutdownOutput();
            back.join();
        } catch (Exception e) {
        }
    }

    static void add(HttpExchange exchange) throws IOException {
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
