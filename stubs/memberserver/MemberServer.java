package memberserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the member server, which can't be had here: registers accounts, sends verification
 * codes (printed on this console in place of SMS and mail), resets and changes passwords. Accounts
 * live in memory. Start: java -cp ... memberserver.MemberServer [port] (default 8090, loopback).
 */
public class MemberServer {
	private static final int SEND_REGISTER = 1;
	private static final int SEND_RESET = 2;
	private static final int REGISTER_PHONE = 2;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, JsonObject> accounts = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();

	public MemberServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/member/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		MemberServer server = new MemberServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Member server on http://127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The last code sent to the account, as its owner would read it.
	 */
	public synchronized String codeSentTo(String account) {
		String code = codes.get(SEND_REGISTER + ":" + account);
		return code != null ? code : codes.get(SEND_RESET + ":" + account);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		JsonObject body = JsonParser.parseReader(
				new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		String path = exchange.getRequestURI().getPath();
		JsonObject reply = new JsonObject();
		int status;
		if (path.equals("/member/verify_code")) {
			status = sendCode(body, reply);
		} else if (path.equals("/member/register")) {
			status = register(body, reply);
		} else if (path.equals("/member/password_reset")) {
			status = reset(body, reply);
		} else if (path.equals("/member/password_modify")) {
			status = modify(body, reply);
		} else {
			status = fail(reply, 404, "No such call: " + path);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private int sendCode(JsonObject body, JsonObject reply) {
		int type = body.get("type").getAsInt();
		String account = text(body, "account");
		if (type == SEND_REGISTER && accounts.containsKey(account)) {
			return fail(reply, 409, account + " is already registered");
		}
		if (type != SEND_REGISTER && !accounts.containsKey(account)) {
			return fail(reply, 404, "No account " + account);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(type + ":" + account, code);
		System.out.println("Verification code for " + account + ": " + code);
		reply.addProperty("msg", "sent");
		return 200;
	}

	private int register(JsonObject body, JsonObject reply) {
		String account = text(body, "account");
		if (accounts.containsKey(account)) {
			return fail(reply, 409, account + " is already registered");
		}
		if (body.get("type").getAsInt() == REGISTER_PHONE && !takeCode(SEND_REGISTER, account, body)) {
			return fail(reply, 400, "Wrong verification code");
		}
		JsonObject member = new JsonObject();
		member.addProperty("id", UUID.randomUUID().toString());
		member.addProperty("username", account);
		member.addProperty("avatar", "");
		member.addProperty("im_token", UUID.randomUUID().toString());
		member.addProperty("email", text(body, "email"));
		accounts.put(account, member);
		passwords.put(account, text(body, "password"));
		reply.add("member", member);
		return 200;
	}

	private int reset(JsonObject body, JsonObject reply) {
		String account = text(body, "account");
		if (!takeCode(SEND_RESET, account, body)) {
			return fail(reply, 400, "Wrong verification code");
		}
		passwords.put(account, text(body, "password"));
		reply.addProperty("msg", "reset");
		return 200;
	}

	private int modify(JsonObject body, JsonObject reply) {
		String id = text(body, "id");
		for (Map.Entry<String, JsonObject> entry : accounts.entrySet()) {
			if (entry.getValue().get("id").getAsString().equals(id)) {
				if (!passwords.get(entry.getKey()).equals(text(body, "old_password"))) {
					return fail(reply, 403, "Wrong old password");
				}
				passwords.put(entry.getKey(), text(body, "new_password"));
				reply.addProperty("msg", "changed");
				return 200;
			}
		}
		return fail(reply, 404, "No member " + id);
	}

	/**
	 * True when the request carries the code last sent for the type to the account; a code is used
	 * once.
	 */
	private boolean takeCode(int type, String account, JsonObject body) {
		String sent = codes.get(type + ":" + account);
		if (sent == null || !sent.equals(text(body, "code"))) {
			return false;
		}
		codes.remove(type + ":" + account);
		return true;
	}

	private static String text(JsonObject body, String key) {
		return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
	}

	private static int fail(JsonObject reply, int status, String msg) {
		reply.addProperty("msg", msg);
		return status;
	}
}
