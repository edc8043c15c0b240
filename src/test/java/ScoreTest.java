/*
 * Plays to game over and checks the score upload against a local HTTPS server reached through
 * ScoreServer's CONNECT proxy. Each test gets a fresh server and proxy on free loopback ports and
 * points the https proxy and trust store system properties at them. It then enters a name and
 * polls until the submitter reports done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ScoreTest {

    HttpsServer server;
    ServerSocket proxy;
    Vector posts = new Vector();

    @Before
    public void startServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ScoreServer.tls()));
        // Records each request as its path, a space and its form body, and always answers 200 1.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0;) {
                body.write(b);
            }
            posts.addElement(exchange.getRequestURI() + " " + body);
            byte[] answer = "200 1".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        // Port 0 lets the system pick a free port for the proxy, which joins each CONNECT tunnel
        // to the server.
        proxy = ScoreServer.tunnel(0, server.getAddress().getPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
        // Lets the client accept the certificate that ScoreServer.tls serves.
        System.setProperty("javax.net.ssl.trustStore", "stubs/scores.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
    }

    @After
    public void stopServer() throws Exception {
        proxy.close();
        server.stop(0);
    }

    // plays level 2 to game over, where the name is asked
    static GameCanvas gameOver() {
        // Level index 1, so the upload reports level 2.
        GameCanvas canvas = PlayTest.level(1);
        GameCanvas.score = 1234;
        GameCanvas.lives = 1;
        GameCanvas.playerY = 130;
        // One frame for the fall that takes the last life, then 40 for the timer that makes the
        // name box.
        GameTest.steps(canvas, 41);
        return canvas;
    }

    // enters the name and waits for the upload
    static void submit(GameCanvas canvas, String name) throws InterruptedException {
        canvas.nameBox.setString(name);
        canvas.commandAction(canvas.okCommand, canvas.nameBox);
        // Waits up to 500 × 10 ms, five seconds, for the upload to finish.
        for (int i = 0; i < 500 && !GameCanvas.submitter.done; i++) {
            Thread.sleep(10);
        }
        assertTrue(GameCanvas.submitter.done);
    }

    @Test
    public void gameOverSendsTheNameScoreAndLevel() throws Exception {
        GameCanvas canvas = gameOver();
        submit(canvas, "A&B C");
        assertEquals(1, posts.size());
        String post = (String) posts.elementAt(0);
        // The name arrives URL-encoded: & becomes %26 and the space %20.
        assertTrue(post, post.startsWith("/rxscadd.php gid=7&cid=1&cpw=platform&pid=A%26B%20C&score=1234&scp=2&"));
        // Fire after a finished upload starts a new game at level 0 with three lives.
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(3, GameCanvas.lives);
        assertEquals(0, GameCanvas.level);
    }

    @Test
    public void withoutAnAccountNothingIsSent() throws Exception {
        try {
            GameCanvas canvas = gameOver();
            // With player id -99 the submitter must still reach done but post nothing; the finally
            // block restores the static id for the other tests.
            ScoreSubmitter.setPlayerId(-99);
            submit(canvas, "BOB");
            assertEquals(0, posts.size());
        } finally {
            ScoreSubmitter.setPlayerId(GameCanvas.SCORE_PLAYER);
        }
    }
}
