/*
 * Sends a score to a web service on a background thread. The static setters store game id, player
 * id, password and extra data, and submitScore joins them with the score into a URL-encoded form
 * body and a post URL. send then starts a thread whose run method POSTs that body, reads the
 * reply, and sets done. submitScore returns without building anything if the player id, password
 * or game id is unset. It must run before send, or run fails on the null payload and sets done
 * anyway.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreSubmitter implements Runnable {

	public boolean done;

	/**
	 * All state except done is static, so every instance shares one request and one thread.
	 */
	private static int gameId = -99;
	private static int subId = -99;
	private static int playerId = -99;
	private static String password = "";
	private static String dump = "";
	private static String version = "11";
	private static String baseUrl = "https://www.scores.example/";
	private static String response;
	private static Thread thread;
	private static String postUrl;
	public static String payload;
	private static boolean running;

	public ScoreSubmitter() {
		thread = null;
	}

	public static final void setGameId(int gid) {
		gameId = gid;
	}

	public static final void setPlayerId(int pid) {
		playerId = pid;
	}

	public static final void setPassword(String pw) {
		password = pw;
	}

	public static final void setDump(String dmp) {
		dump = dmp;
	}

	/**
	 * Clearing thread first makes start always create a new thread; done stays false until run
	 * reaches its finally block.
	 */
	public final void send() {
		done = false;
		thread = null;
		start();
	}

	private final void start() {
		if (thread == null) {
			thread = new Thread(this);
			running = true;
			thread.start();
		}
	}

	public static final void submitScore(String playerName, int score, String scp) {
		if (playerId == -99) {
			return;
		}
		if (password == "") {
			return;
		}
		if (gameId == -99) {
			return;
		} // error check

		payload = "gid=" + gameId;
		payload += "&cid=" + playerId;
		payload += "&cpw=" + encode(password);
		// sgd is sent only when subId is not negative, and it starts at -99.
		if (subId >= 0) {
			payload += "&sgd=" + subId;
		}
		payload += "&pid=" + encode(playerName);
		payload += "&score=" + Integer.toString(score);
		payload += "&scp=" + encode(scp);
		payload += "&rxv=" + version;
		payload += "&dump=" + encode(dump);
		postUrl = baseUrl + "rxscadd.php";
	}

	// percent-encodes a form value as UTF-8, so that '&' or '=' in it stays in the value
	private static final String encode(String value) {
		byte bytes[];
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.') {
				sb.append((char) b);
			} else {
				// Each other byte becomes an uppercase %XX pair from its high and low four bits: a
				// space (32) gives %20 and byte 0xC3 gives %C3.
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	public final void run() {
		HttpConnection connection = null;
		DataInputStream input = null;
		DataOutputStream output = null;
		StringBuffer sb = new StringBuffer();

		response = "";
		Thread currentThread = Thread.currentThread();

		// The loop runs at most once, because the finally block always sets running to false;
		// changing thread also stops it.
		while ((thread == currentThread) && running) {
			try {
				byte payloadBytes[] = payload.getBytes();
				connection = (HttpConnection) Connector.open(postUrl);
				connection.setRequestMethod(HttpConnection.POST);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				output = connection.openDataOutputStream();
				output.write(payloadBytes);
				output.close();
				input = new DataInputStream(connection.openInputStream());
				int chr;
				while ((chr = input.read()) != -1) {
					sb.append((char) chr);
				}
				response = sb.toString();
				try {
					if (response != "") {
						Integer.parseInt(response.substring(0, 3));
						response.substring(4, response.length());
					}
				} catch (Exception e) {
				}
			} catch (Exception e) {
				// Any failure in connecting, writing or reading ends the attempt; response keeps
				// whatever was set before the failure.
				running = false;
			} finally {
				try {
					if (connection != null) {
						connection.close();
					}
					connection = null;
				} catch (IOException ioe) {
				}
				try {
					if (input != null) {
						input.close();
					}
					input = null;
				} catch (IOException ioe) {
				}
				try {
					if (output != null) {
						output.close();
					}
					output = null;
				} catch (IOException ioe) {
				}

				running = false;
				done = true;
			}
		}
	}
}
