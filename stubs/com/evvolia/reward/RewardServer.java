package com.evvolia.reward;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's reward server (not in this repository): HTTP on localhost. A POST of
 * the form idx=CODE&amp;gameid=ID to /GameData/GameReward.aspx is answered with one line: the rubies
 * of a known, unused code for that game (the code is then used), else 0.
 * Start: java -cp target/classes com.evvolia.reward.RewardServer PORT GAMEID:CODE:RUBIES ...
 */
public class RewardServer {
	private final Map<List<String>, Integer> codes = new HashMap<>();
	private final HttpServer server;

	/** Serves on the port (0: a free one) the codes given as "gameid:code:rubies". */
	public RewardServer(int port, String... entries) throws IOException {
		for (String e : entries) {
			int a = e.indexOf(':'), b = e.lastIndexOf(':');
			codes.put(Arrays.asList(e.substring(0, a), e.substring(a + 1, b)), Integer.parseInt(e.substring(b + 1)));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/GameData/GameReward.aspx", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] f = kv.split("=", 2);
				if (f.length == 2) form.put(URLDecoder.decode(f[0], StandardCharsets.UTF_8), URLDecoder.decode(f[1], StandardCharsets.UTF_8));
			}
			Integer rubies;
			synchronized (codes) {
				rubies = codes.remove(Arrays.asList(form.get("gameid"), form.get("idx")));
			}
			byte[] body = ((rubies == null ? 0 : rubies) + "\n").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The address to give the app as -Dreward.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/GameData/GameReward.aspx";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println("reward server: " + new RewardServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length)).url());
	}
}
